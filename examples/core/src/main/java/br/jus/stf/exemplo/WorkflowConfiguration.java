/*
 * Builds the Activiti process engine on the application's DataSource and transaction manager,
 * deploys the exemplo BPMN, and exposes the engine's repository, runtime, task and history
 * services as beans. From those services it assembles the Core pieces the example uses: a task
 * repository that receives every TaskCancellationService bean and a DTO assembler bound to process
 * exemplo and the command registry. It also defines a candidate-groups listener that asks
 * Identidades for roles and the cancellation handler for the analisar task.
 */
package br.jus.stf.exemplo;

import br.jus.stf.core.framework.component.command.CommandRegistry;
import br.jus.stf.core.framework.security.IdentidadesRestTemplate;
import br.jus.stf.core.framework.workflow.CandidateGroupsListener;
import br.jus.stf.core.framework.workflow.domain.TaskRepository;
import br.jus.stf.core.framework.workflow.infra.SpringActivitiConfiguration;
import br.jus.stf.core.framework.workflow.infra.TaskDtoAssemblerImpl;
import br.jus.stf.core.framework.workflow.infra.TaskRepositoryImpl;
import br.jus.stf.core.framework.workflow.infra.listeners.TaskCancellationService;
import br.jus.stf.core.framework.workflow.interfaces.dto.TaskDtoAssembler;

import java.util.List;

import javax.sql.DataSource;

import org.activiti.engine.HistoryService;
import org.activiti.engine.ProcessEngine;
import org.activiti.engine.RepositoryService;
import org.activiti.engine.RuntimeService;
import org.activiti.engine.TaskService;
import org.activiti.spring.ProcessEngineFactoryBean;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;
import org.springframework.transaction.PlatformTransactionManager;

/**
 * O motor do workflow (Activiti sobre o banco da aplicação) e as peças do Core que o usam.
 */
@Configuration
public class WorkflowConfiguration {

	@Bean
	public SpringActivitiConfiguration processEngineConfiguration(DataSource dataSource,
			PlatformTransactionManager transactionManager) {
		SpringActivitiConfiguration configuration = new SpringActivitiConfiguration();
		configuration.setDataSource(dataSource);
		configuration.setTransactionManager(transactionManager);
		// The value true lets the engine create or update its tables in the application's own
		// database at start.
		configuration.setDatabaseSchemaUpdate("true");
		// This single BPMN is deployed at start; its process must match the exemplo key used by
		// ExemploWorkflowAdapter and the DTO assembler.
		configuration.setDeploymentResources(new Resource[] { new ClassPathResource("processes/exemplo.bpmn20.xml") });
		return configuration;
	}

	@Bean
	public ProcessEngineFactoryBean processEngine(SpringActivitiConfiguration processEngineConfiguration) {
		// The factory bean produces the ProcessEngine that the four service beans below receive as
		// a parameter.
		ProcessEngineFactoryBean factory = new ProcessEngineFactoryBean();
		factory.setProcessEngineConfiguration(processEngineConfiguration);
		return factory;
	}

	@Bean
	public RepositoryService repositoryService(ProcessEngine processEngine) {
		return processEngine.getRepositoryService();
	}

	@Bean
	public RuntimeService runtimeService(ProcessEngine processEngine) {
		return processEngine.getRuntimeService();
	}

	@Bean
	public TaskService taskService(ProcessEngine processEngine) {
		return processEngine.getTaskService();
	}

	@Bean
	public HistoryService historyService(ProcessEngine processEngine) {
		return processEngine.getHistoryService();
	}

	@Bean
	public TaskRepository taskRepository(TaskService taskService, RuntimeService runtimeService,
			List<TaskCancellationService> cancellationServices) {
		// Spring fills the list with every TaskCancellationService bean, including
		// cancelamentoDaAnalise below.
		return new TaskRepositoryImpl(taskService, runtimeService, cancellationServices);
	}

	@Bean
	public TaskDtoAssembler taskDtoAssembler(CommandRegistry commandRegistry) {
		// The DTOs cover tasks of process exemplo; the registry supplies command details such as
		// analisar and its cancelable flag.
		return new TaskDtoAssemblerImpl("exemplo", commandRegistry);
	}

	/**
	 * Os grupos candidatos de uma tarefa são os papéis que têm o recurso da tarefa no Identidades.
	 */
	@Bean
	public CandidateGroupsListener candidateGroupsListener(IdentidadesRestTemplate identidadesRestTemplate,
			@Value("${identidades.rest.baseUrl}") String baseUrl) {
		// Roles are fetched from the base URL followed by /api/acessos/recursos/papeis. The task's
		// name fills the {tarefa} placeholder and tipo is fixed to TAREFA.
		return new CandidateGroupsListener(identidadesRestTemplate, baseUrl + "/api/acessos/recursos/papeis",
				"nome={tarefa}&tipo=TAREFA");
	}

	/**
	 * Registra o cancelamento da análise de uma informação.
	 */
	@Bean
	public TaskCancellationService cancelamentoDaAnalise() {
		return new TaskCancellationService() {
			@Override
			public String[] getTaskDefinitionKeys() {
				// Only tasks whose definition key is analisar are handed to this service.
				return new String[] { "analisar" };
			}

			@Override
			public void cancel(String informationId, String reason) {
				// Cancellation here only logs the information id and the reason.
				LoggerFactory.getLogger(WorkflowConfiguration.class).info("Análise da informação {} cancelada: {}", informationId, reason);
			}
		};
	}

}
