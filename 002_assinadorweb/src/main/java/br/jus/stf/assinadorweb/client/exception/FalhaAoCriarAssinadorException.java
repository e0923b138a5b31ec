/*
 * Checked exception carrying an optional message and cause; each constructor passes them straight
 * to Exception.
 */
package br.jus.stf.assinadorweb.client.exception;

public class FalhaAoCriarAssinadorException extends Exception {

	public FalhaAoCriarAssinadorException() {
	}

	public FalhaAoCriarAssinadorException(String message) {
		super(message);
	}

	public FalhaAoCriarAssinadorException(Throwable cause) {
		super(cause);
	}

	public FalhaAoCriarAssinadorException(String message, Throwable cause) {
		super(message, cause);
	}
}
