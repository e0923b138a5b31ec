package br.jus.stf.estf.decisao.config;

import br.jus.stf.stfoffice.bootstrap.ArgumentosPlugin;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Parâmetros do plugin de decisão, tirados dos argumentos do plugin: o serviço de decisão fica
 * sob a URL base da aplicação web que gerou o JNLP.
 */
public class DecisaoParameters {

	/**
	 * Caminho do serviço Hessian de decisão, relativo à URL base (que termina em "/").
	 */
	public static final String CAMINHO_SERVICO_DECISAO = "remoting/decisaoService";

	private final URL decisaoServiceUrl;

	public DecisaoParameters(ArgumentosPlugin argumentosPlugin) throws MalformedURLException {
		this.decisaoServiceUrl = new URL(new URL(argumentosPlugin.getBaseUrl()), CAMINHO_SERVICO_DECISAO);
	}

	public URL getDecisaoServiceUrl() {
		return decisaoServiceUrl;
	}

}
