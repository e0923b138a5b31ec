package br.jus.stf.core.framework.component.errorhandling;

import br.jus.stf.core.framework.component.ComponentConfiguredEvent;

/**
 * Indica que os erros das mensagens de exceção de um sistema foram configuradas.
 * 
 *
 */
public class ExceptionErrorConfiguredEvent extends ComponentConfiguredEvent {
	
	/**
	 * ApplicationEvent is Serializable; this version identifies the serialized form.
	 */
	private static final long serialVersionUID = 1L;

}
