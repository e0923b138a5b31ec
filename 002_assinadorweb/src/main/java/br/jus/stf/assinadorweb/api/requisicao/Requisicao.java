package br.jus.stf.assinadorweb.api.requisicao;

/**
 * Base das requisições trocadas entre a aplicação Web e o assinador.
 */
public class Requisicao implements AssinadorRequest {
	
	/**
	 * Root of the concrete requests; it adds no state beyond the serial version.
	 */
	private static final long serialVersionUID = -5548342639000629008L;
	
}
