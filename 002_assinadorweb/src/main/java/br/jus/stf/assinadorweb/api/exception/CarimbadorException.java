/*
 * A checked exception that Carimbador.carimbar declares for stamping failures. Its constructors
 * pass the message and the cause straight through to Exception.
 */
package br.jus.stf.assinadorweb.api.exception;

public class CarimbadorException extends Exception {
	
	private static final long serialVersionUID = 5948669723063825671L;

	public CarimbadorException() {
		super();
	}

	public CarimbadorException(String message, Throwable cause) {
		super(message, cause);
	}

	public CarimbadorException(String message) {
		super(message);
	}

	public CarimbadorException(Throwable cause) {
		super(cause);
	}

}
