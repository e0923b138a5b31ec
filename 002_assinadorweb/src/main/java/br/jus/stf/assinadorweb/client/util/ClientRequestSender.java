/*
 * Sends one serialized request to the servlet and returns the decoded reply, retrying through
 * RequestRetryHandler. Each attempt posts the request with the session cookie, deserializes the
 * bytes and throws the reply's own error when it reports failure, so that failures count as
 * attempts.
 */
package br.jus.stf.assinadorweb.client.util;

import br.jus.stf.assinadorweb.api.requisicao.Requisicao;
import br.jus.stf.assinadorweb.api.resposta.Resposta;
import br.jus.stf.assinadorweb.api.resposta.RespostaHttp;

public class ClientRequestSender {
	
	private final Requisicao requisicao;
	private final String urlServlet;
	private final String cookie;
	
	public ClientRequestSender(Requisicao requisicao, String urlServlet, String cookie){
		this.requisicao = requisicao;
		this.urlServlet = urlServlet;
		this.cookie = cookie;
	}

	public Resposta sendRequest() throws Exception{
		RequestRetryHandler<Resposta> retryHandler = new RequestRetryHandler<Resposta>(){

			@Override
			public void performAction() throws Exception {
				byte[] respBytes = null;
				respBytes = HTTPUtil.enviarRequisicao(urlServlet, requisicao,
						cookie);
				Resposta resposta = (Resposta) RespostaHttp.byteArrayToObject(respBytes);
				// A null reply sets no result, so sendRequest then returns null rather than
				// failing.
				if(resposta != null){
					if(!resposta.isSucesso()){
						throw resposta.getErroNaResposta();
					}else{
						this.setResultado(resposta);
					}
				}
			}
			
		};
		retryHandler.execute();
		return retryHandler.getResultado();
	}
}
