/*
 * Checks how ParametrosAssinador turns the web page's "name-::-value" arguments into parameters,
 * including the list of documents to sign.
 */
package br.jus.stf.assinadorweb.cliente.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.jus.stf.assinadorweb.client.negocio.ItemAssinatura;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ParametrosAssinadorTest {

	@Test
	void leOsArgumentosDaPaginaWeb() {
		// The "documentoN" values are ids, and an argument keyed by an id holds its URL-encoded
		// description, with '+' decoded as a space. "30" has no such argument, so its description
		// is null. The cookie keeps its "; " intact.
		ParametrosAssinador parametros = ParametrosAssinador.criaInstanciaComArgumentos(new String[] {
				"cookie-::-JSESSIONID=abc; rota=1", "provider-::-pacote.Assinador", "urlServlet-::-http://127.0.0.1:8080/assinador",
				"execucaoDeTeste-::-true", "numeroThreadsAssinatura-::-3",
				"documento1-::-10", "10-::-Decis%C3%A3o+n%C2%BA+1%2F2024", "documento2-::-20", "20-::-Despacho", "documento3-::-30"});

		assertEquals("JSESSIONID=abc; rota=1", parametros.getCookie());
		assertEquals("pacote.Assinador", parametros.getProvider());
		assertEquals("http://127.0.0.1:8080/assinador", parametros.getUrlServlet());
		assertTrue(parametros.isExecucaoDeTeste());
		assertEquals(3, parametros.getNumeroThreadsAssinatura());
		// The documents are compared as a map, so their order does not matter.
		Map<String, String> documentos = new HashMap<>();
		for (ItemAssinatura item : parametros.getDocumentos()) {
			documentos.put(item.getId(), item.getDescricao());
		}
		Map<String, String> esperados = new HashMap<>();
		esperados.put("10", "Decisão nº 1/2024");
		esperados.put("20", "Despacho");
		esperados.put("30", null);
		assertEquals(esperados, documentos);
	}
}
