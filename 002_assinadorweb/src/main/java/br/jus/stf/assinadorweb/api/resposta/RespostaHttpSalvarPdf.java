/*
 * Extends Resposta directly, so it holds only the success-or-error state.
 */
package br.jus.stf.assinadorweb.api.resposta;

public class RespostaHttpSalvarPdf extends Resposta {

	private static final long serialVersionUID = -6606928652264276862L;
	
}
