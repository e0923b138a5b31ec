/*
 * Reads and changes Activiti tasks on behalf of the logged-in user through TaskService and
 * RuntimeService. Both list methods build the same visibility query, which is limited to the
 * user's authority groups; listTasks returns active tasks and listCanceledTasks returns suspended
 * ones. Cancelling suspends the task's whole process instance and then notifies each registered
 * TaskCancellationService whose definition keys include the task's key. Priority is stored as the
 * engine default or one above it, which TaskDtoAssemblerImpl reads back as a boolean.
 */
package br.jus.stf.core.framework.workflow.infra;

import br.jus.stf.core.framework.security.utils.AuthenticationUtils;
import br.jus.stf.core.framework.workflow.domain.TaskRepository;
import br.jus.stf.core.framework.workflow.infra.listeners.TaskCancellationService;
import br.jus.stf.core.shared.workflow.TaskId;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.activiti.engine.RuntimeService;
import org.activiti.engine.TaskService;
import org.activiti.engine.task.IdentityLink;
import org.activiti.engine.task.Task;
import org.activiti.engine.task.TaskQuery;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.Validate;

/**
 * Implementação do repositório para tarefas da engine do workflow.
 */
public class TaskRepositoryImpl implements TaskRepository {
	
	protected TaskService taskService;
	protected RuntimeService runtimeService;
	/**
	 * Starts out empty, so with the two-argument constructor cancelTask only suspends and notifies
	 * no service.
	 */
	protected List<TaskCancellationService> taskCancellationServices = Collections.emptyList();
	
	/**
	 * @param taskService o serviço para as tarefas
	 * @param runtimeService o serviço para o contexto de execução da engine
	 */
	public TaskRepositoryImpl(TaskService taskService, RuntimeService runtimeService) {
		this.taskService = taskService;
		this.runtimeService = runtimeService;
	}
	
	/**
	 * @param taskService o serviço para as tarefas
	 * @param runtimeService o serviço para o contexto de execução da engine
	 * @param taskCancellationServices as implementações das tarefas a serem canceladas
	 */
	public TaskRepositoryImpl(TaskService taskService, RuntimeService runtimeService, List<TaskCancellationService> taskCancellationServices) {
		this(taskService, runtimeService);
		// A null list is rejected; an empty list is accepted.
		Validate.notNull(taskCancellationServices);
		this.taskCancellationServices = taskCancellationServices;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<Task> listTasks() {
		List<String> candidateGroups = AuthenticationUtils.getAuthorities();
		// With no authorities, the query is skipped entirely and an empty list is returned.
		if (!candidateGroups.isEmpty()) {
			TaskQuery query = taskService.createTaskQuery();
			
			Optional<String> lotacao = AuthenticationUtils.getUserDetail("lotacao", String.class);
			// Inside the or group a task matches if the login is a candidate or the assignee, or
			// its tenant equals the user's "lotacao" when that is set, or it has no tenant at all.
			query.or().taskCandidateOrAssigned(AuthenticationUtils.getLogin());
			if (lotacao.isPresent()) {
				query.taskTenantId(lotacao.get());				
			}
			query.taskWithoutTenantId().endOr();		
			
			// Both variable maps are loaded because TaskDtoAssemblerImpl.toDto(Task) merges them;
			// results come newest first.
			return query
					.taskCandidateGroupIn(candidateGroups)
					.active()
					.includeProcessVariables()
					.includeTaskLocalVariables()
					.orderByTaskCreateTime()
					.desc()
					.list();
		} 
		return Collections.emptyList();
	}	
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Optional<Task> findById(TaskId taskId) {
		// singleResult gives null for an unknown id, which becomes an empty Optional.
		return Optional.ofNullable(taskService.createTaskQuery()
				.taskId(taskId.toString())
				.includeProcessVariables()
				.includeTaskLocalVariables()
				.singleResult());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Set<String> listCandidateGroups(TaskId taskId) {
		// User links carry no group id, so they are filtered out; the set also drops repeated
		// groups.
		return taskService.getIdentityLinksForTask(taskId.toString())
				.stream()
				.map(IdentityLink::getGroupId)
				.filter(Objects::nonNull)
				.collect(Collectors.toSet());
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setPriority(TaskId taskId, boolean isPriority) {
		// Prioridade padrão (50), acrescida de 1 quando prioritária
		taskService.setPriority(taskId.toString(), Task.DEFAULT_PRIORITY+(isPriority ?1 : 0));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void assignTasks(List<TaskId> taskIds, String assignee) {
		// Ids are assigned one by one; an exception on one id stops the loop before any later ids.
		taskIds.stream().forEach(id -> taskService.setAssignee(id.toString(), assignee));		
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void assumeTasks(List<TaskId> tasks) {
		// Each task is assigned to the current login.
		tasks.stream().forEach(id -> taskService.setAssignee(id.toString(), AuthenticationUtils.getLogin()));		
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setVariables(TaskId taskId, Map<String, Object> variables) {
		// Stored as task-local variables, so they take precedence over process variables of the
		// same name when a DTO is built.
		taskService.setVariablesLocal(taskId.toString(), variables);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void cancelTask(Task task, String reason) {
		
		// Read before suspension; a missing value stays null rather than becoming "null".
		String informationId = Objects.toString(task.getProcessVariables().get("informationId"), null);
		
		// Suspending the process instance moves its tasks from listTasks to listCanceledTasks; the
		// reason is not stored here, only passed to the services.
		runtimeService.suspendProcessInstanceById(task.getProcessInstanceId());
		
		// Every service whose key array contains the task's definition key is called; if none
		// matches, nothing else happens.
		this.taskCancellationServices.stream()		        
		        .filter(s -> ArrayUtils.contains(s.getTaskDefinitionKeys(), task.getTaskDefinitionKey()))
		        .forEach(s -> s.cancel(informationId, reason));		
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<Task> listCanceledTasks() {
		// Same visibility query as listTasks, but it selects suspended tasks.
		List<String> candidateGroups = AuthenticationUtils.getAuthorities();
		if (!candidateGroups.isEmpty()) {
			TaskQuery query = taskService.createTaskQuery();
			
			Optional<String> lotacao = AuthenticationUtils.getUserDetail("lotacao", String.class);
			query.or().taskCandidateOrAssigned(AuthenticationUtils.getLogin());
			if (lotacao.isPresent()) {
				query.taskTenantId(lotacao.get());				
			}
			query.taskWithoutTenantId().endOr();		
			
			return query
					.taskCandidateGroupIn(candidateGroups)
					.suspended()
					.includeProcessVariables()
					.includeTaskLocalVariables()
					.orderByTaskCreateTime()
					.desc()
					.list();
		} 
		return Collections.emptyList();
	}	
	
}
