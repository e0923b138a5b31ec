/*
 * Response carrying a PDF as bytes, plus a name and a rodape string. The byte setter stores
 * whatever AssinadorIOUtils.cloneByteArray returns, while the getter returns the stored array
 * itself.
 */
package br.jus.stf.assinadorweb.api.resposta;

import br.jus.stf.assinadorweb.api.util.AssinadorIOUtils;

public class RespostaHttpRecuperaPdf extends RespostaHttp {

	private static final long serialVersionUID = -2060216631945685548L;
	
	private byte [] bytesPDF;
	private String rodape;
	private String nome;
	
	public String getNome() {
		return nome;
	}
	
	public void setNome(String nome) {
		this.nome = nome;
	}
	
	public byte[] getBytesPDF() {
		return bytesPDF;
	}
	
	public void setBytesPDF(byte[] bytesPDF) {
		this.bytesPDF = AssinadorIOUtils.cloneByteArray(bytesPDF);
	}

	public String getRodape() {
		return rodape;
	}

	public void setRodape(String rodape) {
		this.rodape = rodape;
	}
	
}
