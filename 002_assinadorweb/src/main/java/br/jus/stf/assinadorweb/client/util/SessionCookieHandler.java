package br.jus.stf.assinadorweb.client.util;

import java.net.CookieHandler;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Envia, em cada requisição ao servidor, o cookie da sessão web que iniciou o assinador.
 */
public class SessionCookieHandler extends CookieHandler {

	private final String cookies;

	/**
	 * @param cookies cabeçalho <tt>Cookie</tt> recebido nos argumentos do assinador; pode ser <code>null</code>.
	 */
	public SessionCookieHandler(String cookies) {
		this.cookies = cookies;
	}

	/**
	 * Passa a ser o tratador de cookies das conexões HTTP desta aplicação.
	 */
	public void install() {
		CookieHandler.setDefault(this);
	}

	@Override
	public Map<String, List<String>> get(URI uri, Map<String, List<String>> requestHeaders) {
		if (cookies == null) {
			return Collections.emptyMap();
		}
		return Collections.singletonMap("Cookie", Collections.singletonList(cookies));
	}

	@Override
	public void put(URI uri, Map<String, List<String>> responseHeaders) {
		// os cookies da sessão vêm apenas da página que iniciou o assinador
	}
}
