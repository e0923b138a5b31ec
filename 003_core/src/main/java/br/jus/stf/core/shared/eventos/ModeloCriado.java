/*
 * Wraps a ModeloSalvo snapshot as the domain event for a created document model, with the creator
 * assigned later through setCreatedBy.
 */
package br.jus.stf.core.shared.eventos;

import br.jus.stf.core.framework.domaindrivendesign.DomainEvent;

import org.apache.commons.lang3.builder.EqualsBuilder;

/***
 * Evento que informa que um novo modelo de documento foi criado
 */
public class ModeloCriado implements DomainEvent<ModeloCriado> {

	private static final long serialVersionUID = 1L;

	public static final String EVENT_KEY = "modelo.criado";

	private ModeloSalvo modeloSalvo;
	
	private String createdBy;

	ModeloCriado() {
	}
	
	public ModeloCriado(ModeloSalvo modeloSalvo)
	{
		// createdBy stays null here until it is set.
		this.modeloSalvo = modeloSalvo;
	}

	public ModeloSalvo getModeloSalvo() {
		return modeloSalvo;
	}

	@Override
	public boolean sameEventAs(ModeloCriado other) {
		// Compares the wrapped models' ids only; a null modeloSalvo on either side, or a null
		// other, throws NullPointerException.
		return new EqualsBuilder().append(getModeloSalvo().getModeloId(), other.getModeloSalvo().getModeloId()).isEquals();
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
