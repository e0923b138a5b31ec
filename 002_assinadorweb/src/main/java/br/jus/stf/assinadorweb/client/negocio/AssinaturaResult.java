package br.jus.stf.assinadorweb.client.negocio;

/**
 * Resultado final da assinatura de um documento, usado no relatório.
 */
public class AssinaturaResult extends ItemAssinatura {

	private StatusAssinatura status;
	private Exception erro;

	public StatusAssinatura getStatus() {
		return status;
	}

	public void setStatus(StatusAssinatura status) {
		this.status = status;
	}

	public Exception getErro() {
		return erro;
	}

	public void setErro(Exception erro) {
		this.erro = erro;
	}
}
