/*
 * Collects the Spring profile names as constants so code can refer to them without literal
 * strings; the NOT_ forms use Spring's negation syntax and match when that profile is inactive.
 */
package br.jus.stf.core.framework;

/**
 * Profiles existentes no produto.
 */
public class Profiles {
	
	public static final String PRODUCTION = "production";
	public static final String HOMOLOGATION = "homologation";
	public static final String DEVELOPMENT = "development";
	public static final String QA = "qa";
	public static final String TEST = "test";
	public static final String E2E = "e2e"; 
	public static final String CAS = "cas";
	public static final String NOT_TEST = "!test";
	public static final String NOT_E2E = "!e2e"; 
	
	private Profiles() {};
	
}
