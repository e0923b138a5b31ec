/*
 * Holds a registered command's identifier and whether it can be cancelled, both fixed at
 * construction; ComponentRegistry stores each configuration under getId().
 */
package br.jus.stf.core.framework.component.command;

import br.jus.stf.core.framework.component.ComponentConfig;

/**
 * Configuração de um {@link Command} registrado.
 * 
 */
public class CommandConfig implements ComponentConfig {

	private final String id;

	private final boolean cancelable;

	public CommandConfig(String id, boolean cancelable) {
		this.id = id;
		this.cancelable = cancelable;
	}

	@Override
	public String getId() {
		return id;
	}

	public boolean isCancelable() {
		return cancelable;
	}

}
