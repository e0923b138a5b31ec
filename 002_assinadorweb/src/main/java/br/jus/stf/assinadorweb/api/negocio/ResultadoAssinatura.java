/*
 * A read-only view of a signing outcome: signed PDF, signature bytes, stamped PDF, stamp time and
 * subject DN.
 */
package br.jus.stf.assinadorweb.api.negocio;

import java.util.Date;

public interface ResultadoAssinatura {
	
	byte[] getPdfAssinado();

	byte[] getAssinatura();
	
	byte[] getPdfCarimbado();
	
	Date getDataCarimboDeTempo();

	String getSubjectDN();
}
