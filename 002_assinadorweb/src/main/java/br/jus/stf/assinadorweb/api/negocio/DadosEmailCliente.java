/*
 * Exposes the list of recipients and the message text for an email.
 */
package br.jus.stf.assinadorweb.api.negocio;

import java.util.List;

public interface DadosEmailCliente {
	
	public List<String> getDestinatarios();
	
	public String getMensagem();

}
