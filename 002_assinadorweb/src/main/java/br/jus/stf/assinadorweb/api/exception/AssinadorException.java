/*
 * A checked exception for signing failures. Its four constructors forward a message, a cause, both
 * or neither straight to Exception.
 */
package br.jus.stf.assinadorweb.api.exception;

public class AssinadorException extends Exception {

	private static final long serialVersionUID = -9112155920512749704L;

	public AssinadorException() {}

	public AssinadorException(String message, Throwable cause) {
		super(message, cause);
	}

	public AssinadorException(String message) {
		super(message);
	}

	public AssinadorException(Throwable cause) {
		super(cause);
	}

}
