package br.jus.stf.assinadorweb.api.requisicao;

import java.util.List;

/**
 * Pede ao servidor a lista de certificados revogados publicada nos pontos de distribuição de um
 * certificado.
 */
public class RequisicaoHttpRecuperarListaRevogacao extends RequisicaoHttp {

	private static final long serialVersionUID = -2384150981645072214L;

	/**
	 * Endereços dos pontos de distribuição da LCR, como lidos do certificado.
	 */
	private List<String> servers;

	public List<String> getServers() {
		return servers;
	}

	public void setServers(List<String> servers) {
		this.servers = servers;
	}
}
