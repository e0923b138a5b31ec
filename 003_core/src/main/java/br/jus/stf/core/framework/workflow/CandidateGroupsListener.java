/*
 * Adds candidate groups to Activiti tasks when they are created: it asks the identidades service
 * for the roles tied to the task definition key and uses each role's nome as a group name.
 */
package br.jus.stf.core.framework.workflow;

import br.jus.stf.core.framework.security.IdentidadesRestTemplate;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.activiti.engine.delegate.DelegateTask;
import org.activiti.engine.delegate.TaskListener;
import org.apache.commons.lang3.Validate;
import org.springframework.web.util.UriComponentsBuilder;

public class CandidateGroupsListener implements TaskListener {

	private static final long serialVersionUID = 1L;

	private IdentidadesRestTemplate restTemplate;

	private String serviceUrl;

	private String queryParamsTemplate;

	public CandidateGroupsListener(IdentidadesRestTemplate restTemplate, String serviceUrl, String queryParamsTemplate) {
		Validate.notNull(restTemplate);
		Validate.notEmpty(serviceUrl);
		Validate.notEmpty(queryParamsTemplate);

		this.restTemplate = restTemplate;
		this.serviceUrl = serviceUrl;
		this.queryParamsTemplate = queryParamsTemplate;
	}

	@Override
	public void notify(DelegateTask delegateTask) {
		if ("create".equals(delegateTask.getEventName())) {
			String task = delegateTask.getTaskDefinitionKey();

			delegateTask.addCandidateGroups(groupsFor(task));
		}
	}

	@SuppressWarnings("unchecked")
	private List<String> groupsFor(String task) throws IllegalStateException {
		try {
			// The task key is the only URI variable: a template tarefa={k} with the key revisar
			// expands to serviceUrl?tarefa=revisar.
			String url = UriComponentsBuilder.fromUriString(serviceUrl).query(queryParamsTemplate).buildAndExpand(task).toUriString();
			Map<String, String>[] dtos = restTemplate.getForObject(url, Map[].class);

			// An empty answer, like a null one or a failed call, ends in the catch below, so the
			// caller always gets the outer IllegalStateException, with this one as its cause.
			if (dtos.length == 0) {
				throw new IllegalStateException("Nenhum papel encontrado para a tarefa '" + task + "'");
			}

			// A role without a nome key yields a null group name.
			return Arrays.asList(dtos).stream().map(dto -> dto.get("nome")).collect(Collectors.toList());
		} catch (RuntimeException re) {
			throw new IllegalStateException("Erro ao recuperar papéis para a tarefa'" + task + "'", re);
		}
	}

}
