package br.jus.stf.core.framework.workflow.application.command;

/**
 * Comando que representa a intenção de alterar a prioridade da tarefa.
 */
public class SetTaskPriorityCommand extends TaskCommand {
	
	/**
	 * Indica se a tarefa será prioritária.
	 */
	private boolean priority;

	/**
	 * @return true se a tarefa é prioritária, false caso contrário.
	 */
	public boolean isPriority() {
		return priority;
	}

	/**
	 * @param priority Indica se a tarefa deverá ser a prioritária.
	 */
	public void setPriority(boolean priority) {
		this.priority = priority;
	}
}
