package br.jus.stf.stfoffice.client.remoting;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Invocation handler que define o contexto de conversação antes de cada chamada.
 */
public class SessionCookieInvocationHandler implements InvocationHandler {

	private static final Log log = LogFactory.getLog(SessionCookieInvocationHandler.class);
	
	private final String jsessionId;
	private final SessionCookieHandler handler;
	private final Object target;
	
	/**
	 * Construtor normal.
	 */
	public SessionCookieInvocationHandler(Object target, SessionCookieHandler handler, String jsessionId) {
		this.jsessionId = jsessionId;
		this.handler = handler;
		this.target = target;
	}

	/**
	 * Método de invocação do proxy.
	 */
	@Override
	public Object invoke(Object proxy, Method method, Object[] args)
			throws Throwable {
		// Sets the session on the calling thread so that the cookie handler, running on the same
		// thread, sends this id. The id is cleared when the call returns, so later connections of
		// the thread to other hosts carry no cookie.
		this.handler.setCurrentSession(this.jsessionId);
		try {
			return method.invoke(target, args);
		} catch (InvocationTargetException e) {
			// The caller gets what the remote call threw, not the reflection wrapper.
			throw e.getCause();
		} finally {
			this.handler.setCurrentSession(null);
		}
	}

}
