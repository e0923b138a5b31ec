package br.jus.stf.core.framework.component.command;

import br.jus.stf.core.framework.component.ComponentConfiguredEvent;

/**
 * Um evento que indica a configuração dos comandos.
 * 
 *
 */
public class CommandConfiguredEvent extends ComponentConfiguredEvent {
	
	/**
	 * ApplicationEvent is Serializable; change this only if the serialized form changes.
	 */
	private static final long serialVersionUID = 1L;
	
}
