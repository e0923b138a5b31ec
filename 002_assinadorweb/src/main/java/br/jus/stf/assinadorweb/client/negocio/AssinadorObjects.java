package br.jus.stf.assinadorweb.client.negocio;

import br.jus.stf.assinadorweb.client.assinador.IAssinador;
import br.jus.stf.assinadorweb.client.exception.FalhaAoCriarAssinadorException;

import java.util.concurrent.ExecutorService;

/**
 * Classe de valor para encapsulamento dos objetos utilizados pelo serviço de assinatura.
 * 
 */
public class AssinadorObjects {

	// Assinador digital de documentos em formato PDF
	private final IAssinador assinador;
	
	// Gestor de threads para controle do processamento paralelo de assinatura dos documentos.
	private final ExecutorService executor;
	
	// URL do servlet para envio de requisições pelo Serviço de Assinatura
	private final String urlServlet;
	
	// Cookie de identificação do usuário
	private final String cookie;
	
	/**
	 * Set after construction, not through the constructor. When the signer could not be created,
	 * the builder leaves it null and stores the failure here, so callers should check this before
	 * using getAssinador().
	 */
	private FalhaAoCriarAssinadorException excecaoAoCriar;
	
	/**
	 * All four values are stored as given; no argument is checked for null here.
	 */
	public AssinadorObjects(IAssinador assinador, ExecutorService executor, String urlServlet, String cookie) {
		this.assinador = assinador;
		this.executor = executor;
		this.urlServlet = urlServlet;
		this.cookie = cookie;
	}

	public String getCookie() {
		return this.cookie;
	}

	public String getUrlServlet() {
		return this.urlServlet;
	}

	public ExecutorService getExecutor() {
		return this.executor;
	}

	public IAssinador getAssinador() {
		return this.assinador;
	}

	public FalhaAoCriarAssinadorException getExcecaoAoCriar() {
		return excecaoAoCriar;
	}

	public void setExcecaoAoCriar(FalhaAoCriarAssinadorException excecaoAoCriar) {
		this.excecaoAoCriar = excecaoAoCriar;
	}
	
}
