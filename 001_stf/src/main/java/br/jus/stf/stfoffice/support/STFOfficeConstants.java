/*
 * Holds shared constants: file and image names, property and environment keys, a listening port,
 * the office connection string, and keys into the message bundle. isLibreOffice checks the
 * declared suite version against a pattern for release 3.3 and later 3.x releases.
 */
package br.jus.stf.stfoffice.support;

public class STFOfficeConstants {
	public static final String VERSAO_BROFFICE = "3.3";
	
	/**
	 * Matches strings that start with "3." followed by a digit from 3 to 9: "3.3" and "3.6.2"
	 * match, "3.2" does not, and neither does "3.10", whose first digit after the dot is 1.
	 */
	private static final String VERSOES_LIBREOFFICE_3 = "^(3\\.[3-9]).*$";
	
	public static final String PLUGIN_CONTAINER_KEY = "pluginContainer";
	public static final String MAIN_SWT_SHELL = "mainShell";
	public static final String IMG_TRAY_ICON = "tray-icon.png";
	public static final String IMG_TAB_BACKGROUND = "tabBackground.png";
	public static final String TRAY_ICON_ABOUT_HTMLFILE = "about.html";
	public static final String STFOFFICE_HOME_ENVKEY = "STFOFFICE_HOME";
	public static final String USERNAME_SYSPROPKEY = "user.name";
	public static final String OOOPIPENAME_DEFAULT_SUFFIX = "_Office";
	public static final String DEFAULT_PROPS_FILE = "stfoffice-defaults.properties";
	public static final String MESSAGE_BUNDLE_BASE_NAME = "stfoffice-messages";
	/**
	 * Passed after -accept= when the office process starts, so the suite listens on this local
	 * socket using the urp protocol; clients must use the same host and port.
	 */
	public static final String OOO_CONNECTION_STRING = "socket,host=127.0.0.1,port=16798;urp;StarOffice.ServiceManager";
	public static final int BOOTSTRAP_LISTEN_PORT = 19678;
	
	// Constantes que representam chaves de mensagens previstas no messages bundle do STFOffice
	public static final String MSG_SAIR = "msg.sair";
	public static final String MSG_FECHAR = "msg.fechar";
	public static final String MSG_TRAY_ICON_TOOLTIP = "msg.tray-icon-tooltip";
	public static final String MSG_TRAY_ICON_MENUITEM_SOBRE = "msg.tray-icon-menuitem-sobre";
	public static final String MSG_INFO_OOO_CONECTADO = "msg.info-ooo_conectado";
	public static final String MSG_INFO_INICIANDO_CONTEXTO_STFOFFICE = "msg.info-iniciando_contexto_stfoffice";
	public static final String MSG_WARN_CONTEXTO_STFOFFICE_JA_INICIADO = "msg.warn-contexto_stfoffice_ja_iniciado";
	public static final String MSG_ERROR_CANT_LOAD_DEFAULT_PROPS_FILE = "msg.error-cant_load_default_props_file";
	public static final String MSG_ERROR_NO_OFFICE_PROGRAM = "msg.error-no_office_program"; 
	public static final String MSG_ERROR_OOO_NAO_CONECTADO = "msg.error-ooo_nao_conectado";
	public static final String MSG_ERROR_CARREGARDIALOGOSOBRE = "msg.error-carregardialogosobre";
	public static final String MSG_ERROR_SETMAINCONTAINER = "msg.error-setMainContainer";
	public static final String MSG_ERROR_SETMAINCONTAINERFROMBOOTSTRAP = "msg.error-setMainContainerFromBootstrap";
	
	public static boolean isLibreOffice() {
		// String.matches requires the whole value to fit the pattern; with VERSAO_BROFFICE set to
		// "3.3", this returns true.
		return VERSAO_BROFFICE.matches(VERSOES_LIBREOFFICE_3);
	}
}
