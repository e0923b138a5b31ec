/*
 * Holds the Main-Class names read from the client and plugin jars and returns each as a ClassName,
 * so the container can instantiate that class by name.
 */
package br.jus.stf.stfoffice.bootstrap;

import org.picocontainer.classname.ClassName;

public class STFOfficeClientPluginClasses {
	private String classePrincipalClient;
	private String	classePrincipalPlugin;
	
	public STFOfficeClientPluginClasses(String classePrincipalClient, String classePrincipalPlugin) {
		this.classePrincipalClient = classePrincipalClient;
		this.classePrincipalPlugin = classePrincipalPlugin;
	}

	public ClassName getClassePrincipalClient() {
		return new ClassName(classePrincipalClient);
	}
	
	public ClassName getClassePrincipalPlugin() {
		return new ClassName(classePrincipalPlugin);
	}
}
