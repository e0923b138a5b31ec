/*
 * Carimbador implementation that stores a session cookie and servlet URL passed to its
 * constructor, in the same form as the other servlet clients.
 */
package br.jus.stf.assinadorweb.client.carimbo;

import br.jus.stf.assinadorweb.api.carimbo.Carimbador;
import br.jus.stf.assinadorweb.api.carimbo.Carimbo;
import br.jus.stf.assinadorweb.api.exception.CarimbadorException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CarimbadorSocketCliente implements Carimbador {	

	private static final long serialVersionUID = 1L;

	private String urlServlet;

	private String cookie;
	
	private static final Logger log = LoggerFactory.getLogger(CarimbadorSocketCliente.class);

	public CarimbadorSocketCliente(String cookie, String urlServlet) {
		this.cookie = cookie;
		this.urlServlet = urlServlet;
	}
	
	@Override
	public Carimbo carimbar(byte[] hash) throws CarimbadorException {
		
		return null;
	}
}
