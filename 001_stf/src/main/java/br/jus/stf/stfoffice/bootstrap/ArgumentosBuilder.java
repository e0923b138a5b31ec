/*
 * Turns bootstrap arguments written as key, separator, value into a map, then copies selected
 * entries into an ArgumentosPlugin and an ArgumentosRequisicao. All of this happens inside the
 * constructor, so the getters return filled objects right away. A key absent from the arguments
 * leaves its property null, and keys not read here are ignored.
 */
package br.jus.stf.stfoffice.bootstrap;

import java.util.HashMap;
import java.util.Map;

import br.jus.stf.stfoffice.STFOfficeJnlpConstants;

public class ArgumentosBuilder {
	
	private ArgumentosRequisicao argumentosRequisicao;
	private ArgumentosPlugin argumentosPlugin;
	
	public ArgumentosBuilder(String[] argumentos) {
		argumentosRequisicao = new ArgumentosRequisicao();
		argumentosPlugin = new ArgumentosPlugin();		
		Map<String, String> mapaDeValores = criaMapaDeValores(argumentos);
		preencheArgumentos(mapaDeValores);
	}
	
	/**
	 * Plugin values are copied before request values; neither step depends on the other.
	 */
	private void preencheArgumentos(Map<String, String> mapaDeValores) {		
		preencheArgumentosDoPlugin(mapaDeValores);
		preencheArgumentosDaRequisicao(mapaDeValores);
	}
	
	private void preencheArgumentosDaRequisicao(Map<String, String> mapaDeValores) {
		argumentosRequisicao.setCookie(mapaDeValores.get(STFOfficeJnlpConstants.ARGUMENTO_COOKIE));
		argumentosRequisicao.setUriRequisicao(mapaDeValores.get(STFOfficeJnlpConstants.ARGUMENTO_URI_REQUISICAO));
	}
	

	private void preencheArgumentosDoPlugin(Map<String, String> mapaDeValores) {		
		argumentosPlugin.setPluginJar(mapaDeValores.get(STFOfficeJnlpConstants.ARGUMENTO_PLUGIN_JAR));
		argumentosPlugin.setStfOfficeClientJar(mapaDeValores.get(STFOfficeJnlpConstants.ARGUMENTO_STFOFFICE_CLIENT_JAR));
		argumentosPlugin.setUrlDownloadLib(mapaDeValores.get(STFOfficeJnlpConstants.URL_DOWNLOAD_LIB));
		argumentosPlugin.setBaseUrl(mapaDeValores.get(STFOfficeJnlpConstants.ARGUMENTO_BASE_URL));
	}
	
	/**
	 * For example, "cookie-::-abc" becomes key "cookie" and value "abc". A repeated key keeps its
	 * last value. An entry with no separator, or with nothing after it, yields a single-element
	 * array, so reading index 1 throws ArrayIndexOutOfBoundsException.
	 */
	private Map<String, String> criaMapaDeValores(String[] args) {
		Map<String,String> mapaDeValores = new HashMap<String,String>();
		for (String argumento : args) {
			// split treats the separator as a regular expression; "-::-" has no special
			// characters, so it matches literally. Text after a second separator is dropped.
			String[] argumentoArray = argumento.split(STFOfficeJnlpConstants.SEPARADOR_ARGUMENTO);
			mapaDeValores.put(argumentoArray[0], argumentoArray[1]);
		}
		return mapaDeValores;
	}
	
	public ArgumentosRequisicao getArgumentosRequisicao() {
		return argumentosRequisicao;
	}
	
	public ArgumentosPlugin getArgumentosPlugin() {
		return argumentosPlugin;
	}
	

}
