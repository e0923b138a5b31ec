package br.jus.stf.stfoffice.client.uno;

/**
 * Estilo de parágrafo do documento, lido por {@link StyleLoader}: o nome completo do estilo e o
 * texto mostrado no menu.
 */
public class Estilo {

	private String id;

	private String descricao;

	public Estilo(String id, String descricao) {
		this.id = id;
		this.descricao = descricao;
	}

	public String getId() {
		return id;
	}

	public String getDescricao() {
		return descricao;
	}

}
