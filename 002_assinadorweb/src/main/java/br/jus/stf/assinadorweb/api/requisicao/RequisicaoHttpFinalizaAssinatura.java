/*
 * An HTTP request subtype with no fields of its own; the class alone identifies the request.
 */
package br.jus.stf.assinadorweb.api.requisicao;

public class RequisicaoHttpFinalizaAssinatura extends RequisicaoHttp {
	
	private static final long serialVersionUID = -479856589676092226L;
	
}
