/*
 * The client's root PicoContainer is filled with the plugin arguments, a caching Paranamer and a
 * proxy factory that returns the in-memory server. It also gets the dispatcher, a recording
 * StfOfficeService double and DecisaoService as the plugin. The plugin's action handlers are then
 * registered in that container. processa runs a stfoffice: URI through a real STFOfficeClientMain
 * that uses this container, while abaAberta builds the child container of an open tab for
 * dispatching actions. The state shared by a test is held in three places: the server map
 * documentos, the list proxiesCriados and the single call log chamadas. JUnit creates a new
 * instance for each test, so all three start empty.
 */
package br.jus.stf.estf.decisao;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.picocontainer.Characteristics.CACHE;

import br.jus.stf.estf.decisao.inter.IServer;
import br.jus.stf.stfoffice.DocumentService;
import br.jus.stf.stfoffice.DocumentService.StfOfficeDialogOption;
import br.jus.stf.stfoffice.PluginActionHandler;
import br.jus.stf.stfoffice.StfOfficePlugin;
import br.jus.stf.stfoffice.StfOfficeService;
import br.jus.stf.stfoffice.bootstrap.ArgumentosPlugin;
import br.jus.stf.stfoffice.bootstrap.ArgumentosRequisicao;
import br.jus.stf.stfoffice.bootstrap.exception.ErroProcessamentoRequisicaoException;
import br.jus.stf.stfoffice.client.PluginActionHandlerDispatcher;
import br.jus.stf.stfoffice.client.STFOfficeClientMain;
import br.jus.stf.stfoffice.client.remoting.RemoteServiceProxyFactory;
import br.jus.stf.stfoffice.client.util.OpenOfficeUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.picocontainer.DefaultPicoContainer;
import org.picocontainer.MutablePicoContainer;
import org.picocontainer.behaviors.OptInCaching;
import org.picocontainer.lifecycle.NullLifecycleStrategy;
import org.picocontainer.monitors.NullComponentMonitor;
import org.picocontainer.paranamer.CachingParanamer;
import org.picocontainer.paranamer.Paranamer;

/**
 * The plugin inside the client's root container, set up as STFOfficeClientMain does it, without the
 * window (the office and the UI are replaced by recording doubles). The build points user.home at its
 * target folder.
 */
class DecisaoServiceTest {

	/**
	 * This is the fixed value that salvarDocumento returns. The save test expects it to be passed
	 * on unchanged to atualizarDataAlteracao.
	 */
	private static final String DATA = "17/12/2026 10:00:00";

	/** The decision server, in memory. */
	private final Map<Long, byte[]> documentos = new HashMap<Long, byte[]>();
	/**
	 * Documents are kept by seqTexto, not by the id object. An unknown seqTexto throws
	 * FileNotFoundException, which the interface's IOException allows.
	 */
	private final IServer servidor = new IServer() {
		public byte[] recuperarDocumento(DocDecisaoId id) throws FileNotFoundException {
			if (!documentos.containsKey(id.getSeqTexto())) {
				throw new FileNotFoundException(id.toString());
			}
			return documentos.get(id.getSeqTexto());
		}

		public String salvarDocumento(DocDecisaoId id, byte[] conteudo) {
			documentos.put(id.getSeqTexto(), conteudo);
			return DATA;
		}
	};

	/**
	 * Each element is {url, session}, one for each proxy that the factory creates.
	 */
	private final List<Object[]> proxiesCriados = new ArrayList<Object[]>();
	/**
	 * Calls to every double go into this one list, in order. Indices such as get(1) or the last
	 * element depend on the order in which the plugin calls the doubles.
	 */
	private final List<Object[]> chamadas = new ArrayList<Object[]>();
	/**
	 * With OptInCaching, only components added with as(CACHE) give the same instance on each
	 * lookup. The plugin and the dispatcher are added that way.
	 */
	private final MutablePicoContainer raiz = new DefaultPicoContainer(new OptInCaching());
	private StfOfficePlugin plugin;

	/** Records each call as {method name, arguments...} and answers from the map. */
	private <T> T duble(Class<T> tipo, Map<String, Object> respostas) {
		// The handler answers respostas.get(name), which is null for any method missing from the
		// map. If a method returns a primitive, a proxy that returns null throws
		// NullPointerException, so the map must hold a value for each such method that gets
		// called.
		return tipo.cast(Proxy.newProxyInstance(tipo.getClassLoader(), new Class<?>[] { tipo }, (p, m, a) -> {
			List<Object> chamada = new ArrayList<Object>();
			chamada.add(m.getName());
			if (a != null) {
				chamada.addAll(Arrays.asList(a));
			}
			chamadas.add(chamada.toArray());
			return respostas.get(m.getName());
		}));
	}

