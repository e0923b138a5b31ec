/*
 * Response carrying a revocation list as raw bytes. The setter stores the result of
 * AssinadorIOUtils.cloneByteArray, and the getter returns that stored array directly.
 */
package br.jus.stf.assinadorweb.api.resposta;

import br.jus.stf.assinadorweb.api.util.AssinadorIOUtils;

public class RespostaHttpRecuperarListaRevogacao extends RespostaHttp {

	private static final long serialVersionUID = 7835812889985196224L;
	
	private byte [] listaCertificadosRevogados;

	public byte[] getListaCertificadosRevogados() {
		return listaCertificadosRevogados;
	}

	public void setListaCertificadosRevogados(byte[] listaCertificadosRevogados) {
		this.listaCertificadosRevogados = AssinadorIOUtils.cloneByteArray(listaCertificadosRevogados); 
	}
}
