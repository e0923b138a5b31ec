/*
 * Declares how revocation list bytes are fetched for a list of certificate strings, and whether
 * CRL checking is switched on.
 */
package br.jus.stf.assinadorweb.api.crl;

import java.util.List;

public interface Revogador {
	
	byte[] recuperarListaCertificadosRevogados(List<String> certificados) throws Exception;
	
	boolean isVerificarCRL() throws Exception;

}
