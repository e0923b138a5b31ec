package br.jus.stf.core.framework.component.dashboard;

import br.jus.stf.core.framework.component.ComponentConfiguredEvent;

/**
 * Indica que um {@link Dashlet} foi configurado.
 * 
 * 
 */
public class DashletConfiguredEvent extends ComponentConfiguredEvent  {
	
	/**
	 * Declared because ApplicationEvent is Serializable; keep unless serialized form changes.
	 */
	private static final long serialVersionUID = 1L;

}
