/*
 * Exposes the example workflow over REST. It starts a process per information id and reads its
 * Situacao. It lists, reads, assumes, prioritizes and cancels tasks through TaskRepository, and
 * completes the analisar task through the adapter. Tasks leave as TaskDto built by
 * TaskDtoAssembler, and @Validated makes the @NotBlank parameter and the @Valid command bodies be
 * checked before the handlers run.
 */
package br.jus.stf.exemplo;

import br.jus.stf.core.framework.component.command.Command;
import br.jus.stf.core.framework.security.utils.AuthenticationUtils;
import br.jus.stf.core.framework.workflow.application.command.AssumeTasksCommand;
import br.jus.stf.core.framework.workflow.application.command.CancelTasksCommand;
import br.jus.stf.core.framework.workflow.application.command.SetTaskPriorityCommand;
import br.jus.stf.core.framework.workflow.domain.TaskRepository;
import br.jus.stf.core.framework.workflow.interfaces.dto.TaskDto;
import br.jus.stf.core.framework.workflow.interfaces.dto.TaskDtoAssembler;
import br.jus.stf.core.shared.workflow.TaskId;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.validation.Valid;
import javax.validation.constraints.NotBlank;

import org.activiti.engine.task.Task;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * O processo de exemplo e as suas tarefas.
 */
@RestController
@Validated
public class TarefasController {

	@Autowired
	private ExemploWorkflowAdapter workflow;

	@Autowired
	private TaskRepository taskRepository;

	@Autowired
	private TaskDtoAssembler taskDtoAssembler;

	@PostMapping("/processos/{id}")
	public void iniciar(@PathVariable Long id, @RequestParam @NotBlank String protocolo) {
		// The protocol reaches the process through the adapter; the test later finds it in the
		// task title, as in Analisar P-7.
		workflow.start(id, null, protocolo);
	}

	@GetMapping("/processos/{id}/situacao")
	public Situacao situacao(@PathVariable Long id) {
		// statusFromProcess takes the business key, for example exemplo:7 for id 7, and the
		// adapter maps the stored status text back with Situacao.valueOf.
		return workflow.statusFromProcess(workflow.businessKey(id));
	}

	@GetMapping("/tarefas")
	public List<TaskDto> tarefas() {
		return dtos(taskRepository.listTasks());
	}

	@GetMapping("/tarefas/canceladas")
	public List<TaskDto> canceladas() {
		return dtos(taskRepository.listCanceledTasks());
	}

	@GetMapping("/tarefas/{id}")
	public TaskDto tarefa(@PathVariable String id) {
		// Also finds canceled tasks; an unknown id makes get throw NoSuchElementException.
		return taskDtoAssembler.toDto(taskRepository.findById(new TaskId(id)).get());
	}

	@PostMapping("/tarefas/assumir")
	public void assumir(@RequestBody @Valid AssumeTasksCommand command) {
		taskRepository.assumeTasks(command.getTasks());
	}

	@PostMapping("/tarefas/prioridade")
	public void priorizar(@RequestBody @Valid SetTaskPriorityCommand command) {
		taskRepository.setPriority(command.getTaskId(), command.isPriority());
	}

	@PostMapping("/tarefas/cancelar")
	public void cancelar(@RequestBody @Valid CancelTasksCommand command) {
		// The map is built once and shared by every task in the command, so all of them get the
		// same reason, canceller and canceledDate.
		Map<String, Object> cancelamento = new HashMap<>();
		cancelamento.put("reason", command.getReason());
		cancelamento.put("canceledBy", AuthenticationUtils.getLogin());
		cancelamento.put("canceledDate", new Date());
		command.getTasks().forEach(id -> {
			// Variables are set before cancelTask; the test later reads reason and canceledBy back
			// under the canceled task's cancellation.
			taskRepository.setVariables(id, cancelamento);
			// Looks the task up again to hand cancelTask the Task itself. An unknown id throws
			// NoSuchElementException and stops the loop, and tasks earlier in the list stay
			// canceled.
			taskRepository.cancelTask(taskRepository.findById(id).get(), command.getReason());
		});
	}

	/**
	 * Conclui a análise, tarefa {@code analisar} do processo, com a transição escolhida.
	 */
	@Command(value = "analisar", description = "Analisar a informação", cancelable = true)
	@PostMapping("/tarefas/{id}/analisar")
	public void analisar(@PathVariable String id, @RequestParam String transicao) {
		// @Command registers this endpoint as the cancelable analisar command, which the test sees
		// in the task DTO; the caller picks the transition.
		workflow.completeTask(new TaskId(id), transicao);
	}

	private List<TaskDto> dtos(List<Task> tasks) {
		return tasks.stream().map(taskDtoAssembler::toDto).collect(Collectors.toList());
	}

}
