package br.jus.stf.assinadorweb.api.requisicao;

/**
 * Pede ao servidor o PDF de um documento a ser assinado, com o seu rodapé.
 */
public class RequisicaoHttpRecuperaPdf extends RequisicaoHttp {

	private static final long serialVersionUID = 3196464536720128751L;

	/**
	 * Identificador do documento, como recebido nos argumentos do assinador.
	 */
	private String documento;

	public String getDocumento() {
		return documento;
	}

	public void setDocumento(String documento) {
		this.documento = documento;
	}
}
