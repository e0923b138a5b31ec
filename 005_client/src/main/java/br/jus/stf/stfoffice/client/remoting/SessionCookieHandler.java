package br.jus.stf.stfoffice.client.remoting;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.URI;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Incluir cookie de sessão em requisições HTTP.
 */
public class SessionCookieHandler extends CookieHandler {

	private static final Log log = LogFactory.getLog(SessionCookieHandler.class);

	/**
	 * Per-thread, so threads that use different sessions never send each other's cookies.
	 */
	private final ThreadLocal<String> sessionId = new ThreadLocal<String>();

	public void installCookieHandler() {
		// Installs this handler as the JVM-wide default, so it applies to every URL connection.
		CookieHandler.setDefault(this);
	}

	/**
	 * Define o ID de sessão a ser usado nas requisições futuras deste thread.
	 */
	public void setCurrentSession(String sessionId) {
		this.sessionId.set(sessionId);
	}

	/**
	 * Obtém os cookies a serem enviados nesta requisição. 
	 */
	@Override
	public Map<String, List<String>> get(URI uri,
			Map<String, List<String>> requestHeaders) throws IOException {
		log.info("get: session id = " + this.sessionId);
		// A thread that set no session sends no cookie. The value is split on ';', so "A=1;B=2"
		// becomes ["A=1", "B=2"]. split always yields at least one element.
		String sessao = this.sessionId.get();
		if (sessao == null) {
			return Collections.emptyMap();
		}
		String[] sessionCookies = sessao.split(";");
		List<String> cookies = Arrays.asList(sessionCookies);
		// Works on a copy of the request headers. Any existing Cookie entry is replaced, and the
		// result is read-only.
		Map<String, List<String>> cookieMap = new HashMap<String, List<String>>(
				requestHeaders);
		if (cookies.size() > 0) {
			cookieMap.put("Cookie", cookies);
		}
		log.info("Cookies: " + cookieMap.keySet());
		return Collections.unmodifiableMap(cookieMap);
	}

	/**
	 * Lida com os cookies de uma resposta (não implementado).
	 */
	@Override
	public void put(URI uri, Map<String, List<String>> responseHeaders)
			throws IOException {
		// Não fazemos nada.
	}
}
