/*
 * Checked exception for a failed UNO call. Its four constructors pass the message and cause to
 * Exception unchanged.
 */
package br.jus.stf.stfoffice.client.uno;

/**
 * Exceção lançada quando uma chamada UNO falha.
 */
public class UnoException extends Exception {

	private static final long serialVersionUID = 4145512424653662619L;

	public UnoException() {
		super();
	}

	public UnoException(String message, Throwable cause) {
		super(message, cause);
	}

	public UnoException(String message) {
		super(message);
	}

	public UnoException(Throwable cause) {
		super(cause);
	}

}
