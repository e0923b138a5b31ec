package br.jus.stf.stfoffice.client.remoting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.net.URI;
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
}
