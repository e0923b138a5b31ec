/*
 * An HTTP request subtype with no fields of its own; its class alone identifies the request.
 */
package br.jus.stf.assinadorweb.api.requisicao;

public class RequisicaoHttpVerificarCRL extends RequisicaoHttp {
	
	private static final long serialVersionUID = -6681715513548414985L;

}
