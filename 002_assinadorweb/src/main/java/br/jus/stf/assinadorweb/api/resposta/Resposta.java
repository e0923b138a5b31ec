/*
 * Serializable base for responses. A response counts as successful exactly when no
 * RespostaException is stored, so subclasses add payload fields and report failure by setting the
 * error.
 */
package br.jus.stf.assinadorweb.api.resposta;

import br.jus.stf.assinadorweb.api.resposta.exception.RespostaException;

import java.io.Serializable;

public class Resposta implements Serializable {

	private RespostaException erroNaResposta;
	
	private static final long serialVersionUID = 4733704586659172775L;

	public RespostaException getErroNaResposta() {
		return erroNaResposta;
	}
	
	public void setErroNaResposta(RespostaException erroNaResposta) {
		this.erroNaResposta = erroNaResposta;
	}
	
	public boolean isSucesso(){
		return getErroNaResposta() == null;
	}
}
