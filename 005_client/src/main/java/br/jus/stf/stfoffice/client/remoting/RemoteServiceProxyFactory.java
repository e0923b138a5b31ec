package br.jus.stf.stfoffice.client.remoting;

import java.net.URL;

/**
 * Proxy factory para chamadas remotas a um serviço.
 */
public interface RemoteServiceProxyFactory {

	<T> T createProxy(URL serviceEndpoint, String javaSessionId, Class<T> serviceClass, ClassLoader classLoader) throws RemotingException;

}
