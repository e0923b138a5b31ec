package br.jus.stf.stfoffice;

/**
 * Contém algumas constantes utilizadas para a criação do JNLP.
 */
public interface STFOfficeJnlpConstants {
	
	/**
	 * Representa o separador entre os argumentos que devem ser passados para o bootstrap.
	 */
	public static final String SEPARADOR_ARGUMENTO = "-::-";
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	////////////// Constantes utilizadas para a configuração do plugin Bootstrap //////////////////
	///////////////////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Nome da chave do parâmetro "urlDownloadLib".
	 */
	public static final String URL_DOWNLOAD_LIB = "urlDownloadLib";
	
	/**
	 * Nome da chave do parâmetro "caminhoSplash".
	 */
	public static final String CAMINHO_SPLASH = "caminhoSplash";
	
	/**
	 * Nome da chave do parâmetro "jarPrincipal".
	 */
	public static final String JAR_PRINCIPAL = "jarPrincipal";

	/**
	 * Nome da chave do parâmetro "classePrincipal".
	 */
	public static final String CLASSE_PRINCIPAL = "classePrincipal";
	
	/**
	 * Nome da chave do parâmetro "dependencias".
	 */
	public static final String DEPENDENCIAS = "dependencias";
	
	/**
	 * Nome da chave do parâmetro "argumentos".
	 */
	public static final String ARGUMENTOS = "argumentos";
	
	/**
	 * Nome da chave do parâmetro "baseUrl".
	 */
	public static final String ARGUMENTO_BASE_URL = "baseUrl";

	/**
	 * Nome da chave do parâmetro "cookie".
	 */
	public static final String ARGUMENTO_COOKIE = "cookie";
	
	/**
	 * Nome da chave que define o URI do arquivo que vem na requisição.
	 */
	public static final String ARGUMENTO_URI_REQUISICAO = "uriRequisicao";
	
	/**
	 * Nome da chave do parâmetro "userId".
	 */
	public static final String ARGUMENTO_USER_ID = "userId";
	
	/**
	 * Nome da chave do parâmetro "stfOfficeClientJar".
	 */
	public static final String ARGUMENTO_STFOFFICE_CLIENT_JAR = "stfOfficeClientJar";
	
	/**
	 * Nome da chave do parâmetro "pluginJar".
	 */
	public static final String ARGUMENTO_PLUGIN_JAR = "pluginJar";
	
	/**
     * Nome da chave do parâmetro "stfOfficeBootstrapJar".
     */
    public static final String ARGUMENTO_STFOFFICE_BOOTSTRAP_JAR = "stfOfficeBootstrapJar";
	
}
