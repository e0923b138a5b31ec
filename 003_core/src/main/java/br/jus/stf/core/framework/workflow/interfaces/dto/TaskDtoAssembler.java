/*
 * Declares conversions of Activiti tasks: a task to a DTO or a title, and a task, delegate task,
 * DTO, or task id with its variables to JSON text.
 */
package br.jus.stf.core.framework.workflow.interfaces.dto;

import br.jus.stf.core.shared.workflow.TaskId;

import java.util.Map;

import org.activiti.engine.delegate.DelegateTask;
import org.activiti.engine.task.Task;

public interface TaskDtoAssembler {
	
	public abstract TaskDto toDto(Task task);
	
	public abstract String toJson(Task task);
	
	public abstract String toJson(DelegateTask task);
	
	public abstract String toJson(TaskDto dto);
	
	public abstract String toJson(TaskId taskId, Map<String, Object> taskVariables);
	
	public abstract String getTitle(Task task);
	
}
