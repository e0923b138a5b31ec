/*
 * Checked exception that StfOfficeService.abreDocumento declares when opening a document in a new
 * OpenOffice window fails.
 */
package br.jus.stf.stfoffice;

public class StfOfficeServiceException extends Exception {

	private static final long serialVersionUID = 1L;

	public StfOfficeServiceException() {
		super();
	}

	public StfOfficeServiceException(String message) {
		super(message);
	}

	public StfOfficeServiceException(Throwable cause) {
		super(cause);
	}

	public StfOfficeServiceException(String message, Throwable cause) {
		super(message, cause);
	}
	
	
	
}
