package br.jus.stf.stfoffice.client.util;

/**
 * Exceção lançada quando a configuração do BrOffice não pode ser lida ou alterada.
 */
public class BrOfficeConfigurationException extends Exception {

	private static final long serialVersionUID = 6934721862635078397L;

	public BrOfficeConfigurationException() {
		super();
	}

	public BrOfficeConfigurationException(String message, Throwable cause) {
		super(message, cause);
	}

	public BrOfficeConfigurationException(String message) {
		super(message);
	}

	public BrOfficeConfigurationException(Throwable cause) {
		super(cause);
	}

}
