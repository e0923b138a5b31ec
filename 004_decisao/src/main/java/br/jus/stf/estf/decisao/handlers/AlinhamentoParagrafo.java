package br.jus.stf.estf.decisao.handlers;

import org.apache.commons.lang.StringUtils;

/**
 * Tipos de alinhamentos que um parágrafo pode ter
 */
public enum AlinhamentoParagrafo {
	
	/**
	 * Each key is the alignment value OpenOffice.org accepts, and getAlinhamento matches it
	 * exactly, case included.
	 */
	CENTRALIZADO("center"),JUSTIFICADO("justify"),ESQUERDA("start"),DIREITA("end");
	
	private final String chaveAlinhamento;
	
	private AlinhamentoParagrafo(String chaveAlinhamento) {
		this.chaveAlinhamento = chaveAlinhamento;
	}
	
	public String getChaveAlinhamento() {
		return chaveAlinhamento;
	}
	
	/**
	 * Retorna o enum correspondente da chave de alinhamento passada
	 * @param chave chave do alinhamento que o OpenOffice.org aceita
	 * @return retorna o enum correspondente da chave do OpenOffice.org
	 */
	public static AlinhamentoParagrafo getAlinhamento(String chave){
		for(AlinhamentoParagrafo alinhamento : AlinhamentoParagrafo.values()){
			if(StringUtils.equals(alinhamento.chaveAlinhamento, chave)){
				return alinhamento;
			}
		}
		// Reached for an unknown key or null, since no key is null.
		return null;
	}
}
