package br.jus.stf.estf.decisao.handlers;

import org.apache.commons.lang.StringUtils;

public enum AlinhamentoParagrafo {

	CENTRALIZADO ("center"),
	JUSTIFICADO ("justify"),
	ESQUERDA ("start"),
	DIREITA ("end");
	
	private final String chaveAlinhamento;
	
	private AlinhamentoParagrafo(String chaveAlinhamento){
		this.chaveAlinhamento = chaveAlinhamento;
	}
	
	public String getChaveAlinhamento() {
		return chaveAlinhamento;
	}

	/**
	 * StringUtils.equals is null-safe and case-sensitive; a null or unmatched key returns null, so
	 * callers must check.
	 */
	public static AlinhamentoParagrafo getAlinhamento(String chave) {
		
		for (AlinhamentoParagrafo alinhamento : values()) {
			if (StringUtils.equals(alinhamento.chaveAlinhamento, chave)) {
				return alinhamento;
			}
		}
		return null;
	}
}
