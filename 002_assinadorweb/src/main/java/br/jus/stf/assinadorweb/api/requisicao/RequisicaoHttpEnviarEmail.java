/*
 * Request carrying the recipients and message text for e-mailing the signature report, also
 * readable through DadosEmailCliente.
 */
package br.jus.stf.assinadorweb.api.requisicao;

import br.jus.stf.assinadorweb.api.negocio.DadosEmailCliente;

import java.util.List;

/**
 * Pede ao servidor o envio por e-mail do relatório de assinaturas.
 */
public class RequisicaoHttpEnviarEmail extends RequisicaoHttp implements DadosEmailCliente {

	private static final long serialVersionUID = -1290874517394806632L;

	/**
	 * Stored as given, without a copy, so later changes to the caller's list show through.
	 */
	private List<String> destinatarios;
	private String mensagem;

	public List<String> getDestinatarios() {
		return destinatarios;
	}

	public void setDestinatarios(List<String> destinatarios) {
		this.destinatarios = destinatarios;
	}

	public String getMensagem() {
		return mensagem;
	}

	public void setMensagem(String mensagem) {
		this.mensagem = mensagem;
	}
}
