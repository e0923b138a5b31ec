/*
 * Holds the fields that every error mapping shares: an internal code, detail text and an HTTP
 * status. The id is left to subclasses, and an ObjectMapper fills these fields from JSON. httpCode
 * is an Integer, so it stays null when the JSON omits it.
 */
package br.jus.stf.core.framework.component.errorhandling;

import br.jus.stf.core.framework.component.ComponentConfig;

/**
 * Classe abstrata das configurações de erros que pode ser definida no processo de desenvolvimento. 
 * 
 *
 */
public abstract class AbstractErrorMappingEntry implements ComponentConfig {
	
	private String internalCode;
	private String moreDetails;
	private Integer httpCode;
		
	public String getInternalCode() {
		return internalCode;
	}
	
	public void setInternalCode(String internalCode) {
		this.internalCode = internalCode;
	}
	
	public String getMoreDetails() {
		return moreDetails;
	}
	
	public void setMoreDetails(String moreDetails) {
		this.moreDetails = moreDetails;
	}
	
	public Integer getHttpCode() {
		return httpCode;
	}
	
	public void setHttpCode(Integer httpCode) {
		this.httpCode = httpCode;
	}
	
}
