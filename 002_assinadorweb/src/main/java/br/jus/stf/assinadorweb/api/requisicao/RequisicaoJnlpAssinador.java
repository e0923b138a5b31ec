package br.jus.stf.assinadorweb.api.requisicao;

import br.jus.stf.assinadorweb.api.util.PageRefresher;

import java.util.List;

/**
 * Invocação JNLP que pode ser requerida de uma ou mais aplicações Web-Assinador.
 * 
 * Permite que mais de um documento seja apresentado para assinatura através de uma mesma requisição.
 * 
 */
public abstract class RequisicaoJnlpAssinador<T> extends Requisicao {
	
	private static final long serialVersionUID = 8075329167869345718L;
	
	public static final String REQUISICAO_ASSINADOR = "requisicaoAssinador";
	
	/**
	 * new Object().toString() yields a class name plus a hash, so this key differs between JVM
	 * runs and is stable only within one class load.
	 */
	public static final String REQUISICAO_ASSINADOR_DOCUMENTOS = (new Object()).toString();
	
	/**
	 * A lista de documentos para assinatura.
	 */
	private List<DocumentoPDF<T>> documentos;
	
	/**
	 * Indica se a requisição é uma execução de teste.
	 */
	private boolean execucaoDeTeste;
	
	/**
	 * PageRefresher para controle da atualização da página ao término da assinatura.
	 */
	private PageRefresher pageRefresher;
	
	public boolean isExecucaoDeTeste() {
		
		return execucaoDeTeste;
	}

	
	public void setExecucaoDeTeste(boolean teste) {
		
		this.execucaoDeTeste = teste;
	}

	
	/**
	 * Returns the list itself without a copy; it is null until it is set.
	 */
	public List<DocumentoPDF<T>> getDocumentos() {
		
		return documentos;
	}

	
	public void setDocumentos(List<DocumentoPDF<T>> documentos) {
		
		this.documentos = documentos;
	}

	
	public PageRefresher getPageRefresher() {
		
		return pageRefresher;
	}

	
	public void setPageRefresher(PageRefresher pageRefresher) {
		
		this.pageRefresher = pageRefresher;
	}
	
}
