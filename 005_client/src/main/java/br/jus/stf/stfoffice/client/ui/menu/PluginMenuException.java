package br.jus.stf.stfoffice.client.ui.menu;

/**
 * Exceção lançada quando o menu do plugin não pode ser montado.
 */
public class PluginMenuException extends Exception {

	private static final long serialVersionUID = 7343165803570601564L;

	public PluginMenuException() {
		super();
	}

	public PluginMenuException(String message, Throwable cause) {
		super(message, cause);
	}

	public PluginMenuException(String message) {
		super(message);
	}

	public PluginMenuException(Throwable cause) {
		super(cause);
	}

}
