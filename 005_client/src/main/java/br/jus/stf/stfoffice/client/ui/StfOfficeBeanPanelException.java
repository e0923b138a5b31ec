package br.jus.stf.stfoffice.client.ui;

/**
 * Expressa o erro geral do STF Office.
 *
 */
public class StfOfficeBeanPanelException extends Exception {
	
	/**
	 * A fixed serial id keeps serialized instances readable while the class stays compatible.
	 */
	private static final long serialVersionUID = -2008570905666279909L;
	/**
	 * Leaves both message and cause null.
	 */
	public StfOfficeBeanPanelException() {}
	
	/**
	 * Expressa o erro geral do STF Office com um causa raiz.
	 * @param message            Mensagem.
	 * @param cause              Causa raiz associada.
	 */
	public StfOfficeBeanPanelException(String message, Throwable cause) {
		super(message, cause);
	}
	
	/**
	 * Expressa o erro geral do STF Office.
	 * @param message
	 */
	public StfOfficeBeanPanelException(String message) {
		super(message);
	}
	
	/**
	 * Expressa o erro geral do STF Office com um causa raiz.
	 * @param cause              Causa raiz associada.
	 */
	public StfOfficeBeanPanelException(Throwable cause) {
		super(cause);
	}
}
