package br.jus.stf.stfoffice.client.ui;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

/**
 * Expressa um lisenter com relacao uma operacao a ser realizada sobre o documento de uma aba (Exemplo: PDF, EDITAR, SALVAR, ...).
 *
 */
public class PluginDispatchSelectionListener implements SelectionListener {
	
	private final static Log log = LogFactory.getLog(PluginDispatchSelectionListener.class);
	
	private final DocumentTabController controller;
	private final String action;
	
	/**
	 * Inicia um listener.
	 * @param controller
	 * @param action
	 */
	public PluginDispatchSelectionListener(DocumentTabController controller, String action) {
		// Asserts only check when assertions are enabled. Otherwise a null is stored and fails
		// later in widgetSelected.
		assert (controller != null);
		assert (action != null);
		this.controller = controller;
		this.action = action;
	}

	/**
	 * A default selection, such as double-click or Enter, runs the same action as a plain
	 * selection.
	 */
	@Override
	public void widgetDefaultSelected(SelectionEvent arg0) {
		widgetSelected(arg0);
	}

	@Override
	public void widgetSelected(SelectionEvent ev) {
		if (log.isTraceEnabled()) {
			log.trace("Disparando evento " + action);
		}
		// The action name goes to the controller with no event data; the second argument is always
		// null.
		controller.dispatchActionURI(action, null);
	}
}
