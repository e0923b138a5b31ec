package br.jus.stf.core.framework.workflow.domain;

import br.jus.stf.core.shared.workflow.TaskId;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.activiti.engine.task.Task;

/**
 * Repositório para tarefas da engine do workflow.
 */
public interface TaskRepository {
	
	/**
	 * Todas as tarefas que estão afetadas ao usuário ou no seu pool de tarefas.
	 * @return lista de tarefas
	 */
	List<Task> listTasks();
	
	/**
	 * Todas as tarefas canceladas que estão afetadas ao usuário ou no seu pool de tarefas.
	 * @return lista de tarefas
	 */
	List<Task> listCanceledTasks();
	
	/**
	 * Obtém uma tarefa pelo identificador.
	 * @param taskId
	 * @return tarefa
	 */
	Optional<Task> findById(TaskId taskId);
	
	/**
	 * Todos os grupos candidatos a executar a tarefa.
	 * @param taskId
	 * @return grupos candidatos
	 */
	Set<String> listCandidateGroups(TaskId taskId);

	/**
	 * Altera a prioridade da tarefa.
	 * @param taskId id da tarefa para a qual a prioridade deve ser alterada
	 * @param isPriority true se é para ser prioritário, false caso contrário.
	 */
	void setPriority(TaskId taskId, boolean isPriority);
	
	/**
	 * Atribui o responsável pela tarefa. 
	 * @param taskIds - Lista de ids das tarefas 
	 * @param assignee - Responsável pela tarefa
	 */
	void assignTasks(List<TaskId> taskIds, String assignee);
	
	/**
	 * Faz a operação assumir para as tarefas especificadas
	 * @param tasks - Ids das tarefas
	 */
	void assumeTasks(List<TaskId> tasks);

	/**
	 * Insere variáveis na tarefa
	 * @param taskId - Id da tarefa
	 * @param properties - Variáveis que serão inseridas
	 */
	void setVariables(TaskId taskId, Map<String,Object> properties);

	/**
	 * Cancela a tarefa informada.
	 * @param task - A tarefa a ser cancelada
	 * @param reason - O motivo/justificativa do cancelamento
	 */
	void cancelTask(Task task, String reason);	
}
