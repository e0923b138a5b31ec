package br.jus.stf.stfoffice.client.uno;

/**
 * Exceção lançada quando o acesso UNO ao documento do bean falha.
 */
public class BeanUnoWrapperException extends Exception {

	private static final long serialVersionUID = 2225538264318635643L;

	public BeanUnoWrapperException() {
		super();
	}

	public BeanUnoWrapperException(String message, Throwable cause) {
		super(message, cause);
	}

	public BeanUnoWrapperException(String message) {
		super(message);
	}

	public BeanUnoWrapperException(Throwable cause) {
		super(cause);
	}

}
