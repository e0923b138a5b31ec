package br.jus.stf.core.framework.workflow.infra;

import br.jus.stf.core.framework.errorhandling.CompleteTaskException;
import br.jus.stf.core.framework.security.utils.AuthenticationUtils;
import br.jus.stf.core.shared.workflow.TaskId;

import com.google.common.collect.ImmutableMap;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import javax.transaction.Transactional;

import org.activiti.engine.ActivitiObjectNotFoundException;
import org.activiti.engine.ActivitiOptimisticLockingException;
import org.activiti.engine.HistoryService;
import org.activiti.engine.RepositoryService;
import org.activiti.engine.RuntimeService;
import org.activiti.engine.TaskService;
import org.activiti.engine.history.HistoricActivityInstance;
import org.activiti.engine.history.HistoricProcessInstance;
import org.activiti.engine.impl.RepositoryServiceImpl;
import org.activiti.engine.impl.pvm.ReadOnlyProcessDefinition;
import org.activiti.engine.task.Task;
import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Implementação de suporte do adaptador do workflow para gerenciar processos.
 * 
 *
 * @param <I> o tipo do identificador da informação
 * @param <T> o tipo do estado da informação  
 */
@Transactional
public abstract class WorkflowAdapterSupport<I, T> {

	protected static final String INFORMATION_ID = "informationId";
	protected static final String SEARCHABLE_ID = "searchableId";
	protected static final String TRANSITION = "transition";
	protected static final String BUSINESS_KEY = "businessKey";
	
	@Autowired
	private RepositoryService repositoryService;
	
	@Autowired
	private RuntimeService runtimeService;
	
	@Autowired
	private HistoryService historyService;
	
	@Autowired
	private TaskService taskService;
	
	/**
	 * Completa a tarefa representada pela task Id com a transição informada.
	 * Faz a atribuição da tarefa para o usuário logado.
	 * 
	 * @param taskId o id da tarefa
	 * @param informationId o id da informação
	 * @param transition a transição
	 * @param searchableId o número de protocolo
	 */
	public void assignAndCompleteTask(TaskId taskId,
			I informationId, String transition, String searchableId) {
		assignAndCompleteTask(taskId, variables(
				INFORMATION_ID, informationId, TRANSITION, transition, SEARCHABLE_ID, searchableId));
	}

	/**
	 * Completa a tarefa representada pela task Id com a transição informada.
	 * Faz a atribuição da tarefa para o usuário logado. 
	 * Situação muito parecida ao método completeTask,
	 * porém com uma diferenciação na hora de completar o workflow relativo aos seus dados, 
	 * pois não manda a informação do tipo de processo.
	 * 
	 * @param taskId o id da tarefa
	 * @param transition a transição
	 */
	public void assignAndCompleteTask(TaskId taskId, String transition) {
		assignAndCompleteTask(taskId, ImmutableMap.of(TRANSITION, transition));
	}
	
	/**
	 * Completa a tarefa representada pela task Id com variáveis.
	 * Faz a atribuição da tarefa para o usuário logado. 
	 * 
	 * @param taskId o id da tarefa
	 * @param variables as variáveis do processo
	 */
	public void assignAndCompleteTask(TaskId taskId, Map<String, Object> variables) {
		Validate.notNull(taskId);
		try {
			assign(taskId);
			completeTask(taskId, variables);
		} catch (ActivitiOptimisticLockingException ex) {
			throw new IllegalStateException("A terefa foi realizada por outro usuário!", ex);
		}
	}
	
	/**
	 * Completa a tarefa representada pela task Id com a transição informada.
	 * 
	 * @param taskId o id da tarefa
	 * @param informationId o id da informação
	 * @param transition a transição
	 * @param searchableId o número de protocolo
	 */
	public void completeTask(TaskId taskId, 
			I informationId, String transition, String searchableId) {
		completeTask(taskId, variables(
				INFORMATION_ID, informationId, TRANSITION, transition, SEARCHABLE_ID, searchableId));
	}
	
