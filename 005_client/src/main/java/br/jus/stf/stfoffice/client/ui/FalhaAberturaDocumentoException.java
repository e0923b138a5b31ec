package br.jus.stf.stfoffice.client.ui;

/**
 * Exceção lançada quando o documento não pode ser carregado no bean do BrOffice.
 */
public class FalhaAberturaDocumentoException extends Exception {

	private static final long serialVersionUID = 3191277464703369056L;

	public FalhaAberturaDocumentoException() {
		super();
	}

	public FalhaAberturaDocumentoException(String message, Throwable cause) {
		super(message, cause);
	}

	public FalhaAberturaDocumentoException(String message) {
		super(message);
	}

	public FalhaAberturaDocumentoException(Throwable cause) {
		super(cause);
	}

}