	@BeforeEach
	void iniciaClienteComPlugin() {
		ArgumentosPlugin argumentosPlugin = new ArgumentosPlugin();
		argumentosPlugin.setBaseUrl("http://127.0.0.1:8080/decisao/");
		raiz.addComponent(ArgumentosPlugin.class, argumentosPlugin);
		raiz.as(CACHE).addComponent(Paranamer.class, new CachingParanamer());
		// This factory takes the place of the remote proxy. It records the URL and the session it
		// is given and always hands back the in-memory servidor.
		raiz.addComponent(RemoteServiceProxyFactory.class, new RemoteServiceProxyFactory() {
			public <T> T createProxy(URL url, String sessao, Class<T> classe, ClassLoader cl) {
				proxiesCriados.add(new Object[] { url, sessao });
				return classe.cast(servidor);
			}
		});
		raiz.as(CACHE).addComponent(PluginActionHandlerDispatcher.class);
		raiz.addComponent(StfOfficeService.class, duble(StfOfficeService.class, Map.of()));
		raiz.as(CACHE).addComponent(StfOfficePlugin.class, DecisaoService.class);
		plugin = raiz.getComponent(StfOfficePlugin.class);
		// A handler under the empty key becomes the default PluginActionHandler. Every other
		// handler is registered under "action:" followed by its key.
		for (Map.Entry<String, PluginActionHandler> e : plugin.getActionHandlerMap().entrySet()) {
			if (e.getKey().isEmpty()) {
				raiz.addComponent(PluginActionHandler.class, e.getValue());
			} else {
				raiz.addComponent("action:" + e.getKey(), e.getValue());
			}
		}
	}

	private void processa(String uri) throws Exception {
		STFOfficeClientMain cliente = new STFOfficeClientMain();
		// The private container field of the client is replaced with raiz, so processaRequisicao
		// resolves its components from the doubles set up above.
		Field container = STFOfficeClientMain.class.getDeclaredField("container");
		container.setAccessible(true);
		container.set(cliente, raiz);
		ArgumentosRequisicao requisicao = new ArgumentosRequisicao();
		// The test expects this cookie to reach createProxy unchanged as the session.
		requisicao.setCookie("JSESSIONID=abc;");
		requisicao.setUriRequisicao(uri);
		cliente.processaRequisicao(requisicao);
	}

	@Test
	void oUriDoDocumentoAbreODocumentoDoServidorNumaAba() throws Exception {
		// The smallest ODT zip is built here: a mimetype entry and a content.xml with an empty
		// document-content root.
		ByteArrayOutputStream odt = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(odt)) {
			zip.putNextEntry(new ZipEntry("mimetype"));
			zip.write("application/vnd.oasis.opendocument.text".getBytes(StandardCharsets.US_ASCII));
			zip.putNextEntry(new ZipEntry("content.xml"));
			zip.write("<office:document-content xmlns:office=\"urn:oasis:names:tc:opendocument:xmlns:office:1.0\"/>"
					.getBytes(StandardCharsets.UTF_8));
		}
		documentos.put(12L, odt.toByteArray());
		DocAbrirDecisaoId id = new DocAbrirDecisaoId();
		// The name contains ':', '&', '=' and accented letters. abreDocumento must still receive
		// it unchanged after it goes through toURI and back.
		id.setNome("Voto do relator: ação & embargos=1");
		id.setSeqTexto(12L);

		processa("stfoffice:" + id.toURI());

