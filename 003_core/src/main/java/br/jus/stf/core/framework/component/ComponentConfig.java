package br.jus.stf.core.framework.component;

/**
 * Configuração que deve ser esquematizada em classe ou arquivo de configuração.
 * 
 */
@FunctionalInterface
public interface ComponentConfig {

	/**
	 * Identifier of the configuration; ValidationErrorMappingEntry returns its validation code
	 * here.
	 */
	String getId();

}
