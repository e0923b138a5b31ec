/*
 * A checked exception for the validation step. Like its sibling exceptions, its four constructors
 * hand a message, a cause, both or neither to Exception unchanged.
 */
package br.jus.stf.assinadorweb.api.exception;

public class AssinadorValidadorException extends Exception {

	private static final long serialVersionUID = -5362261663322680722L;

	public AssinadorValidadorException() {}

	public AssinadorValidadorException(String message, Throwable cause) {
		super(message, cause);
	}

	public AssinadorValidadorException(String message) {
		super(message);
	}

	public AssinadorValidadorException(Throwable cause) {
		super(cause);
	}

}
