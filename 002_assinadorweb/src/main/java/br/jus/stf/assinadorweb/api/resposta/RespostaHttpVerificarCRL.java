/*
 * Response with a single boolean, verificar, which stays false until the setter is called.
 */
package br.jus.stf.assinadorweb.api.resposta;

public class RespostaHttpVerificarCRL extends RespostaHttp {

	private static final long serialVersionUID = 4575099435038166449L;
	
	private boolean verificar;

	public boolean isVerificar() {
		return verificar;
	}

	public void setVerificar(boolean verificar) {
		this.verificar = verificar;
	}
	
}
