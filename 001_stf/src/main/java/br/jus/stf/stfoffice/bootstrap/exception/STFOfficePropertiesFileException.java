/*
 * Checked exception for failures while handling the STFOffice properties file; its four
 * constructors only pass a message and a cause to Exception.
 */
package br.jus.stf.stfoffice.bootstrap.exception;

/**
 * Exceção de tratamento do arquivo de propriedades
 */
public class STFOfficePropertiesFileException extends Exception {

	private static final long serialVersionUID = -5736807520197666591L;

	public STFOfficePropertiesFileException() {
		super();
	}

	public STFOfficePropertiesFileException(String message, Throwable cause) {
		super(message, cause);
	}

	public STFOfficePropertiesFileException(String message) {
		super(message);
	}

	public STFOfficePropertiesFileException(Throwable cause) {
		super(cause);
	}

}
