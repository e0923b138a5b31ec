package br.jus.stf.stfoffice.bootstrap.exception;

/**
 * Exceção de inicialização do STFOffice (carga do client, download dos jars, processamento da requisição).
 */
public class STFOfficeBootstrapException extends Exception {

	private static final long serialVersionUID = 3473245246403580288L;

	public STFOfficeBootstrapException() {
		super();
	}

	public STFOfficeBootstrapException(String message, Throwable cause) {
		super(message, cause);
	}

	public STFOfficeBootstrapException(String message) {
		super(message);
	}

	public STFOfficeBootstrapException(Throwable cause) {
		super(cause);
	}

}
