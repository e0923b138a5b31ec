/*
 * Event type for a configured query; adds no state or behavior to ComponentConfiguredEvent.
 */
package br.jus.stf.core.framework.component.query;

import br.jus.stf.core.framework.component.ComponentConfiguredEvent;

public class QueryConfiguredEvent extends ComponentConfiguredEvent {
	private static final long serialVersionUID = 1L;
}
