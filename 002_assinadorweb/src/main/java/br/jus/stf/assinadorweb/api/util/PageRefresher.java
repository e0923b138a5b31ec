package br.jus.stf.assinadorweb.api.util;

/**
 * Single-method interface, so a lambda or method reference can implement it.
 */
public interface PageRefresher {

	/**
	 * Interface para execução do refresh da página
	 */
	void executarRefreshPagina();
}
