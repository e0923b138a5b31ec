/*
 * Checks how ArgumentosBuilder splits JNLP arguments of the form key-::-value into plugin
 * arguments and request arguments. It also checks the combined client and plugin jar key, and what
 * happens with missing, repeated or malformed entries.
 */
package br.jus.stf.stfoffice.bootstrap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class ArgumentosBuilderTest {

	@Test
	void separaOsArgumentosDoJnlpEntrePluginERequisicao() {
		ArgumentosBuilder builder = new ArgumentosBuilder(new String[] {
				"urlDownloadLib-::-http://127.0.0.1:8080/decisao/lib/",
				"stfOfficeClientJar-::-stfoffice-client.jar",
				"pluginJar-::-stfoffice-decisao.jar",
				"baseUrl-::-http://127.0.0.1:8080/decisao",
				"cookie-::-JSESSIONID=abc",
				"uriRequisicao-::-stfoffice:decisao:x:/abrirDocumento?nome=Voto&seqTexto=12" });

		ArgumentosPlugin plugin = builder.getArgumentosPlugin();
		assertEquals("http://127.0.0.1:8080/decisao/lib/", plugin.getUrlDownloadLib());
		assertEquals("http://127.0.0.1:8080/decisao", plugin.getBaseUrl());
		// The key joins the client jar and the plugin jar with ';', client first, whatever order
		// the arguments arrived in.
		assertEquals("stfoffice-client.jar;stfoffice-decisao.jar", plugin.getChaveClientPlugin());

		ArgumentosRequisicao requisicao = builder.getArgumentosRequisicao();
		assertEquals("JSESSIONID=abc", requisicao.getCookie());
		assertEquals("stfoffice:decisao:x:/abrirDocumento?nome=Voto&seqTexto=12", requisicao.getUriRequisicao());
	}

	@Test
	void chaveAusenteFicaNulaERepetidaFicaComOUltimoValor() {
		ArgumentosBuilder builder = new ArgumentosBuilder(new String[] {
				"pluginJar-::-a.jar", "pluginJar-::-b.jar" });

		assertNull(builder.getArgumentosRequisicao().getCookie());
		// With no stfOfficeClientJar entry, the missing value appears as the text 'null' before
		// the ';', and the second pluginJar replaced the first.
		assertEquals("null;b.jar", builder.getArgumentosPlugin().getChaveClientPlugin());
	}

	@Test
	void argumentoSemSeparadorEhRecusado() {
		// An entry without the separator fails inside the constructor with a plain array index
		// error.
		assertThrows(ArrayIndexOutOfBoundsException.class, () -> new ArgumentosBuilder(new String[] { "cookie" }));
	}
}
