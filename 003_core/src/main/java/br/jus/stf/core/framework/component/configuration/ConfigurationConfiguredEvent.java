package br.jus.stf.core.framework.component.configuration;

import br.jus.stf.core.framework.component.ComponentConfiguredEvent;

/**
 * Indica que uma configuração do sistema foi realizada.
 * 
 *
 */
public class ConfigurationConfiguredEvent extends ComponentConfiguredEvent {

	/**
	 * Required because ApplicationEvent is Serializable; keep stable across compatible changes.
	 */
	private static final long serialVersionUID = 1L;
	
}
