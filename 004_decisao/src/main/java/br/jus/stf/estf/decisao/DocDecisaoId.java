package br.jus.stf.estf.decisao;

import br.jus.stf.stfoffice.STFOfficeDocumentId;

import java.io.Serializable;
import java.net.URISyntaxException;

/**
 * Identificador de um documento de decisão no servidor: o nome do documento e a sequência do texto.
 * Trafega no URI da requisição e nas chamadas ao servidor.
 */
public abstract class DocDecisaoId implements STFOfficeDocumentId, Serializable {

	private static final long serialVersionUID = -5518734046360125927L;

	private String nome;

	private Long seqTexto;

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public Long getSeqTexto() {
		return seqTexto;
	}

	public void setSeqTexto(Long seqTexto) {
		this.seqTexto = seqTexto;
	}

	/**
	 * Monta o URI de requisição do STFOffice que trata este documento.
	 * 
	 * @return O URI, sem o prefixo "stfoffice:".
	 * @throws URISyntaxException Caso o URI não possa ser montado.
	 */
	public abstract String toURI() throws URISyntaxException;

}
