package br.jus.stf.assinadorweb.api.requisicao;

import java.io.Serializable;

import org.apache.commons.lang.StringUtils;

/**
 * Representa o documento físico a ser assinado, bem como o rodapé formatado a ser apresentado junto com o carimbo e a assinatura digital.
 * 
 * @param <T> tipo do documento a ser assinado.
 */
public class DocumentoPDF<T> implements Serializable {

	private static final long serialVersionUID = -3323963648409150716L;
	
	private String rodape;
	/**
	 * The document type is left to the caller; this class only calls its toString.
	 */
	private T documento;
	private String nome;
	
	/**
	 * Construtor padrão que deve receber os dados necessários para o processo de assinatura.
	 * @param rodape sequência de caracteres previamente formatada para ser inserida dentro do PDF a ser assinado.
	 * @param nome nome do arquivo que será salvo após a assinatura
	 * @param documento o documento PDF a ser assinado.
	 */
	public DocumentoPDF(String rodape, String nome, T documento) {
		
		// References are stored as given, with no null checks.
		this.rodape = rodape;
		this.documento = documento;
		this.nome = nome;
	}
	
	public String getRodape() {
		return rodape;
	}
	
	public void setRodape(String rodape) {
		this.rodape = rodape;
	}
	
	public T getDocumento() {
		return documento;
	}
	
	public void setDocumento(T documento) {
		this.documento = documento;
	}
	
	@Override
	public String toString() {
		// Strips all whitespace from the document's own text and throws NullPointerException when
		// documento is null.
		return StringUtils.deleteWhitespace(documento.toString());
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}	
}
