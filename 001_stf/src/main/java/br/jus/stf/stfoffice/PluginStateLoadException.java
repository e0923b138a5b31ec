package br.jus.stf.stfoffice;

/**
 * Exceção lançada quando não for possível recuperar o estado
 * de um plugin.
 */
public class PluginStateLoadException extends Exception {

	/**
	 * Fixed value, so serialized instances stay readable after compatible changes to the class.
	 */
	private static final long serialVersionUID = 1010833622487605380L;

	public PluginStateLoadException() {
		super();
	}

	public PluginStateLoadException(String message) {
		super(message);
	}

	public PluginStateLoadException(Throwable cause) {
		super(cause);
	}

	public PluginStateLoadException(String message, Throwable cause) {
		super(message, cause);
	}
	
}
