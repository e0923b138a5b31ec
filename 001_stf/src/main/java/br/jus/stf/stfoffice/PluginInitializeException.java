package br.jus.stf.stfoffice;

/**
 * Exceção lançada quando um {@link StfOfficePlugin} não pode ser
 * inicializado.
 */
public class PluginInitializeException extends Exception {

	/**
	 * Fixed value, so serialized instances stay readable after compatible changes to the class.
	 */
	private static final long serialVersionUID = -7087387434240850622L;

	public PluginInitializeException() {
		super();
	}

	public PluginInitializeException(String message) {
		super(message);
	}

	public PluginInitializeException(Throwable cause) {
		super(cause);
	}

	public PluginInitializeException(String message, Throwable cause) {
		super(message, cause);
	}
	
}
