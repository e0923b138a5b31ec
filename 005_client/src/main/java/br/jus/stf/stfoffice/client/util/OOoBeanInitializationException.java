package br.jus.stf.stfoffice.client.util;

/**
 * Exceção lançada quando o bean do BrOffice não pode ser iniciado.
 */
public class OOoBeanInitializationException extends Exception {

	private static final long serialVersionUID = -2760513331022107640L;

	public OOoBeanInitializationException() {
		super();
	}

	public OOoBeanInitializationException(String message, Throwable cause) {
		super(message, cause);
	}

	public OOoBeanInitializationException(String message) {
		super(message);
	}

	public OOoBeanInitializationException(Throwable cause) {
		super(cause);
	}

}
