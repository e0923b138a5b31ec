package br.jus.stf.core.framework.workflow.infra.listeners;

/**
 * Serviço chamado quando uma tarefa de uma das definições que ele atende é cancelada.
 */
public interface TaskCancellationService {

	/**
	 * @return as chaves das definições das tarefas atendidas pelo serviço
	 */
	String[] getTaskDefinitionKeys();

	/**
	 * Cancela a informação da tarefa.
	 * 
	 * @param informationId o id da informação
	 * @param reason o motivo do cancelamento
	 */
	void cancel(String informationId, String reason);

}
