/*
 * A mutable description and value pair, built by SublinhadoEnum.carregarTodosSublinhados from each
 * constant. Unlike the enum, its value is a nullable Integer.
 */
package br.jus.stf.stfoffice.client.uno;

public class Sublinhado {

	private String descricao;

	private Integer valorComandoUnderine;

	public Sublinhado(String descricao, Integer valorComandoUnderine) {
		this.descricao = descricao;
		this.valorComandoUnderine = valorComandoUnderine;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public Integer getValorComandoUnderine() {
		return valorComandoUnderine;
	}

	public void setValorComandoUnderine(Integer valorComandoUnderine) {
		this.valorComandoUnderine = valorComandoUnderine;
	}

}
