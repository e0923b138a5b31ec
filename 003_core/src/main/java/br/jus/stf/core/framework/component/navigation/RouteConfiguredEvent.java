/*
 * Event type for a configured route; adds nothing to ComponentConfiguredEvent.
 */
package br.jus.stf.core.framework.component.navigation;

import br.jus.stf.core.framework.component.ComponentConfiguredEvent;

public class RouteConfiguredEvent extends ComponentConfiguredEvent {
	private static final long serialVersionUID = 1L;
}
