package br.jus.stf.stfoffice.support;

/**
 * Checked exception for any failure to start the office process. When built from another
 * exception, that exception is available through getCause.
 */
public class BrOfficeProcessStartupException extends Exception {
	private static final long serialVersionUID = 4363254146527270034L;

	/**
	 * Constructs a new BrOfficeProcessStartupException
	 */
	public BrOfficeProcessStartupException() {
	}

	/**
	 * Constructs a new BrOfficeProcessStartupException
	 * @param message
	 * @param cause
	 */
	public BrOfficeProcessStartupException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Constructs a new BrOfficeProcessStartupException
	 * @param message
	 */
	public BrOfficeProcessStartupException(String message) {
		super(message);
	}

	/**
	 * Constructs a new BrOfficeProcessStartupException
	 * @param cause
	 */
	public BrOfficeProcessStartupException(Throwable cause) {
		super(cause);
	}
}
