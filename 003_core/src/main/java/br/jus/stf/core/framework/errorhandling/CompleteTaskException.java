/*
 * IllegalStateException subtype whose four constructors pass the message and cause straight to the
 * parent.
 */
package br.jus.stf.core.framework.errorhandling;

public class CompleteTaskException extends IllegalStateException {
	
	private static final long serialVersionUID = 1L;

	public CompleteTaskException() {
		super();
	}

	public CompleteTaskException(String message) {
		super(message);
	}

	public CompleteTaskException(Throwable cause) {
		super(cause);
	}

	public CompleteTaskException(String message, Throwable cause) {
		super(message, cause);
	}
}
