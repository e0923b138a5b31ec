/*
 * Mutable holder for the cookie and request URI that ArgumentosBuilder copies from bootstrap
 * arguments; unset values stay null.
 */
package br.jus.stf.stfoffice.bootstrap;

public class ArgumentosRequisicao {

	private String cookie;
	private String uriRequisicao;
	
	public void setCookie(String cookie) {
		this.cookie = cookie;	
	}
	
	public void setUriRequisicao(String uriRequisicao) {
		this.uriRequisicao = uriRequisicao;		
	}

	public String getCookie() {
		return cookie;
	}

	public String getUriRequisicao() {
		return uriRequisicao;
	}
}
