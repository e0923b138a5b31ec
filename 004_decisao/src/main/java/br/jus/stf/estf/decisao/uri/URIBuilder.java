/*
 * Produces a URI and reports encoding failures as URIEncodingException.
 */
package br.jus.stf.estf.decisao.uri;

import java.net.URI;

public interface URIBuilder {
	public URI buildURI() throws URIEncodingException;
}
