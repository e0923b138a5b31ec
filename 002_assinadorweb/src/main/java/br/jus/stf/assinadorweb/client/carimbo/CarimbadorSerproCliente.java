/*
 * Gets a timestamp for a signed PDF by posting it to a servlet URL with the session cookie through
 * ClientRequestSender. The reply is cast to the timestamp response type and its Carimbo is
 * returned.
 */
package br.jus.stf.assinadorweb.client.carimbo;

import br.jus.stf.assinadorweb.api.carimbo.Carimbador;
import br.jus.stf.assinadorweb.api.carimbo.Carimbo;
import br.jus.stf.assinadorweb.api.exception.CarimbadorException;
import br.jus.stf.assinadorweb.api.requisicao.RequisicaoHttpRecuperaCarimbo;
import br.jus.stf.assinadorweb.api.resposta.RespostaHttpRecuperaCarimbo;
import br.jus.stf.assinadorweb.client.util.ClientRequestSender;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CarimbadorSerproCliente implements Carimbador {

	private static final long serialVersionUID = 8774264831230004797L;

	private String urlServlet;

	private String cookie;
	
	private static final Logger log = LoggerFactory.getLogger(CarimbadorSerproCliente.class);

	public CarimbadorSerproCliente(String cookie, String urlServlet) {
		this.cookie = cookie;
		this.urlServlet = urlServlet;
	}
	
	@Override
	public Carimbo carimbar(byte[] pdfAssinado) throws CarimbadorException {
				
		try {
			
			RequisicaoHttpRecuperaCarimbo req = new RequisicaoHttpRecuperaCarimbo();
			req.setPdfAssinado(pdfAssinado);
			
			ClientRequestSender sender = new ClientRequestSender(req, urlServlet, cookie);
			// A reply of another type throws ClassCastException here, which is caught below like
			// any other failure.
			RespostaHttpRecuperaCarimbo resposta = (RespostaHttpRecuperaCarimbo) sender.sendRequest();
			
			Carimbo carimbo = resposta.getCarimbo();
			
			log.info("[CarimbadorSerproCliente] Carimbo de tempo recuperado: " + carimbo.getPdfCarimbado().length + " bytes");
			
			return carimbo;
			
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw new CarimbadorException("[CarimbadorSerproCliente] Não foi possível aplicar o carimbo de tempo.", e);
		}
	}
}
