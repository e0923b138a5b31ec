/*
 * Queries a servlet for revocation data, using the session cookie on each request. Each method
 * builds its request, sends it through ClientRequestSender and casts the reply to the matching
 * response type. Exceptions, including a failed cast, propagate unwrapped to the caller.
 */
package br.jus.stf.assinadorweb.client.crl;

import br.jus.stf.assinadorweb.api.crl.Revogador;
import br.jus.stf.assinadorweb.api.requisicao.RequisicaoHttpRecuperarListaRevogacao;
import br.jus.stf.assinadorweb.api.requisicao.RequisicaoHttpVerificarCRL;
import br.jus.stf.assinadorweb.api.resposta.RespostaHttpRecuperarListaRevogacao;
import br.jus.stf.assinadorweb.api.resposta.RespostaHttpVerificarCRL;
import br.jus.stf.assinadorweb.client.util.ClientRequestSender;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RevogadorCliente implements Revogador {
	
	private static final Logger log = LoggerFactory.getLogger(RevogadorCliente.class);
	
	private String urlServlet;
	
	private String cookie;
	
	public RevogadorCliente(String cookie, String urlServlet) {
		this.cookie = cookie;
		this.urlServlet = urlServlet;
	}
	
	@Override
	public byte[] recuperarListaCertificadosRevogados(List<String> servers) throws Exception {
		
		RequisicaoHttpRecuperarListaRevogacao req = new RequisicaoHttpRecuperarListaRevogacao();
		// The list of servers is forwarded unchanged; choosing among them is left to the servlet.
		req.setServers(servers);
		
		log.info("Enviando requisição para Servlet para recuperar CRL: servers=" + servers);
		
		ClientRequestSender sender = new ClientRequestSender(req, urlServlet, cookie);
		
		RespostaHttpRecuperarListaRevogacao resposta = (RespostaHttpRecuperarListaRevogacao) sender.sendRequest();
		
		byte[] lcr = resposta.getListaCertificadosRevogados();
		
		// A null list in the reply makes this length access throw before anything is returned.
		log.info("Lista de certificados revogados recuperada: " + lcr.length + " bytes");
		
		return lcr;
	} 
	
	@Override
	public boolean isVerificarCRL() throws Exception {
		
		RequisicaoHttpVerificarCRL req = new RequisicaoHttpVerificarCRL();
		
		log.info("Enviando requisição para Servlet para verificar CRL");
		
		ClientRequestSender sender = new ClientRequestSender(req, urlServlet, cookie);
		
		RespostaHttpVerificarCRL res = (RespostaHttpVerificarCRL) sender.sendRequest();
		
		// Asks the servlet whether revocation lists should be checked at all.
		boolean verificar = res.isVerificar();
		
		log.info("Verificar lista de certificados revogados? " + verificar);
		
		return verificar;
	}
}
