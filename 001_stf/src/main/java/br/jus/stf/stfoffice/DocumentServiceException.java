package br.jus.stf.stfoffice;

/**
 * Exceção lançada quando uma operação sobre o documento aberto não pode ser efetuada.
 */
public class DocumentServiceException extends Exception {

	private static final long serialVersionUID = -5202009512475251218L;

	public DocumentServiceException() {
		super();
	}

	public DocumentServiceException(String message, Throwable cause) {
		super(message, cause);
	}

	public DocumentServiceException(String message) {
		super(message);
	}

	public DocumentServiceException(Throwable cause) {
		super(cause);
	}

}
