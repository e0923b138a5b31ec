package br.jus.stf.stfoffice.client.ui.menu;

/**
 * Exceção lançada quando o menu base não pode ser extraído do BrOffice.
 */
public class BaseMenuException extends Exception {

	private static final long serialVersionUID = -40072845671989610L;

	public BaseMenuException() {
		super();
	}

	public BaseMenuException(String message, Throwable cause) {
		super(message, cause);
	}

	public BaseMenuException(String message) {
		super(message);
	}

	public BaseMenuException(Throwable cause) {
		super(cause);
	}

}