	/**
	 * Completa a tarefa representada pela task Id com a transição informada.
	 * Situação muito parecida ao método completeTask
	 * porém com uma diferenciação na hora de completar o workflow relativo aos seus dados, 
	 * pois não manda a informação do tipo de processo.
	 * 
	 * @param taskId o id da tarefa
	 * @param transition a transição
	 */
	public void completeTask(TaskId taskId, String transition) {
		completeTask(taskId, ImmutableMap.of(TRANSITION, transition));
	}
	
	/**
	 * Completa a tarefa representada pela task Id com variáveis.
	 * 
	 * @param taskId o id da tarefa
	 * @param variables as variáveis do processo
	 */
	public void completeTask(TaskId taskId, Map<String, Object> variables) {
		String id = taskId.toString();
		Task task =	taskService.createTaskQuery()
								.taskId(id)
								.active()
								.singleResult();
		if (task == null) {
			throw new CompleteTaskException(String.format("A tarefa com id '%s' não foi encontrada ou já foi finalizada por outro usuário.", taskId));
		} else {
			if (!AuthenticationUtils.getLogin().equalsIgnoreCase(task.getAssignee())) {
				throw new CompleteTaskException(String.format("A tarefa com id '%s' foi atribuida ao usuário %s", taskId, task.getAssignee()));
			}
			
			if (variables == null || variables.isEmpty()) {
				taskService.complete(id);
			} else {
				taskService.complete(id, variables);
			}			
		}
	}

	/**
	 * Obtém a identificação da tarefa do processo pela identificação da tarefa.
	 * 
	 * @param informationId o identificação da informação
	 * @param taskKey o identificação da tarefa
	 * @return o identificador da tarefa
	 * 
	 */
	public Optional<TaskId> currentTaskId(I informationId, String taskKey) {
		Validate.notNull(informationId);
		Validate.notBlank(taskKey);
		String businessKey = businessKey(informationId);
		Task task =	taskService.createTaskQuery()
								.processInstanceBusinessKey(businessKey)
								.taskDefinitionKey(taskKey)
								.singleResult();
		return Optional.ofNullable(task).map(Task::getId).map(TaskId::new);
	}

	/**
	 * Inicia o processo.
	 * 
	 * @param businessKey o código do processo
	 * @param variaveis as variáveis do processo
	 */
	public void start(String businessKey, Map<String, Object> variaveis) {
		Validate.notBlank(businessKey);
		validateStartProcess(businessKey);
		runtimeService.startProcessInstanceByKey(processKey(), businessKey, variaveis);
	}
	
	/**
	 * Inicia o processo.
	 * 
	 * @param informationId o id da informação
	 * @param transition a transição
	 * @param searchableId o número do protocolo
	 */
	public void start(I informationId, String transition, String searchableId) {
		Validate.notNull(informationId);
		String businessKey = businessKey(informationId);
		start(businessKey,
				variables(
						INFORMATION_ID, informationId, 
						TRANSITION, transition,
						SEARCHABLE_ID, searchableId,
						BUSINESS_KEY, businessKey));
	}
	
	/**
	 * Inicia o processo mediante uma menssagem.
	 * 
	 * @param message a menssagem para iniciar uma nova instancia do processo
	 * @param informationId o id da informação
	 * @param transition a transição
	 * @param searchableId o número do protocolo
	 */
	public void startByMessage(String message, I informationId, String transition, String searchableId) {
		Validate.notBlank(message);
		Validate.notNull(informationId);
		String businessKey = businessKey(informationId);
		startByMessage(message, businessKey,
				variables(
						INFORMATION_ID, informationId, 
						TRANSITION, transition,
						SEARCHABLE_ID, searchableId,
						BUSINESS_KEY, businessKey));
	}
	
	/**
	 * Inicia o processo mediante uma menssagem.
	 * 
	 * @param message a menssagem para iniciar uma nova instancia do processo
	 * @param businessKey o código da informação que provocou o processo
	 * @param variaveis as variáveis do processo
	 */
	public void startByMessage(String message, String businessKey, Map<String, Object> variaveis) {
		Validate.notBlank(message);
		Validate.notBlank(businessKey);
		validateStartProcess(businessKey);
		runtimeService.startProcessInstanceByMessage(message, businessKey, variaveis);
	}
	
