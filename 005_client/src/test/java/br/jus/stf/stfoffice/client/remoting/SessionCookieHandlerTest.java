/*
 * Checks three things. SessionCookieHandler sends the session cookie only on the thread that set
 * it. SessionCookieInvocationHandler scopes a session to a single proxied call and rethrows the
 * target's own exception. A Hessian proxy aimed at a port with no listener fails with
 * RemotingException, and only after at least three seconds.
 */
package br.jus.stf.stfoffice.client.remoting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.Test;

class SessionCookieHandlerTest {

	private static final URI SERVIDOR = URI.create("http://127.0.0.1:8080/decisao/remoting/decisaoService");

	@Test
	void enviaOsCookiesDaSessaoDoThreadESoNele() throws Exception {
		SessionCookieHandler handler = new SessionCookieHandler();
		// The session string holds two cookies separated by a semicolon, and the next assertion
		// expects one Cookie header value for each.
		handler.setCurrentSession("JSESSIONID=abc;ROUTE=1");

		Map<String, List<String>> cabecalhos = handler.get(SERVIDOR, Collections.<String, List<String>>emptyMap());
		assertEquals(Arrays.asList("JSESSIONID=abc", "ROUTE=1"), cabecalhos.get("Cookie"));

		// another thread (the bootstrap downloading a jar, say) set no session: no cookie, no failure
		Map<String, List<String>> outroThread = CompletableFuture
				.supplyAsync(() -> {
					try {
						return handler.get(SERVIDOR, Collections.<String, List<String>>emptyMap());
					} catch (Exception e) {
						throw new IllegalStateException(e);
					}
				}).get();
		assertFalse(outroThread.containsKey("Cookie"));
	}

	interface Servico {
		String eco(String texto) throws IOException, RemotingException;
	}

	@Test
	void aSessaoValeSoNaChamadaEOErroDoServicoChegaComoFoiLancado() throws Exception {
		SessionCookieHandler handler = new SessionCookieHandler();
		List<Object> naChamada = new ArrayList<Object>();
		Servico alvo = texto -> {
			// Records the Cookie header seen while the proxied call runs, so the test can show the
			// session was set during the call.
			naChamada.add(handler.get(SERVIDOR, Collections.<String, List<String>>emptyMap()).get("Cookie"));
			// A checked IOException subtype shows the proxy rethrows the target's exception as it
			// is, not wrapped in InvocationTargetException or UndeclaredThrowableException.
			throw new FileNotFoundException(texto);
		};
		Servico servico = (Servico) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Servico.class },
				new SessionCookieInvocationHandler(alvo, handler, "JSESSIONID=abc"));

		assertThrows(FileNotFoundException.class, () -> servico.eco("12.odt"));
		// Exactly one entry with the session cookie, so the target ran once with the session set.
		assertEquals(Arrays.asList(Arrays.asList("JSESSIONID=abc")), naChamada);
		// later connections of the same thread, to any host, carry no cookie
		assertFalse(handler.get(URI.create("http://outro.example/"), Collections.<String, List<String>>emptyMap())
				.containsKey("Cookie"));
	}

	@Test
	void servidorForaDoArTentaTresVezesEAvisa() throws Exception {
		int porta;
		// Binding port 0 and closing the socket at once gives a free port, so the connection is
		// refused.
		try (ServerSocket livre = new ServerSocket(0)) {
			porta = livre.getLocalPort();
		}
		Servico servico = new HessianRemoteServiceProxyFactory(new SessionCookieHandler()).createProxy(
				new URL("http://127.0.0.1:" + porta + "/decisao/remoting/decisaoService"), "JSESSIONID=abc", Servico.class, null);
		long inicio = System.currentTimeMillis();
		assertThrows(RemotingException.class, () -> servico.eco("1"));
		// The elapsed time shows the failure is reported only after repeated, delayed attempts.
		assertTrue(System.currentTimeMillis() - inicio >= 3000);
	}
}
