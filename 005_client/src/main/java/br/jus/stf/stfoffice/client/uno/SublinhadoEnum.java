/*
 * A fixed table of 17 underline options, each pairing a Portuguese description with an integer
 * value. carregarTodosSublinhados copies the whole table into Sublinhado objects.
 */
package br.jus.stf.stfoffice.client.uno;

import java.util.LinkedList;
import java.util.List;

public enum SublinhadoEnum {

	SEM("Sem", 0),

	SIMPLES("Simples", 1),

	DUPLO("Duplo", 2),

	NEGRITO("Negrito", 12),

	PONTILHADO("Pontilhado", 3),

	PONTILHADO_NEGRITO("Pontilhado (negrito)", 13),

	TRACO("Traço", 5),

	TRACO_NEGRITO("Traço (negrito)", 14),

	TRACO_LONGO("Traço longo", 6),

	TRACO_LONGO_NEGRITO("Traço longo (negrito)", 15),

	PONTO_TRACO("Ponto traço", 7),

	PONTO_TRACO_NEGRITO("Ponto traço (negrito)", 16),

	PONTO_PONTO_TRACO("Ponto ponto traço", 8),

	PONTO_PONTO_TRACO_NEGRITO("Ponto ponto traço (negrito)", 17),

	ONDA("Onda", 10),

	ONDA_NEGRITO("Onda (negrito)", 18),

	/**
	 * The integer values are not in declaration order and skip some numbers, so the values cannot
	 * be derived from ordinal().
	 */
	ONDA_DUPLA("Onda Dupla", 11);

	private final String descricao;

	private final Integer valorComandoUnderine;

	SublinhadoEnum(String descricao, Integer valorComandoUnderine) {
		this.descricao = descricao;
		this.valorComandoUnderine = valorComandoUnderine;
	}

	/**
	 * Each call builds a new list of 17 new objects in declaration order, starting with SEM and
	 * its value 0. Callers may change the list or its items without touching the enum.
	 */
	public static List<Sublinhado> carregarTodosSublinhados() {
		List<Sublinhado> resultado = new LinkedList<Sublinhado>();

		for (SublinhadoEnum sublinhado : SublinhadoEnum.values()) {
			resultado.add(new Sublinhado(sublinhado.getDescricao(), sublinhado.valorComandoUnderine));
		}

		return resultado;
	}

	public String getDescricao() {
		return descricao;
	}

	/**
	 * The stored Integer is unboxed to int here.
	 */
	public int getValorComandoUnderine() {
		return valorComandoUnderine;
	}
}
