/*
 * Checked exception declared by URIBuilder.buildURI; the no-argument constructor leaves both
 * message and cause null.
 */
package br.jus.stf.estf.decisao.uri;

public class URIEncodingException extends Exception {

	private static final long serialVersionUID = 207639728299046416L;
	
	public URIEncodingException() {
		
	}
	
	public URIEncodingException(String mensagem) {
		super(mensagem);
	}
	
	public URIEncodingException(Throwable e) {
		super(e);
	}
	
	public URIEncodingException(String mensagem , Throwable e) {
		super(mensagem, e);
	}
	

}
