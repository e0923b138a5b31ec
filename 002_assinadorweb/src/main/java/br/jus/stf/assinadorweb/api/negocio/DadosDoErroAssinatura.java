/*
 * Exposes the log, the report and the certificate alias of a failed signing as text.
 */
package br.jus.stf.assinadorweb.api.negocio;

public interface DadosDoErroAssinatura {
	
	String getLog();
	
	String getRelatorio();
	
	String getAlias();

}