	/**
	 * Responsável por fazer a aquisição do status (estado atual do processo) em que o mesmo está parado/pendente ou já finalizado.
	 * 
	 * @param businessKey - BusinessKey (identificador do processo)
	 * @return O estado atual do processo
	 */
	public T statusFromProcess(String businessKey) {
		
		Optional<Task> task = Optional.ofNullable(taskService.createTaskQuery()
				.processInstanceBusinessKey(businessKey)
				.singleResult());
		if (task.isPresent()) {
			
			String statusDescription = statusFromTaskname(task.get().getProcessDefinitionId(),
					task.get().getTaskDefinitionKey());
			
			return statusFromDescription(statusDescription);
			
		} else {
			
			HistoricProcessInstance process = historyService.createHistoricProcessInstanceQuery()
					.processInstanceBusinessKey(businessKey)
					.singleResult();
            
            HistoricActivityInstance result = historyService.createHistoricActivityInstanceQuery()
            		.processInstanceId(process.getId())
            		.activityType("endEvent")
                    .singleResult();

            String statusDescription = statusFromTaskname(process.getProcessDefinitionId(),
            		result.getActivityId());
            
            return statusFromDescription(statusDescription);
		}
	}
	
	/**
	 * Faz o bind entre o status do processo e sua descrição em enum/constante.
	 * 
	 * @param status - o status do processo do BPMN
	 * @return o status do processo em enum/constante
	 */
	public abstract T statusFromDescription(String status);
	
	/**
	 * Responsável por realizar a composição da chave de negócio.
	 * 
	 * @param informationId - Id da informação usada para montar a chave de negócio
	 * @return a chave de negócio
	 */
	public abstract String businessKey(I informationId);
	
	/**
	 * Responsável por definir de qual processo do BPMN se deseja extrair
	 * informações com base em sua chave de definição.
	 * 
	 * @return a chave de definição do BPMN do processo que se deseja 
	 * pegar informações
	 */
	public abstract String processKey();
	
	/*
	 * Atribui a tarefa ao usuário logado.
	 */
	public void assign(TaskId taskId) {
		String user = AuthenticationUtils.getLogin();
		try {
			taskService.setAssignee(taskId.toString(), user);
		} catch (ActivitiObjectNotFoundException fe) {
			throw new IllegalArgumentException("A tarefa informada não existe: " + taskId, fe);
		}
	}
	
	/*
	 * Faz a validação se o processo já foi iniciado
	 */
	private void validateStartProcess(String businessKey) {
		if (runtimeService.createProcessInstanceQuery().processInstanceBusinessKey(businessKey).count() != 0) {
			throw new IllegalArgumentException("Um processo com a business key " + businessKey + " já existe !");
		}
	}
	
	/*
	 * Retorna a documentação da atividade, que descreve o status, através do identificador de definição do processo e da chave da atividade.
	 * 
	 * @param processDefinitionId - O identificador de definição do processo
	 * @param taskDefinitionKey - A chave de definição da tarefa
	 * @return a documentação da atividade ou null se não encontrada
	 */
	private String statusFromTaskname(String processDefinitionId, String taskDefinitionKey) {

		ReadOnlyProcessDefinition deployedProcessDefinition = ((RepositoryServiceImpl) repositoryService)
				.getDeployedProcessDefinition(processDefinitionId);

		return deployedProcessDefinition.getActivities()
				.stream()
				.filter(a -> a.getId().equals(taskDefinitionKey))
				.findFirst()
				.map(activity -> (String) activity.getProperty("documentation"))
				.orElse(null);
	}

	/*
	 * As variáveis do processo aos pares (nome, valor); um valor pode ser nulo.
	 */
	private static Map<String, Object> variables(Object... namesAndValues) {
		Map<String, Object> variables = new HashMap<>();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			variables.put((String) namesAndValues[i], namesAndValues[i + 1]);
		}
		return variables;
	}
}
