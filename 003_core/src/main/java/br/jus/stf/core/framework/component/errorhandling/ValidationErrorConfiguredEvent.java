package br.jus.stf.core.framework.component.errorhandling;

import br.jus.stf.core.framework.component.ComponentConfiguredEvent;

/**
 * Indica que os erros de validação do sistema foram configurados.
 * 
 *
 */
public class ValidationErrorConfiguredEvent extends ComponentConfiguredEvent {
	
	/**
	 * ApplicationEvent is Serializable, so a fixed serial version is declared here.
	 */
	private static final long serialVersionUID = 1L;

}
