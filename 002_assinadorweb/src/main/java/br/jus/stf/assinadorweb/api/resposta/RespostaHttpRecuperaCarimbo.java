/*
 * Response carrying a Carimbo alongside the error state and deserialization helper inherited from
 * RespostaHttp.
 */
package br.jus.stf.assinadorweb.api.resposta;

import br.jus.stf.assinadorweb.api.carimbo.Carimbo;

public class RespostaHttpRecuperaCarimbo extends RespostaHttp {

	private static final long serialVersionUID = -7445838310314474310L;
	
	private Carimbo carimbo;

	public Carimbo getCarimbo() {
		return carimbo;
	}

	public void setCarimbo(Carimbo assinatura) {
		this.carimbo = assinatura;
	}
}
