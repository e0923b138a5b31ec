package br.jus.stf.exemplo;

import br.jus.stf.core.framework.workflow.infra.WorkflowAdapterSupport;

import org.springframework.stereotype.Component;

/**
 * Adaptador do workflow do processo {@code exemplo}, cujas informações são identificadas por número.
 */
@Component
public class ExemploWorkflowAdapter extends WorkflowAdapterSupport<Long, Situacao> {

	@Override
	public Situacao statusFromDescription(String status) {
		return Situacao.valueOf(status);
	}

	@Override
	public String businessKey(Long informationId) {
		return "exemplo:" + informationId;
	}

	@Override
	public String processKey() {
		return "exemplo";
	}

}
