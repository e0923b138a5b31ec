package br.jus.stf.core.framework.component.command;

/**
 * O destinatário de um {@link Command}.
 * 
 */
public interface CommandTarget {

	/**
	 * Indica se o comando se aplica a um ou a vários destinatários.
	 */
	enum Mode {
		One, Many
	}

}
