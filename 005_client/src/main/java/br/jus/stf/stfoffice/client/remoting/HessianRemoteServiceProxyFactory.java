package br.jus.stf.stfoffice.client.remoting;

import com.caucho.hessian.client.HessianProxyFactory;
import com.caucho.hessian.client.HessianRuntimeException;
import com.caucho.hessian.io.Deserializer;
import com.caucho.hessian.io.HessianProtocolException;
import com.caucho.hessian.io.SerializerFactory;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Proxy factory para chamadas remotas via Hessian a um serviço.
 */
public class HessianRemoteServiceProxyFactory implements
		RemoteServiceProxyFactory {

	private static final Log log = LogFactory.getLog(HessianRemoteServiceProxyFactory.class);

	private final SessionCookieHandler cookieHandler;

	/**
	 * A cached proxy is reused only when the service, session id, endpoint and class loader all
	 * match. Null fields compare equal to null.
	 */
	private static class CacheEntryKey {
		
		public final Class<?> serviceClass;
		public final String javaSessionId;
		public final String serviceEndpoint;
		public final ClassLoader classLoader;
		
		public CacheEntryKey(Class<?> serviceClass, String jsessionId, String serviceEndpoint, ClassLoader classLoader) {
			this.serviceClass = serviceClass;
			this.javaSessionId = jsessionId;
			this.serviceEndpoint = serviceEndpoint;
			this.classLoader = classLoader;
		}

		@Override
		public boolean equals(Object o) {
			CacheEntryKey k = (CacheEntryKey) o;
			return new EqualsBuilder().append(this.serviceClass, k.serviceClass).
					append(this.javaSessionId, k.javaSessionId).
					append(this.serviceEndpoint, k.serviceEndpoint).
					append(this.classLoader, k.classLoader).
					isEquals();
		}
		
		@Override
		public int hashCode() {
			return new HashCodeBuilder().append(this.serviceClass).
					append(this.javaSessionId).
					append(this.serviceEndpoint).
					append(this.classLoader).
					toHashCode();
		}

	}
	
	/**
	 * Makes up to 3 attempts. Each attempt takes the cached proxy or creates it while holding the
	 * cacheMap lock. When the thrown value is an IOException (or Hessian's wrapper of one), the
	 * entry is dropped so that the next attempt rebuilds it, and the thread waits 1 s. Any other
	 * throwable is rethrown at once.
	 */
	private class RetryInvocationHandler implements InvocationHandler {

		private final CacheEntryKey key;
		
		public RetryInvocationHandler(CacheEntryKey key) {
			this.key = key;
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] args)
				throws Throwable {
			Object p;
			for (int i = 0; i < 3; i++) {
				synchronized(cacheMap) {
					if (! cacheMap.containsKey(this.key)) {
						p = createProxy(this.key);
						cacheMap.put(this.key, p);
					} else {
						p = cacheMap.get(this.key);
					}
				}
				try {
					// The deserializer lookup reads a per-thread loader, so it is set on the
					// calling thread before each call.
					customSerializerFactory.setCurrentClassLoader(key.classLoader);
					return method.invoke(p, args);
				} catch (Throwable t) {
					// method.invoke wraps what the call threw in an InvocationTargetException, and
					// Hessian wraps a failed connection in a HessianRuntimeException.
					t = t instanceof InvocationTargetException ? t.getCause() : t;
					if (t instanceof IOException || t instanceof HessianRuntimeException && t.getCause() instanceof IOException) {
						log.warn("Erro em chamada de proxy hessian. key = " + key + ", method = " + method.getName(), t);
						synchronized (cacheMap) {
							cacheMap.remove(key);
						}
						Thread.sleep(1000L);
					} else {
						throw t;
					}
				}
			}
			throw new RemotingException("Could not reach service, key = " + key);
		}
	}
	
	/**
	 * Guarded by synchronizing on the map itself.
	 */
	private final Map<CacheEntryKey, Object> cacheMap = new HashMap<CacheEntryKey, Object>();
			
	/**
	 * Proxy factory para o Hessian fornecido pelo Caucho. Nesta classe configuramos o factory
	 * para incluir o cookie de sessão como cookie HTTP de modo a conservar a sessão.
	 */
	private final HessianProxyFactory factory;
	
	private final CustomSerializerFactory customSerializerFactory;
	
	/**
	 * During deserializer lookup, the thread context loader is swapped for the loader registered
	 * on this thread and then put back. The lookup throws if no loader was registered.
	 */
	private class CustomSerializerFactory extends SerializerFactory {
		
		private ThreadLocal<ClassLoader> currentClassLoader = new ThreadLocal<ClassLoader>();
		
		public void setCurrentClassLoader(ClassLoader currentClassLoader) {
			this.currentClassLoader.set(currentClassLoader);
		}
		
		public ClassLoader getCurrentClassLoader() {
			return this.currentClassLoader.get();
		}
		
		@Override
		public Deserializer getDeserializer(String type) throws HessianProtocolException {
			ClassLoader cl = Thread.currentThread().getContextClassLoader();
			
			ClassLoader ncl = getCurrentClassLoader();
			
			if (ncl == null) {
				throw new RuntimeException("Error: classloader should have been set first! I am on thread: " + Thread.currentThread());
			}
			
			System.out.println("setContextClassLoader: " + ncl);
			Thread.currentThread().setContextClassLoader(ncl);
			Deserializer res = super.getDeserializer(type);
			System.out.println("setContextClassLoader: " + cl);
			Thread.currentThread().setContextClassLoader(cl);
			return res;
		}
	}
	
	/**
	 * Construtor.
	 */
	public HessianRemoteServiceProxyFactory(SessionCookieHandler cookieHandler) {
		this.cookieHandler = cookieHandler;
		this.factory = new HessianProxyFactory();
		this.customSerializerFactory = new CustomSerializerFactory();
		this.factory.setSerializerFactory(this.customSerializerFactory);
		// Hessian 2 is used for both requests and replies.
		this.factory.setHessian2Request(true);
		this.factory.setHessian2Reply(true);
		this.factory.setDebug(true);
	}
	
	/**
	 * Cria o proxy Hessian para a chave, envolvido pelo proxy de cookie de sessão.
	 */
	public Object createProxy(CacheEntryKey key) throws MalformedURLException {
		
		// Registers the key's loader on this thread before the Hessian proxy is built.
		this.customSerializerFactory.setCurrentClassLoader(key.classLoader);
		
		/*
		 * Hessian proxy
		 */
		Object proxy = this.factory.create(key.serviceClass, key.serviceEndpoint, key.classLoader);

		
		/*
		 * Session cookie proxy
		 */
		proxy = Proxy.newProxyInstance(key.classLoader, 
				new Class[] { key.serviceClass }, 
				new SessionCookieInvocationHandler(proxy, this.cookieHandler, key.javaSessionId));

		return proxy;
	}
	
	/**
	 * Cria um proxy para o serviço com cookie de sessão e retry em caso de problemas de conexão.
	 */
	@Override
	public <T> T createProxy(
			URL serviceEndpoint, 
			String javaSessionId, 
			Class<T> serviceClass,
			ClassLoader classLoader) throws RemotingException {
		
		// A null loader falls back to the loader of the service interface.
		if (classLoader == null) {
			classLoader = serviceClass.getClassLoader();
		}

		CacheEntryKey k = new CacheEntryKey(serviceClass, javaSessionId, serviceEndpoint.toExternalForm(), classLoader);
		
		// No connection is made here. The Hessian proxy is created and cached on the first method
		// call.
		return serviceClass.cast(Proxy.newProxyInstance(classLoader, new Class[] { serviceClass }, new RetryInvocationHandler(k)));
	}
}
