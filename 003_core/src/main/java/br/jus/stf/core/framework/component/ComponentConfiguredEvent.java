/*
 * Base for the events announcing that a component's configuration has been loaded; every instance
 * carries the same fixed message as its event source.
 */
package br.jus.stf.core.framework.component;

import org.springframework.context.ApplicationEvent;

/**
 * Indica que as configurações foram realizadas.
 * 
 *
 */
public abstract class ComponentConfiguredEvent extends ApplicationEvent {

	private static final long serialVersionUID = 1L;
	
	public ComponentConfiguredEvent() {
		super("Componente configurado!");
	}
	
}
