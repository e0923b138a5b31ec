package br.jus.stf.stfoffice.client.util;

/**
 * Exceção para ser lançada no caso onde ocorrerem
 * problemas no autosave. 
 */
public class AutoSaveException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Cria uma exceção para ser lançada no caso onde ocorrerem problemas no autosave.
     */
    public AutoSaveException() {
	super();
    }

    /**
     * Cria uma exceção para ser lançada no caso onde ocorrerem problemas no autosave, identificada com a mensagem especificada e uma
     * exceção pai.
     * 
     * @param message
     *            Descrição do motivo para o erro.
     * @param cause
     *            Exceção de origem.
     */
    public AutoSaveException(String message, Throwable cause) {
	super(message, cause);
    }

    /**
     * Cria uma exceção para ser lançada no caso onde ocorrerem problemas no autosave, identificada com a mensagem especificada.
     * 
     * @param message
     *            Descrição do motivo para o erro.
     */
    public AutoSaveException(String message) {
	super(message);
    }

    /**
     * Cria uma exceção para ser lançada no caso onde ocorrerem problemas no autosave, identificada com uma exceção pai.
     * 
     * @param cause
     *            Exceção de origem.
     */
    public AutoSaveException(Throwable cause) {
	super(cause);
    }

}
