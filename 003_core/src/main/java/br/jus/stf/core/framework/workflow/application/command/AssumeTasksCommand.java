package br.jus.stf.core.framework.workflow.application.command;

import br.jus.stf.core.shared.workflow.TaskId;

import java.util.List;

import org.hibernate.validator.constraints.NotEmpty;

/**
 * Comando que representa a intenção de assumir uma lista de tarefas.
 */
public class AssumeTasksCommand {

	/**
	 * As tarefas referentes ao comando.
	 */
	@NotEmpty
	private List<TaskId> tasks;

	/**
	 * @return the tasks
	 */
	public List<TaskId> getTasks() {
		return tasks;
	}

	/**
	 * @param tasks the tasks to set
	 */
	public void setTasks(List<TaskId> tasks) {
		this.tasks = tasks;
	}
	
}
