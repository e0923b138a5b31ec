package br.jus.stf.core.framework.workflow.application.command;

import br.jus.stf.core.shared.workflow.TaskId;

import java.util.List;

import javax.validation.constraints.Size;

import org.hibernate.validator.constraints.NotBlank;
import org.hibernate.validator.constraints.NotEmpty;

/**
 * Comando que representa a intenção de cancelar uma lista de tarefas.
 */
public class CancelTasksCommand {
	
	/**
	 * O motivo do cancelamento
	 */
	@NotBlank
	@Size(max=500)
	private String reason;

	/**
	 * As tarefas referentes ao comando.
	 */
	@NotEmpty
	private List<TaskId> tasks;

	/**
	 * @return o motivo do cancelamento
	 */
	public String getReason() {
		return reason;
	}

	/**
	 * @param reason o motivo do cancelamento
	 */
	public void setReason(String reason) {
		this.reason = reason;
	}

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
