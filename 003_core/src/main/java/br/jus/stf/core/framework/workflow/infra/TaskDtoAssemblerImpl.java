/*
 * Turns Activiti tasks into TaskDto objects and JSON strings tagged with the context name given at
 * construction. For a Task, process variables and task-local variables are merged into one map;
 * for a DelegateTask, its own variable map is used. Both paths then fill the DTO from the
 * TaskEntity and that map. Every toJson overload serializes through the one shared writer. Draft
 * and cancellation parts are added only when their trigger is present, and the cancelable flag
 * comes from the command registry.
 */
package br.jus.stf.core.framework.workflow.infra;

import br.jus.stf.core.framework.component.command.CommandRegistry;
import br.jus.stf.core.framework.workflow.interfaces.dto.TaskDto;
import br.jus.stf.core.framework.workflow.interfaces.dto.TaskDtoAssembler;
import br.jus.stf.core.shared.workflow.TaskId;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.activiti.engine.delegate.DelegateTask;
import org.activiti.engine.impl.persistence.entity.TaskEntity;
import org.activiti.engine.task.DelegationState;
import org.activiti.engine.task.Task;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serviço de transferência de tarefas.
 */
public class TaskDtoAssemblerImpl implements TaskDtoAssembler {

	private static Logger logger = LoggerFactory.getLogger(TaskDtoAssemblerImpl.class);
	
	/**
	 * A nomenclatura do contexto.
	 */
	private String context;
	
	/**
	 * O serializador json.
	 */
	private ObjectWriter writer;
		
	/**
	 * O mecanismo para gerenciar os comandos.
	 */
	private CommandRegistry commandRegistry;
	
	/**
	 * Cria o serviço injetando a nomenclatura para o contexto.
	 * 
	 * @param context A nomeclatura.
	 * @param commandRegistry O mecanismo para gerenciar comandos.
	 */
	public TaskDtoAssemblerImpl(String context, CommandRegistry commandRegistry) {
		this.context = context;
		// Built once in the constructor and reused by every toJson call.
		this.writer = new ObjectMapper().writer();
		this.commandRegistry = commandRegistry;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public TaskDto toDto(Task task) {
		// Copied into a new map so that putAll never changes the task's own process variable map.
		Map<String, Object> vars = new HashMap<>(task.getProcessVariables());
		// Local variables overwrite process variables of the same name; for example process
		// "notes"="a" and local "notes"="b" yield "b".
		vars.putAll(task.getTaskLocalVariables());
		// The cast requires the Task to be a TaskEntity, otherwise a ClassCastException is thrown.
		return toDto((TaskEntity) task, vars);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toJson(Task task) {		
		return toJson(toDto(task));
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toJson(DelegateTask task) {		
		return toJson(toDto(task));
	}	
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toJson(TaskId taskId, Map<String, Object> properties) {
		Map<String, Object> json = new HashMap<String, Object>();
		json.put("id", taskId.toString());
		json.put("context", context);
		// Properties are added after id and context, so a property named "id" or "context"
		// replaces those values.
		properties.forEach((p, v) -> {
			json.put(p, v);
		});

		String taskJson = null;
		try {
			taskJson = writer.writeValueAsString(json);
		} catch (JsonProcessingException e) {
			logger.error("Erro ao converter a tarefa em dto!", e);
			// Serialization failures are logged and rethrown unchecked, so callers get no checked
			// exception.
			throw new IllegalStateException("Erro ao converter a tarefa em dto!", e);
		}
		return taskJson;		
	}	
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toJson(TaskDto dto) {       
        String taskJson = null;        
        try {
			taskJson = writer.writeValueAsString(dto);
		} catch (JsonProcessingException e) {
			logger.error("Erro ao converter a tarefa em dto!", e);
			throw new IllegalStateException("Erro ao converter a tarefa em dto!", e);
		} 
        return taskJson;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getTitle(Task task) {
		String searchableId = (String) task.getProcessVariables().get("searchableId");
		// Example: name "Analisar" with no searchableId and informationId 42 gives "Analisar 42";
		// if both ids are null the title ends in "null".
		return task.getName()+" "+(searchableId!=null ?searchableId:task.getProcessVariables().get("informationId"));
	}
	
	protected String getTitle(TaskDto dto, String taskName) {
		return taskName+" "+(dto.getSearchableId()!=null ? dto.getSearchableId():dto.getInformationId()) ;
	}
	
	private TaskDto toDto(DelegateTask task) {		
		// Takes the delegate's variables directly instead of merging separate process and local
		// maps.
		return toDto((TaskEntity) task, task.getVariables());		
	}
	
	private TaskDto toDto(TaskEntity task, Map<String, Object> vars) {		
		TaskDto dto = new TaskDto(task.getId(), context);
		dto.setCommand(task.getTaskDefinitionKey());
		dto.setAssignee(task.getAssignee());
		dto.setStartDate(task.getCreateTime());
		dto.setDueDate(task.getDueDate());
		// Completed means the delegation state is RESOLVED, not that the task has ended.
		dto.setCompleted(DelegationState.RESOLVED.equals(task.getDelegationState()));		
		// Prioridade acima da padrão (50) indica tarefa prioritária
		dto.setPriority(task.getPriority()>Task.DEFAULT_PRIORITY);
		dto.setProcessBusinessKey((String)vars.get("businessKey"));		
		// informationId may be of any type; for example a Long 42 becomes "42", and a missing
		// value stays null instead of "null".
		dto.setInformationId(Objects.toString(vars.get("informationId"), null));
		dto.setSearchableId((String)vars.get("searchableId"));
		dto.setNotes((String)vars.get("notes"));
		dto.setCancelable(isCancelable(task.getTaskDefinitionKey()));
		// Must run after setSearchableId and setInformationId, because getTitle reads both from
		// the DTO.
		dto.setTitle(getTitle(dto, task.getName()));
		dto.setDraft(getDraft(vars));
		dto.setCancellation(getCancellation(task, vars));
		return dto;
	}
	
	private TaskDto.DraftDto getDraft(Map<String, Object> vars) {
		TaskDto.DraftDto draft = null;
		// A draft is built only when "valid" exists; that value must be a Boolean, while
		// modifiedBy and modifiedDate may be null.
		if (vars.get("valid") != null) {
			boolean valid = (Boolean) vars.get("valid");
			String modifiedBy = (String) vars.get("modifiedBy");
			Date modifiedDate = (Date) vars.get("modifiedDate");
			draft = TaskDto.createDraft(valid, modifiedBy, modifiedDate);
		}
		return draft;
	}
	
	private TaskDto.CancellationDto getCancellation(Task task, Map<String, Object> vars) {
		
		TaskDto.CancellationDto cancellation = null;
		
		// Cancellation data is built only for suspended tasks, which is the state
		// TaskRepositoryImpl.cancelTask leaves them in by suspending the process instance.
		if (task.isSuspended()) {
			String reason = (String) vars.get("reason");
			String canceledBy = (String) vars.get("canceledBy");
			Date canceledDate = (Date) vars.get("canceledDate");
			cancellation = TaskDto.createCancellation(reason, canceledBy, canceledDate);
		}		
		
		return cancellation;
	}
	
	private boolean isCancelable(String commandId) {
		// The task definition key is used as the command id in the registry.
		return this.commandRegistry.find(commandId).isCancelable();
	}
}
