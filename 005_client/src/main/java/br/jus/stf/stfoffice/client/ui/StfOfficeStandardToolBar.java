package br.jus.stf.stfoffice.client.ui;

import br.jus.stf.stfoffice.client.uno.BeanUnoWrapper;

import org.eclipse.swt.widgets.Composite;
import org.picocontainer.MutablePicoContainer;

/**
 * Subclasses must implement init. The constructor ignores the container and sets nothing.
 * tabController, composite and unoWrapper stay null unless a subclass or setter assigns them.
 */
public abstract class StfOfficeStandardToolBar {

	protected BeanUnoWrapper unoWrapper;
	protected DocumentTabController tabController;
	protected Composite composite;
	
	/**
	 * Cria a barra de ferramentas.
	 * @param picoContainer
	 */
	public StfOfficeStandardToolBar(MutablePicoContainer picoContainer) {
	}

	/**
	 * Inicia a barra de ferramentas.
	 * @param tabController
	 * @param composite
	 * @param disabled
	 * @param disabledSalvar
	 */
	public abstract void init(DocumentTabController tabController, Composite composite, Boolean disabled, Boolean disabledSalvar);

	/**
	 * @return the unoWrapper
	 */
	public BeanUnoWrapper getUnoWrapper() {
		// Null until setUnoWrapper is called or a subclass assigns the field.
		return unoWrapper;
	}

	/**
	 * @param unoWrapper the unoWrapper to set
	 */
	public void setUnoWrapper(BeanUnoWrapper unoWrapper) {
		this.unoWrapper = unoWrapper;
	}

}
