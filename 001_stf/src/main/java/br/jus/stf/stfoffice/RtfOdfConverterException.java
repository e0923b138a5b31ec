package br.jus.stf.stfoffice;

/**
 * Exceção lançada quando ocorrer um erro ao converter um documento RTF para ODT ou vice-versa
 */
public class RtfOdfConverterException extends Exception {

	/**
	 * Fixed value, so serialized instances stay readable after compatible changes to the class.
	 */
	private static final long serialVersionUID = -7708750843037161412L;

	public RtfOdfConverterException() {
		super();
	}

	public RtfOdfConverterException(String message) {
		super(message);
	}

	public RtfOdfConverterException(Throwable cause) {
		super(cause);
	}

	public RtfOdfConverterException(String message, Throwable cause) {
		super(message, cause);
	}
	
}
