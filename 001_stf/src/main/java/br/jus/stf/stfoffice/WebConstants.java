package br.jus.stf.stfoffice;

/**
 * By the descriptions below, PLUGIN_LOAD_RETRIES = 3 attempts spaced by PLUGIN_ERROR_DELAY = 60000
 * ms add up to about 180 s of waiting before giving up.
 */
public interface WebConstants {

	/**
	 * Indica o sub-caminho (dentro da aplicacao) em que estao armazenados os JARs.
	 */
	public static final String WEB_PATH_TO_JAR_DIR = "jars";
	/**
	 * Resolves to jars/stfoffice-bootstrap.jar. Changing WEB_PATH_TO_JAR_DIR moves both JAR paths.
	 */
	public static final String WEB_PATH_TO_BOOTSTRAP_JAR = WEB_PATH_TO_JAR_DIR + "/stfoffice-bootstrap.jar";
	public static final String WEB_PATH_TO_STFOFFICE_JAR = WEB_PATH_TO_JAR_DIR + "/stfoffice.jar";
	
	/**
	 * Indica o caminho (dentro da aplicacao) em que estão armazenados os logs e suas configuracoes.
	 */
	public static final String WEB_PATH_TO_LOGGING_DIR = "log";
	/**
	 * Resolves to log/log4j-config.xml.
	 */
	public static final String WEB_PATH_TO_LOGGING_CONFIG = WEB_PATH_TO_LOGGING_DIR + "/log4j-config.xml";
	public static final long LOGGING_DELAY = 1000;
	
	
	/**
	 * Indica o nome do JAR que contem o cliente STFOffice.
	 */
	public static final String WEB_STFOFFICE_JAR_NAME = "stfoffice-client";
	
	/**
	 * O registry a ser utilizado no RMI para o servidor.
	 */
	public static final int REGISTRY_PORT = 19607;
	
	/**
	 * Name the server is bound under in the RMI registry on REGISTRY_PORT.
	 */
	public static final String REGISTRY_BIND_NAME = "stfoffice";
	
	/**
	 * Scheme utilizado para carregar no OpenOffice um documento do STF. 
	 */
	public static final String STFOFFICE_URI_SCHEME = "stfoffice";
	
	/**
	 * Intervalo de tempo (em ms) utilizado para realizar chamadas de refresh no plugin, verificando
	 * se este ainda está disponível. 
	 */
	public static final long PLUGIN_REFRESH_DELAY = 30000;
	
	/**
	 * Tempo utilizado para realizar uma nova tentativa de recuperar a instância do servidor caso
	 * uma exceção tenha ocorrido durante o processo. 
	 */
	public static final long PLUGIN_ERROR_DELAY = 60000;
	
	/**
	 * Número de vezes que o servidor deve tentar recuperar uma instância do plugin de forma sucessiva
	 * antes de desistir.   
	 */
	public static final int PLUGIN_LOAD_RETRIES = 3;
	
	/**
	 * Porta onde o bootstrap é executado 
	 */
	public static final int BOOTSTRAP_LISTEN_PORT = 19678;
	
	/**
	 * Porta usada pelo OpenOffice 
	 */
	public static final int OPENOFFICE_PORT = 16798;
	
}
