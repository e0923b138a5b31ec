package br.jus.stf.assinadorweb.api.requisicao;

/**
 * Base para as requisições realizadas via HTTP
 */
public class RequisicaoHttp extends Requisicao {
	
	/**
	 * Adds no fields; it only groups the requests sent over HTTP.
	 */
	private static final long serialVersionUID = 8699563161729778071L;
	
}
