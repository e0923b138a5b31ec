/*
 * Builds the remote IServer proxy for PicoContainer, which resolves each parameter of provide from
 * its registered components and calls provide to supply an IServer.
 */
package br.jus.stf.estf.decisao;

import br.jus.stf.estf.decisao.config.DecisaoParameters;
import br.jus.stf.estf.decisao.inter.IServer;
import br.jus.stf.stfoffice.bootstrap.ArgumentosRequisicao;
import br.jus.stf.stfoffice.client.remoting.RemoteServiceProxyFactory;
import br.jus.stf.stfoffice.client.remoting.RemotingException;

import org.picocontainer.injectors.Provider;

public class IServerProvider implements Provider {

	public IServer provide(RemoteServiceProxyFactory factory,
			ArgumentosRequisicao argumentos, DecisaoParameters dparams) throws RemotingException {
		
		// The proxy targets the configured decisao service URL and carries the request's cookie.
		// It loads IServer through DecisaoService's class loader.
		return factory.createProxy(dparams.getDecisaoServiceUrl(), argumentos.getCookie(), IServer.class, DecisaoService.class.getClassLoader());
	}

}
