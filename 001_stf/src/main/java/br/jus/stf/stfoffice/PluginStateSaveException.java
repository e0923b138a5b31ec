package br.jus.stf.stfoffice;

/**
 * Exceção lançada quando ocorrer uma falha ao tentar salvar
 * o estado de um plugin.
 */
public class PluginStateSaveException extends Exception {

	/**
	 * Fixed value, so serialized instances stay readable after compatible changes to the class.
	 */
	private static final long serialVersionUID = -94330785369791879L;

	public PluginStateSaveException() {
		super();
	}

	public PluginStateSaveException(String message) {
		super(message);
	}

	public PluginStateSaveException(Throwable cause) {
		super(cause);
	}

	public PluginStateSaveException(String message, Throwable cause) {
		super(message, cause);
	}
	
	
}
