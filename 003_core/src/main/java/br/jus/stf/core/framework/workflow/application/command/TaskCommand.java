package br.jus.stf.core.framework.workflow.application.command;

import br.jus.stf.core.shared.workflow.TaskId;

import javax.validation.constraints.NotNull;

/**
 * Comando que representa a intenção de realizar alguma operação na tarefa.
 */
public abstract class TaskCommand {
	
	@NotNull(message = "O id da tarefa não pode ser nulo.")
	private TaskId taskId;
	
	/**
	 * @return id da tarefa
	 */
	public TaskId getTaskId() {
		return taskId;
	}

	/**
	 * @param taskId id da tarefa
	 */
	public void setTaskId(TaskId taskId) {
		this.taskId = taskId;
	}
}
