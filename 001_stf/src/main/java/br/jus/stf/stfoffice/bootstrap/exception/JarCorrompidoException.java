package br.jus.stf.stfoffice.bootstrap.exception;

/**
 * Exceção lançada quando o manifesto de um jar baixado não define a classe principal.
 */
public class JarCorrompidoException extends Exception {

	private static final long serialVersionUID = -298181788522346055L;

	public JarCorrompidoException() {
		super();
	}

	public JarCorrompidoException(String message, Throwable cause) {
		super(message, cause);
	}

	public JarCorrompidoException(String message) {
		super(message);
	}

	public JarCorrompidoException(Throwable cause) {
		super(cause);
	}

}
