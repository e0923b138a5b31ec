/*
 * Checked exception that StfOfficePlugin.initRequestContainer declares when a plugin cannot set up
 * the container it is given.
 */
package br.jus.stf.stfoffice;

public class ContainerIntializationException extends Exception {

	public ContainerIntializationException() {
		super();
	}

	public ContainerIntializationException(String message) {
		super(message);
	}

	public ContainerIntializationException(Throwable cause) {
		super(cause);
	}

	public ContainerIntializationException(String message, Throwable cause) {
		super(message, cause);
	}
	
}
