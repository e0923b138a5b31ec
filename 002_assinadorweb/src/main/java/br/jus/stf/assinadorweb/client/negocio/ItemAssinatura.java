package br.jus.stf.assinadorweb.client.negocio;

/**
 * Documento a ser assinado, como recebido nos argumentos do assinador.
 */
public class ItemAssinatura {

	/** Identificador do documento no servidor. */
	private String id;

	/** Descrição apresentada ao usuário. */
	private String descricao;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}
}
