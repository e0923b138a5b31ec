/*
 * An HTTP request that carries a single signed-PDF byte array. The setter stores the given
 * reference and the getter returns that same reference, with no copy made.
 */
package br.jus.stf.assinadorweb.api.requisicao;

public class RequisicaoHttpRecuperaCarimbo extends RequisicaoHttp {
	
	private static final long serialVersionUID = 7440231142328203695L;
	
	private byte[] pdfAssinado;

	public byte[] getPdfAssinado() {
		
		return pdfAssinado;
	}

	public void setPdfAssinado(byte[] pdf) {
		
		this.pdfAssinado = pdf;
	}

}
