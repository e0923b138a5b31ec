package br.jus.stf.core.framework.component.errorhandling;

/**
 * {@link br.jus.stf.core.framework.component.ComponentConfig} de erros das exceções do sistema,
 * identificada pelo nome completo da classe da exceção.
 * 
 */
public class ExceptionErrorMappingEntry extends AbstractErrorMappingEntry {

	private String exception;

	/**
	 * Mensagem para o usuário; sem ela, vale a mensagem da exceção.
	 */
	private String userMessage;

	@Override
	public String getId() {
		return exception;
	}

	public String getException() {
		return exception;
	}

	public void setException(String exception) {
		this.exception = exception;
	}

	public String getUserMessage() {
		return userMessage;
	}

	public void setUserMessage(String userMessage) {
		this.userMessage = userMessage;
	}

}
