/*
 * Mutable holder for the download URL, client jar, plugin jar and base URL that ArgumentosBuilder
 * reads from bootstrap arguments. Any property left unset stays null.
 */
package br.jus.stf.stfoffice.bootstrap;

public class ArgumentosPlugin {
	
	private String urlDownloadLib;
	private String stfOfficeClientJar;
	private String pluginJar;
	private String baseUrl;
	
	public String getUrlDownloadLib() {
		return urlDownloadLib;
	}
	
	public void setUrlDownloadLib(String urlDownloadLib) {
		this.urlDownloadLib = urlDownloadLib;
	}
	
	public String getStfOfficeClientJar() {
		return stfOfficeClientJar;
	}
	
	public void setStfOfficeClientJar(String stfOfficeClientJar) {
		this.stfOfficeClientJar = stfOfficeClientJar;
	}
	
	public String getPluginJar() {
		return pluginJar;
	}
	
	public void setPluginJar(String pluginJar) {
		this.pluginJar = pluginJar;
	}
	
	public String getBaseUrl() {
		return baseUrl;
	}
	
	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}
	
	/**
	 * For example, "a.jar" and "b.jar" give "a.jar;b.jar"; a null part appears as the text "null".
	 */
	public String getChaveClientPlugin(){		
		return getStfOfficeClientJar() + ";" + getPluginJar();
	}

}
