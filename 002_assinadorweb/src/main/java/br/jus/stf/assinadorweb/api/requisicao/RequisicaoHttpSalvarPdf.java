/*
 * An HTTP request that pairs a document string with a ResultadoAssinatura. Both are plain fields
 * set and read through accessors with no checks, so either one may be null.
 */
package br.jus.stf.assinadorweb.api.requisicao;

import br.jus.stf.assinadorweb.api.negocio.ResultadoAssinatura;

public class RequisicaoHttpSalvarPdf extends RequisicaoHttp {
	
	private static final long serialVersionUID = 8004915795282064026L;
	
	private String documento;
	
	/**
	 * Typed as the interface, so any ResultadoAssinatura fits. For the request to serialize, the
	 * object held here must itself be Serializable, as ResultadoAssinaturaImpl is.
	 */
	private ResultadoAssinatura resultadoAssinatura;

	/**
	 * @return the resultadoAssinatura
	 */
	public ResultadoAssinatura getResultadoAssinatura() {
		return resultadoAssinatura;
	}

	/**
	 * @param resultadoAssinatura the resultadoAssinatura to set
	 */
	public void setResultadoAssinatura(ResultadoAssinatura resultadoAssinatura) {
		this.resultadoAssinatura = resultadoAssinatura;
	}

	public String getDocumento() {
		return documento;
	}

	public void setDocumento(String documento) {
		this.documento = documento;
	}	
}
