/*
 * Reports the deletion of a document model by its id alone, carrying no other model data; the
 * creator is set separately after construction.
 */
package br.jus.stf.core.shared.eventos;

import br.jus.stf.core.framework.domaindrivendesign.DomainEvent;

import org.apache.commons.lang3.builder.EqualsBuilder;

/***
 * Evento que informa que um modelo foi excluido
 */
public class ModeloExcluido implements DomainEvent<ModeloExcluido> {

	private static final long serialVersionUID = 1L;

	public static final String EVENT_KEY = "modelo.excluido";

	private Long modeloId;

	private String createdBy;
	

	ModeloExcluido() {
	}
	
	public ModeloExcluido(Long modeloId)
	{
		// Leaves createdBy null.
		this.modeloId = modeloId;	
	}

	
	public Long getModeloId() {
		return modeloId;
	}

	@Override
	public boolean sameEventAs(ModeloExcluido other) {
		// Matching ids, including two nulls, make the same event; a null other throws
		// NullPointerException.
		return new EqualsBuilder().append(getModeloId(), other.getModeloId()).isEquals();
	}

	@Override
	public String eventKey() {
		return EVENT_KEY;
	}

	@Override
	public void setCreatedBy(String user) {
		this.createdBy = user;
		
	}

	@Override
	public String getCreatedBy() {
		return this.createdBy;
	}
}
