/*
 * Checked exception with the four usual constructors (none, message, message with cause, cause),
 * holding no state beyond what Exception holds.
 */
package br.jus.stf.stfoffice.client.ui.menu;

/**
 * Exceção lançada quando a transformação (XSLT) do menu falha.
 */
public class MenuFilterException extends Exception {

	private static final long serialVersionUID = -9161820451679385306L;

	public MenuFilterException() {
		super();
	}

	public MenuFilterException(String message, Throwable cause) {
		super(message, cause);
	}

	public MenuFilterException(String message) {
		super(message);
	}

	public MenuFilterException(Throwable cause) {
		super(cause);
	}

}
