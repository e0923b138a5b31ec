package br.jus.stf.estf.decisao;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.picocontainer.Characteristics.CACHE;

import br.jus.stf.estf.decisao.inter.IServer;
import br.jus.stf.stfoffice.bootstrap.ArgumentosPlugin;
import br.jus.stf.stfoffice.bootstrap.ArgumentosRequisicao;
import br.jus.stf.stfoffice.client.remoting.HessianRemoteServiceProxyFactory;
import br.jus.stf.stfoffice.client.remoting.RemoteServiceProxyFactory;
import br.jus.stf.stfoffice.client.remoting.SessionCookieHandler;
import br.jus.stf.stubs.decisao.ServidorDecisao;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.picocontainer.DefaultPicoContainer;
import org.picocontainer.MutablePicoContainer;
import org.picocontainer.behaviors.OptInCaching;

/**
 * The plugin's IServer, as its request container gives it, against the stand-in decision server
 * (signed in through its sign-in stand-in).
 */
class IServerProviderTest {

	@TempDir
	static Path documentos;

	private static Server servidor;
	private static MutablePicoContainer cliente;
	private static String cookieDaSessao;

	@BeforeAll
	static void iniciaServidor() throws Exception {
		servidor = ServidorDecisao.criarServidor(0, documentos.toFile());
		servidor.start();
		// Signs in, and keeps the session cookie as the web application hands it to the JNLP.
		HttpURLConnection conexao = (HttpURLConnection) new URL(servidor.getURI() + "/login").openConnection();
		conexao.getResponseCode();
		cookieDaSessao = conexao.getHeaderField("Set-Cookie").split(";")[0] + ";";
		// The client's root container, as STFOfficeClientMain sets it up (the cookie handler is JVM-wide).
		cliente = new DefaultPicoContainer(new OptInCaching());
		cliente.as(CACHE).addComponent(SessionCookieHandler.class);
		cliente.getComponent(SessionCookieHandler.class).installCookieHandler();
		cliente.as(CACHE).addComponent(RemoteServiceProxyFactory.class, HessianRemoteServiceProxyFactory.class);
		ArgumentosPlugin argumentosPlugin = new ArgumentosPlugin();
		argumentosPlugin.setBaseUrl(servidor.getURI() + "/");
		cliente.addComponent(argumentosPlugin);
	}

	@AfterAll
	static void paraServidor() throws Exception {
		servidor.stop();
	}

	private static IServer server(String cookie) throws Exception {
		MutablePicoContainer requisicao = new DefaultPicoContainer(new OptInCaching(), cliente);
		ArgumentosRequisicao argumentos = new ArgumentosRequisicao();
		argumentos.setCookie(cookie);
		requisicao.addComponent(argumentos);
		new DecisaoService().initRequestContainer(requisicao);
		return requisicao.getComponent(IServer.class);
	}

	@Test
	void oProxyComOCookieDaSessaoGuardaELeODocumentoNoServidor() throws Exception {
		IServer server = server(cookieDaSessao);
		DocAbrirDecisaoId id = new DocAbrirDecisaoId();
		id.setNome("Voto");
		id.setSeqTexto(31L);

		String data = server.salvarDocumento(id, new byte[] { 4, 5, 6 });

		assertTrue(data.matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d"), data);
		assertArrayEquals(new byte[] { 4, 5, 6 }, Files.readAllBytes(documentos.resolve("31.odt")));
		assertArrayEquals(new byte[] { 4, 5, 6 }, server.recuperarDocumento(id));
	}

	@Test
	void semASessaoOServidorRecusa() throws Exception {
		IServer server = server("JSESSIONID=desconhecida;");
		DocAbrirDecisaoId id = new DocAbrirDecisaoId();
		id.setSeqTexto(32L);

		assertThrows(Exception.class, () -> server.salvarDocumento(id, new byte[] { 1 }));
		assertFalse(new File(documentos.toFile(), "32.odt").exists());
	}

}
