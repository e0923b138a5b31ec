package br.jus.stf.stfoffice.bootstrap.exception;

/**
 * Exceção lançada quando não é encontrada uma instalação válida do BrOffice.
 */
public class BrOfficeNaoInstaladoException extends Exception {

	private static final long serialVersionUID = 8514771712526086153L;

	public BrOfficeNaoInstaladoException() {
		super();
	}

	public BrOfficeNaoInstaladoException(String message, Throwable cause) {
		super(message, cause);
	}

	public BrOfficeNaoInstaladoException(String message) {
		super(message);
	}

	public BrOfficeNaoInstaladoException(Throwable cause) {
		super(cause);
	}

}
