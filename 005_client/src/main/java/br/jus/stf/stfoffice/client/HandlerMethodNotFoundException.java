package br.jus.stf.stfoffice.client;

/**
 * Exceção lançada quando nenhum método manipulador está associado à ação pedida.
 */
public class HandlerMethodNotFoundException extends Exception {

	private static final long serialVersionUID = -8213609602056432275L;

	public HandlerMethodNotFoundException() {
		super();
	}

	public HandlerMethodNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}

	public HandlerMethodNotFoundException(String message) {
		super(message);
	}

	public HandlerMethodNotFoundException(Throwable cause) {
		super(cause);
	}

}
