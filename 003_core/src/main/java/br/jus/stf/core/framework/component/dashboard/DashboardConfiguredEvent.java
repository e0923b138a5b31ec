package br.jus.stf.core.framework.component.dashboard;

import br.jus.stf.core.framework.component.ComponentConfiguredEvent;

/**
 * Indica que o painel informativo foi configurado.
 * 
 * 
 */
public class DashboardConfiguredEvent extends ComponentConfiguredEvent  {
	
	/**
	 * ApplicationEvent is Serializable, so a fixed serial version is declared.
	 */
	private static final long serialVersionUID = 1L;

}
