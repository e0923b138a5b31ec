package br.jus.stf.core.framework.security;

/**
 * Exception thrown when the user access is not allowed.
 */
public class AccessException extends RuntimeException {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Unchecked, so callers need not declare it.
	 */
	public AccessException(String msg) {
		super(msg);
	}
	
}
