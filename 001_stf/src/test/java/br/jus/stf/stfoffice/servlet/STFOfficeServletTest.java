/*
 * Runs the servlet in an embedded Jetty with the stubs/decisao web.xml and talks to it over raw
 * sockets, so each test sets the Host and Cookie headers exactly. A test that needs a session
 * first gets a cookie from an extra servlet. It then asks /stfoffice for a plugin URI and checks
 * for either an access-denied page or a JNLP whose arguments, jar, main class and icon are rebuilt
 * from the Host header and the context path. One server is started for the class and shared by all
 * tests.
 */
package br.jus.stf.stfoffice.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.velocity.app.Velocity;
import org.apache.velocity.runtime.RuntimeConstants;
import org.apache.velocity.runtime.log.NullLogChute;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * O STFOfficeServlet num Jetty, com o web.xml da aplicação web substituta (stubs/decisao).
 */
class STFOfficeServletTest {

	private static final String CONTEXTO = "/decisao";
	/**
	 * Spaces are already '+'; codifica turns that '+' into %2B, so the decoded uri parameter is
	 * this exact text, as the JNLP assertion expects.
	 */
	private static final String URI_DO_PLUGIN = "decisao:acao:/abrirDocumento?nome=Voto+do+relator&seqTexto=12";

	private static Server servidor;
	private static int porta;

	@BeforeAll
	static void iniciaServidor() throws Exception {
		// sem o velocity.log que o Velocity cria por padrão na pasta corrente
		Velocity.setProperty(RuntimeConstants.RUNTIME_LOG_LOGSYSTEM_CLASS, NullLogChute.class.getName());
		// Port 0 lets the system choose a free port; the actual port is read from the first
		// connector only after start.
		servidor = new Server(new InetSocketAddress("127.0.0.1", 0));
		WebAppContext aplicacao = new WebAppContext("../stubs/decisao/src/main/webapp", CONTEXTO);
		// Classes are looked up in the test's class path before the web application's own.
		aplicacao.setParentLoaderPriority(true);
		// os servlets próprios da aplicação substituta não estão no classpath deste módulo
		aplicacao.getServletHandler().setStartWithUnavailable(true);
		// Extra path that only creates a session, so tests can get a valid JSESSIONID cookie; its
		// response body is empty.
		aplicacao.addServlet(new ServletHolder(new HttpServlet() {
			private static final long serialVersionUID = 1L;

			@Override
			protected void doGet(HttpServletRequest req, HttpServletResponse resp) {
				req.getSession(true);
			}
		}), "/entrar-teste");
		servidor.setHandler(aplicacao);
		servidor.start();
		porta = ((ServerConnector) servidor.getConnectors()[0]).getLocalPort();
	}

	@AfterAll
	static void paraServidor() throws Exception {
		servidor.stop();
	}

	@Test
	void semSessaoEncaminhaParaAcessoNegado() throws Exception {
		String resposta = requisita("127.0.0.1:" + porta, "/stfoffice?uri=decisao:acao:/", null);

		assertTrue(resposta.startsWith("HTTP/1.1 200"), resposta);
		assertTrue(resposta.contains("Acesso negado"), resposta);
		assertFalse(resposta.contains("<jnlp"), resposta);
	}

	@Test
	void comSessaoDevolveJnlpComOsArgumentosEscapados() throws Exception {
		String servidorEPorta = "127.0.0.1:" + porta;
		String cookie = entra(servidorEPorta);

		String resposta = requisita(servidorEPorta, "/stfoffice?uri=" + codifica(URI_DO_PLUGIN), cookie);

		assertTrue(resposta.contains("\r\nContent-Type: application/x-java-jnlp-file"), resposta);
		Document jnlp = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(
				new ByteArrayInputStream(corpo(resposta).getBytes(StandardCharsets.UTF_8)));
		String urlBase = "http://" + servidorEPorta + CONTEXTO + "/";
		// Compared as an ordered list in document order: the cookie gains a trailing ';', the URI
		// gains the 'stfoffice:' prefix, and the lib and base URLs come from the Host header plus
		// the context.
		assertEquals(List.of(
				"urlDownloadLib-::-" + urlBase + "jars/",
				"cookie-::-" + cookie + ";",
				"baseUrl-::-" + urlBase,
				"uriRequisicao-::-stfoffice:" + URI_DO_PLUGIN,
				"pluginJar-::-stfoffice-decisao.jar",
				"stfOfficeClientJar-::-stfoffice-client.jar"), argumentos(jnlp));
		assertEquals(urlBase + "jars/stfoffice-bootstrap.jar", atributo(jnlp, "jar", "href"));
		assertEquals("br.jus.stf.stfoffice.bootstrap.STFOfficeContext", atributo(jnlp, "application-desc", "main-class"));
		assertEquals(urlBase + "images/stfoffice-splash.png", atributo(jnlp, "icon", "href"));
	}

	@Test
	void urlBaseNaoCortaNoNomeDoServidorQueComecaComOContexto() throws Exception {
		String servidorEPorta = "decisao.localhost:" + porta;

		String resposta = requisita(servidorEPorta, "/stfoffice?uri=decisao:acao:/", entra(servidorEPorta));

		assertTrue(resposta.contains("<argument>baseUrl-::-http://" + servidorEPorta + CONTEXTO + "/</argument>"),
				resposta);
	}

	/** Entra na aplicação e devolve o cookie da sessão criada. */
	private static String entra(String servidorEPorta) throws IOException {
		// Keeps the session id only up to the first ';' or carriage return, dropping the cookie
		// attributes.
		Matcher sessao = Pattern.compile("Set-Cookie: (JSESSIONID=[^;\r]+)")
				.matcher(requisita(servidorEPorta, "/entrar-teste", null));
		assertTrue(sessao.find());
		return sessao.group(1);
	}

	/** GET em HTTP/1.0 a 127.0.0.1, com o cabeçalho Host dado (a URL que o servlet reconstrói). */
	private static String requisita(String host, String caminho, String cookie) throws IOException {
		try (Socket socket = new Socket("127.0.0.1", porta)) {
			socket.getOutputStream().write(("GET " + CONTEXTO + caminho + " HTTP/1.0\r\nHost: " + host + "\r\n"
					+ (cookie == null ? "" : "Cookie: " + cookie + "\r\n") + "\r\n").getBytes(StandardCharsets.UTF_8));
			return new String(socket.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static String codifica(String valor) {
		return java.net.URLEncoder.encode(valor, StandardCharsets.UTF_8);
	}

	private static String corpo(String resposta) {
		// The body starts after the blank line (CRLF CRLF) that ends the headers, hence the +4.
		return resposta.substring(resposta.indexOf("\r\n\r\n") + 4);
	}

	private static List<String> argumentos(Document jnlp) {
		NodeList nos = jnlp.getElementsByTagName("argument");
		List<String> valores = new ArrayList<String>();
		for (int i = 0; i < nos.getLength(); i++) {
			valores.add(nos.item(i).getTextContent());
		}
		return valores;
	}

	private static String atributo(Document jnlp, String elemento, String nome) {
		// Uses the first element with that tag; if there is none, item(0) is null and getAttribute
		// throws.
		return ((org.w3c.dom.Element) jnlp.getElementsByTagName(elemento).item(0)).getAttribute(nome);
	}
}
