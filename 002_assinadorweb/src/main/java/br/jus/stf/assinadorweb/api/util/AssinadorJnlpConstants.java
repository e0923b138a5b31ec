/*
 * Named string constants, mostly parameter keys plus one argument separator and one fixed value.
 * Because they are interface fields, they are implicitly public, static and final, and code can
 * use them wherever the interface is visible.
 */
package br.jus.stf.assinadorweb.api.util;

public interface AssinadorJnlpConstants {
	
	/**
	 * A multi-character separator made of dashes and colons.
	 */
	static final String SEPARADOR_ARGUMENTO = "-::-";

	static final String JAR_PATH = "jarPath";
	
	static final String CLASSE_PRINCIPAL = "classePrincipal";
	
	static final String ARGUMENTOS = "argumentos";
	
	static final String URL_SERVLET = "urlServlet";
	
	static final String URI_SERVIDOR = "uriServidor";
	
	static final String COOKIE = "cookie";
	
	static final String PROVIDER = "provider";
	
	static final String DOCUMENTO = "documento";
	
	static final String FINALIZAR = "finalizar";
	
	static final String EXECUCAO_DE_TESTE = "execucaoDeTeste";
	
	/**
	 * The literal true, kept as a String rather than a boolean.
	 */
	static final String VALOR_FINALIZAR = "true";
	
	static final String PORTA_REVOGADOR = "portaRevogador";
	
	static final String PORTA_CARIMBO = "portaCarimbo";
	
	static final String SERVIDOR_CARIMBO = "servidorCarimbo";
	
	static final String NUMERO_THREADS_ASSINATURA = "numeroThreadsAssinatura";
	
}
