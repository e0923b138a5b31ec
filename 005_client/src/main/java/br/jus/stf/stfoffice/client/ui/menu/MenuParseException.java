package br.jus.stf.stfoffice.client.ui.menu;

/**
 * Exceção lançada quando o XML do menu não pode ser interpretado.
 */
public class MenuParseException extends Exception {

	private static final long serialVersionUID = 6721302811165095508L;

	public MenuParseException() {
		super();
	}

	public MenuParseException(String message, Throwable cause) {
		super(message, cause);
	}

	public MenuParseException(String message) {
		super(message);
	}

	public MenuParseException(Throwable cause) {
		super(cause);
	}

}
