package br.jus.stf.stfoffice;

/**
 * Exceção lançada quando um {@link StfOfficePlugin} falha ao
 * tentar processar uma requisição.
 */
public class PluginRequisicaoException extends Exception {

	/**
	 * Fixed value, so serialized instances stay readable after compatible changes to the class.
	 */
	private static final long serialVersionUID = -4035855133572004709L;

	public PluginRequisicaoException() {
		super();
	}

	public PluginRequisicaoException(String message) {
		super(message);
	}

	public PluginRequisicaoException(Throwable cause) {
		super(cause);
	}

	public PluginRequisicaoException(String message, Throwable cause) {
		super(message, cause);
	}

	
	
}