		// Exactly one proxy is created, at baseUrl followed by "remoting/decisaoService", with the
		// request's cookie as its session.
		assertEquals(1, proxiesCriados.size());
		assertEquals(new URL("http://127.0.0.1:8080/decisao/remoting/decisaoService"), proxiesCriados.get(0)[0]);
		assertEquals("JSESSIONID=abc;", proxiesCriados.get(0)[1]);
		// The only recorded call is abreDocumento on the StfOfficeService double. Its arguments
		// start at abre[1].
		assertEquals(1, chamadas.size());
		Object[] abre = chamadas.get(0);
		assertEquals("abreDocumento", abre[0]);
		assertEquals(id.getNome(), abre[1]);
		File arquivo = (File) abre[2];
		assertTrue(arquivo.getName().endsWith(".odt"));
		// the server's document, with the key bindings and macros that the toolbar's keys call
		try (ZipFile gravado = new ZipFile(arquivo)) {
			assertTrue(new String(gravado.getInputStream(gravado.getEntry("content.xml")).readAllBytes(),
					StandardCharsets.UTF_8).contains("document-content"));
			assertTrue(new String(gravado.getInputStream(gravado.getEntry(OpenOfficeUtil.PATH_ARQUIVO_ATALHO))
					.readAllBytes(), StandardCharsets.UTF_8).contains("Module1.Versalete"));
			assertTrue(new String(gravado.getInputStream(gravado.getEntry(OpenOfficeUtil.PATH_ARQUIVO_MACRO))
					.readAllBytes(), StandardCharsets.UTF_8).contains("Sub SemVersalete"));
		}
		// The tab's container must hold the same File object that was passed to abreDocumento, and
		// an id equal by toString to the requested one.
		MutablePicoContainer container = (MutablePicoContainer) abre[3];
		assertSame(arquivo, container.getComponent(File.class));
		assertEquals(id.toString(), container.getComponent(DocDecisaoId.class).toString());
		// (title, file, container, lock message, permission message, read-only, save-only, footer, date)
		assertArrayEquals(new Object[] { null, null, false, false, true, null }, Arrays.asList(abre).subList(4, 10).toArray());
	}

	@Test
	void umUriSemODocumentoNaoAbreNada() {
		// Without seqTexto the request fails, and no double is called.
		assertThrows(ErroProcessamentoRequisicaoException.class,
				() -> processa("stfoffice:decisao:acao:/abrirDocumento?nome=Voto"));
		assertTrue(chamadas.isEmpty());
	}

	/** The request container of an open tab, as the client leaves it. */
	private MutablePicoContainer abaAberta(DocumentService documentService) throws Exception {
		// The child container has raiz as its parent, so the dispatcher and the plugin resolve
		// from it. NullLifecycleStrategy keeps it from starting or stopping components.
		MutablePicoContainer container = new DefaultPicoContainer(new OptInCaching(), new NullLifecycleStrategy(), raiz,
				new NullComponentMonitor());
		ArgumentosRequisicao requisicao = new ArgumentosRequisicao();
		DocAbrirDecisaoId id = new DocAbrirDecisaoId();
		id.setNome("Voto");
		id.setSeqTexto(7L);
		requisicao.setUriRequisicao("stfoffice:" + id.toURI());
		container.addComponent(requisicao);
		// The plugin fills the request container first. The container itself, the id and the
		// DocumentService double are added afterwards.
		plugin.initRequestContainer(container);
		container.addComponent(MutablePicoContainer.class, container);
		container.addComponent(DocDecisaoId.class, id);
		container.addComponent(DocumentService.class, documentService);
		return container;
	}

	private File arquivoSalvo() throws Exception {
		// This file is what the DocumentService double returns from salvarDocumento. Its two bytes
		// {9, 8} are what the test expects to find on the server under key 7.
		File arquivo = File.createTempFile("decisao", ".odt");
		arquivo.deleteOnExit();
		Files.write(arquivo.toPath(), new byte[] { 9, 8 });
		return arquivo;
	}

	@Test
	void salvarEnviaOArquivoAoServidorEAtualizaAData() throws Exception {
		MutablePicoContainer aba = abaAberta(duble(DocumentService.class, Map.of("salvarDocumento", arquivoSalvo())));

		// The dispatch goes through the dispatcher in raiz with the tab's container. The handler
		// is chosen by the action name.
		raiz.getComponent(PluginActionHandlerDispatcher.class).dispatch("salvarDocumento", aba);

		assertArrayEquals(new byte[] { 9, 8 }, documentos.get(7L));
		// The second recorded call must carry DATA, the string returned by the server's
		// salvarDocumento.
		assertEquals("atualizarDataAlteracao", chamadas.get(1)[0]);
		assertEquals(DATA, chamadas.get(1)[1]);
	}

	@ParameterizedTest
	@CsvSource({ "false, , false, true", "true, CANCEL, false, false", "true, YES, true, true", "true, NO, false, true" })
	void fecharPerguntaSeODocumentoFoiAlterado(boolean modificado, StfOfficeDialogOption resposta, boolean salva,
			boolean fecha) throws Exception {
		// isModified is always put in the map. Each CSV row reads as (modified, answer, saved,
		// closed). For example, "true, CANCEL" expects neither a save nor a close, and "true, NO"
		// closes without saving.
		Map<String, Object> respostas = new HashMap<String, Object>();
		respostas.put("isModified", modificado);
		respostas.put("salvarDocumento", arquivoSalvo());
		// An empty CSV cell arrives as null. enviarDialogo then has no answer, as in the
		// unmodified case where no question is asked.
		if (resposta != null) {
			respostas.put("enviarDialogo", resposta);
		}
		MutablePicoContainer aba = abaAberta(duble(DocumentService.class, respostas));

		raiz.getComponent(PluginActionHandlerDispatcher.class).dispatch("fecharDocumento", aba);

		assertEquals(salva, documentos.containsKey(7L));
		// The tab is closed only if the last recorded call is fecharDocumento, and that call must
		// carry the request URI as a java.net.URI.
		Object[] ultima = chamadas.get(chamadas.size() - 1);
		assertEquals(fecha, "fecharDocumento".equals(ultima[0]));
		if (fecha) {
			assertEquals(new URI(aba.getComponent(ArgumentosRequisicao.class).getUriRequisicao()), ultima[1]);
		}
	}

}
