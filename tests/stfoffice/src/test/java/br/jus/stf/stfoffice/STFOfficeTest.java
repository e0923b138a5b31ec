package br.jus.stf.stfoffice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import br.jus.stf.stfoffice.bootstrap.STFOfficeContext;
import br.jus.stf.stfoffice.support.JavaWebStartInstanceManager;

import java.awt.Container;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipFile;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.picocontainer.MutablePicoContainer;

/**
 * STFOffice started as Java Web Start starts it: the bootstrap's main with a JNLP's arguments, the
 * office of stubs/office, the client and plugin jars and the documents of the stand-in decision
 * server. The SWT widgets and the office's classes live in the class loader the bootstrap made for the
 * client, so they are reached through reflection, on the client's UI thread.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class STFOfficeTest {

	private static final File ALVO = new File(System.getProperty("user.home")).getParentFile();
	private static final File DOCUMENTOS = new File(ALVO, "documentos");
	private static final File STFOFFICE = new File(System.getProperty("user.home"), ".stfoffice");
	private static final long ESPERA = TimeUnit.MINUTES.toMillis(2);

	private static String urlBase;
	private static String cookie;
	private static ClassLoader cliente;
	private static Object display;

	@BeforeAll
	static void iniciaServidorEBootstrap() throws Exception {
		assumeTrue(System.getenv("DISPLAY") != null, "sem display");
		// O servidor e o office terminam com esta JVM, também quando o STFOffice a encerra (System.exit);
		// à força, pois o oosplash do office não atende ao SIGTERM.
		Runtime.getRuntime().addShutdownHook(new Thread(() -> ProcessHandle.current().descendants().forEach(
				ProcessHandle::destroyForcibly)));
		for (String seqTexto : new String[] { "1", "2" }) {
			FileUtils.copyInputStreamToFile(STFOfficeTest.class.getResourceAsStream("/decisao.odt"),
					new File(DOCUMENTOS, seqTexto + ".odt"));
		}
		int porta;
		try (ServerSocket livre = new ServerSocket(0)) {
			porta = livre.getLocalPort();
		}
		new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Ddecisao.porta=" + porta, "-Ddecisao.documentos=" + DOCUMENTOS, "-Ddecisao.jars=" + new File(ALVO, "jars"),
				"-jar", System.getProperty("servidor.decisao")).redirectErrorStream(true)
				.redirectOutput(new File(ALVO, "servidor-decisao.log")).start();
		urlBase = "http://127.0.0.1:" + porta + "/decisao/";
		cookie = espera("a entrada no servidor", () -> entra());
		// Um jar antigo no cache não vale (o bootstrap nunca o renova), e arquivos velhos são apagados.
		FileUtils.deleteDirectory(new File(STFOFFICE, "lib"));
		File antigo = new File(STFOFFICE, "arquivosTemporarios/antigo.odt");
		FileUtils.touch(antigo);
		antigo.setLastModified(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(8));
		// Sem a dica do dia que o LibreOffice mostra sobre o documento (o BrOffice 3.3 não a tinha). A cópia
		// desfaz a configuração que o cliente aplica ao office uma vez (macros); sem as propriedades locais, ele a reaplica.
		new File(STFOFFICE, "stfoffice-local.properties").delete();
		FileUtils.copyInputStreamToFile(STFOfficeTest.class.getResourceAsStream("/registrymodifications.xcu"),
				new File(ALVO, "home/.config/libreoffice/4/user/registrymodifications.xcu"));
		Thread bootstrap = new Thread(() -> STFOfficeContext.main(argumentos("1")), "bootstrap");
		bootstrap.setDaemon(true);
		bootstrap.start();
	}

	@Test
	@Order(1)
	void abreODocumentoNumaAbaESalvaDeVoltaNoServidor() throws Exception {
		DocumentService documento = documentoCarregado("Decisão 1");
		assertTrue(new File(STFOFFICE, "lib/stfoffice-client.jar").isFile());
		assertTrue(new File(STFOFFICE, "lib/stfoffice-decisao.jar").isFile());
		assertFalse(new File(STFOFFICE, "arquivosTemporarios/antigo.odt").exists());
		espera("o menu", () -> ui(() -> chama(janela("Decisão 1"), "getMenuBar")));

		altera(documento, "Alterado pelo teste");
		ui(() -> {
			for (Object barra : widgets("ToolBar")) {
				for (Object item : (Object[]) chama(barra, "getItems")) {
					if ("Salvar".equals(chama(item, "getToolTipText"))) {
						chama(item, "notifyListeners", 13 /* SWT.Selection */, evento());
					}
				}
			}
			return null;
		});

		espera("o documento salvo no servidor", () -> textoNoServidor("1").contains("Alterado pelo teste") ? true : null);
		espera("a data do salvamento", () -> ui(() -> {
			for (Object rotulo : widgets("Label")) {
				if (((String) chama(rotulo, "getText")).startsWith("Salvo em: ")) {
					return true;
				}
			}
			return null;
		}));
	}

	@Test
	@Order(2)
	void palavraCopiadaEColadaPorCtrlShiftH() throws Exception {
		DocumentService documento = documentoCarregado("Decisão 1");
		altera(documento, " Atalho");
		Container bean = (Container) bean(documento);
		// O office de stubs/office às vezes deixa a janela do documento aberto sem mapear (o documento fica
		// cinza e as teclas não chegam a ele): ela é escondida e mostrada de novo antes do clique.
		Object janelaDoOffice = chama(chama(bean, "getFrame"), "getContainerWindow");
		chama(janelaDoOffice, "setVisible", false);
		chama(janelaDoOffice, "setVisible", true);
		Point centro = bean.getLocationOnScreen();
		Robot robo = new Robot();
		robo.setAutoDelay(100);
		robo.mouseMove(centro.x + bean.getWidth() / 2, centro.y + bean.getHeight() / 2);
		robo.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robo.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		// a última palavra selecionada e copiada (Ctrl+End, Ctrl+Shift+Esquerda, Ctrl+C), o cursor no fim (End)
		tecla(robo, KeyEvent.VK_END, KeyEvent.VK_CONTROL);
		tecla(robo, KeyEvent.VK_LEFT, KeyEvent.VK_CONTROL, KeyEvent.VK_SHIFT);
		tecla(robo, KeyEvent.VK_C, KeyEvent.VK_CONTROL);
		tecla(robo, KeyEvent.VK_END);
		tecla(robo, KeyEvent.VK_H, KeyEvent.VK_CONTROL, KeyEvent.VK_SHIFT);

		espera("a palavra colada", () -> texto(documento).split("Atalho", -1).length == 3 ? true : null);
	}

	@Test
	@Order(3)
	void segundaRequisicaoChegaPelaFilaAInstanciaEmExecucao() throws Exception {
		new JavaWebStartInstanceManager.InstanceManagerListener().newActivation(argumentos("2"));

		documentoCarregado("Decisão 2");
		assertEquals(2, ui(() -> widgets("CTabItem").size()));
	}

	@Test
	@Order(4)
	void fecharAbaAlteradaPerguntaENaoSalvandoFechaODocumento() throws Exception {
		DocumentService documento = documentoCarregado("Decisão 2");
		altera(documento, "Descartado pelo teste");
		Object janela = ui(() -> {
			Object aba = aba("Decisão 2");
			Field fechar = aba.getClass().getDeclaredField("closeRect");
			fechar.setAccessible(true);
			Object retangulo = fechar.get(aba);
			for (int tipo : new int[] { 3, 4 } /* SWT.MouseDown, SWT.MouseUp */) {
				Object clique = evento();
				define(clique, "x", campo(retangulo, "x") + campo(retangulo, "width") / 2);
				define(clique, "y", campo(retangulo, "y") + campo(retangulo, "height") / 2);
				define(clique, "button", 1);
				chama(chama(aba, "getParent"), "notifyListeners", tipo, clique);
			}
			return chama(janela("Decisão 2"), "getBounds");
		});

		// Enquanto a pergunta está aberta, a thread de UI não atende a syncExec: só o office é consultado.
		Thread.sleep(2000);
		assertTrue(documento.isModified(), "a aba alterada fecha sem perguntar");
		// A pergunta fica no centro da janela, com os botões Cancelar, Não e Sim: desce até o do meio
		// (clicando de outra JVM, enquanto esta espera o documento fechar).
		Process usuario = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("surefire.test.class.path"), Clique.class.getName(),
				String.valueOf(campo(janela, "x") + campo(janela, "width") / 2),
				String.valueOf(campo(janela, "y") + campo(janela, "height") / 2)).inheritIO().start();
		try {
			espera("o documento fechado", () -> {
				try {
					return documento.isModified() ? null : true;
				} catch (Exception fechado) {
					return true;
				}
			});
		} finally {
			usuario.destroy();
		}
		assertFalse(textoNoServidor("2").contains("Descartado pelo teste"));
		espera("a aba fechada", () -> ui(() -> aba("Decisão 2") == null ? true : null));
		assertEquals(1, ui(() -> widgets("CTabItem").size()));
	}

	@Test
	@Order(5)
	void requisicaoQueFalhaMostraOErroEAsSeguintesSaoAtendidas() throws Exception {
		new JavaWebStartInstanceManager.InstanceManagerListener().newActivation(argumentos("99"));

		JOptionPane erro = espera("o diálogo de erro", () -> {
			for (Window janela : Window.getWindows()) {
				if (janela.isShowing() && janela instanceof JDialog
						&& ((JDialog) janela).getContentPane().getComponent(0) instanceof JOptionPane) {
					return (JOptionPane) ((JDialog) janela).getContentPane().getComponent(0);
				}
			}
			return null;
		});
		assertEquals(JOptionPane.ERROR_MESSAGE, erro.getMessageType());
		SwingUtilities.invokeAndWait(() -> erro.setValue(JOptionPane.OK_OPTION)); // o OK do usuário
		new JavaWebStartInstanceManager.InstanceManagerListener().newActivation(argumentos("2"));
		documentoCarregado("Decisão 2");
	}

	private static void tecla(Robot robo, int tecla, int... modificadores) {
		for (int modificador : modificadores) {
			robo.keyPress(modificador);
		}
		robo.keyPress(tecla);
		robo.keyRelease(tecla);
		for (int modificador : modificadores) {
			robo.keyRelease(modificador);
		}
	}

	/** Clica de 8 em 8 pixels, de (x, y) para baixo, a cada meio segundo. */
	public static class Clique {

		public static void main(String[] args) throws Exception {
			Robot robo = new Robot();
			for (int passo = 0; passo < 20; passo++) {
				robo.mouseMove(Integer.parseInt(args[0]), Integer.parseInt(args[1]) + passo * 8);
				robo.mousePress(InputEvent.BUTTON1_DOWN_MASK);
				robo.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
				Thread.sleep(500);
			}
		}
	}

	private static String[] argumentos(String seqTexto) {
		return new String[] { "cookie-::-" + cookie + ";", "baseUrl-::-" + urlBase, "urlDownloadLib-::-" + urlBase + "jars/",
				"stfOfficeClientJar-::-stfoffice-client.jar", "pluginJar-::-stfoffice-decisao.jar",
				"uriRequisicao-::-stfoffice:decisao:acao:/abrirDocumento?nome=Decis%C3%A3o+" + seqTexto + "&seqTexto="
						+ seqTexto };
	}

	/** O cookie de sessão que a entrada no servidor cria (null enquanto o servidor não responde). */
	private static String entra() {
		try {
			HttpURLConnection conexao = (HttpURLConnection) new URL(urlBase + "login").openConnection();
			return conexao.getResponseCode() == 200 ? conexao.getHeaderField("Set-Cookie").split(";")[0] : null;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * O documento da aba depois de carregado: o bean chega ao serviço, a aba é selecionada e, logo
	 * depois, o carregamento dá o documento por não modificado.
	 */
	private static DocumentService documentoCarregado(String titulo) throws Exception {
		DocumentService documento = espera("o documento " + titulo, () -> {
			if (display == null) {
				for (Thread thread : Thread.getAllStackTraces().keySet()) {
					if (thread.getName().equals("swt-thread")) {
						cliente = thread.getContextClassLoader();
						display = cliente.loadClass("org.eclipse.swt.widgets.Display").getMethod("findDisplay",
								Thread.class).invoke(null, thread);
					}
				}
				return null;
			}
			Object aba = ui(() -> aba(titulo));
			DocumentService servico = aba == null || ui(() -> chama(chama(aba, "getParent"), "getSelection")) != aba ? null
					: ((MutablePicoContainer) ui(() -> chama(aba, "getData"))).getComponent(DocumentService.class);
			return servico != null && bean(servico) != null ? servico : null;
		});
		Thread.sleep(3000);
		return documento;
	}

	/** O OOoBean do serviço, ou null; pela classe do cliente, pois a do OOoBean só ela alcança. */
	private static Object bean(DocumentService servico) {
		try {
			Method getBean = servico.getClass().getDeclaredMethod("getBean");
			getBean.setAccessible(true);
			return getBean.invoke(servico);
		} catch (Exception e) {
			return null;
		}
	}

	/** Acrescenta o texto ao fim do documento, pela API do office (o documento fica modificado). */
	private static void altera(DocumentService servico, String texto) throws Exception {
		Class<?> textRange = cliente.loadClass("com.sun.star.text.XTextRange");
		Object fim = textRange.getMethod("getEnd").invoke(textoDoOffice(servico));
		textRange.getMethod("setString", String.class).invoke(fim, texto);
		assertTrue(servico.isModified());
	}

	private static String texto(DocumentService servico) throws Exception {
		return (String) cliente.loadClass("com.sun.star.text.XTextRange").getMethod("getString").invoke(
				textoDoOffice(servico));
	}

	/** O XText do documento do serviço. */
	private static Object textoDoOffice(DocumentService servico) throws Exception {
		Class<?> textDocument = cliente.loadClass("com.sun.star.text.XTextDocument");
		Object documento = cliente.loadClass("com.sun.star.uno.UnoRuntime").getMethod("queryInterface", Class.class,
				Object.class).invoke(null, textDocument, chama(bean(servico), "getDocument"));
		return textDocument.getMethod("getText").invoke(documento);
	}

	private static String textoNoServidor(String seqTexto) throws Exception {
		try (ZipFile odt = new ZipFile(new File(DOCUMENTOS, seqTexto + ".odt"));
				InputStream conteudo = odt.getInputStream(odt.getEntry("content.xml"))) {
			return new String(conteudo.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static Object aba(String titulo) throws Exception {
		for (Object aba : widgets("CTabItem")) {
			if (titulo.equals(chama(aba, "getText"))) {
				return aba;
			}
		}
		return null;
	}

	private static Object janela(String titulo) throws Exception {
		return chama(chama(aba(titulo), "getParent"), "getShell");
	}

	/** Os widgets da classe (nome simples) nas janelas do cliente; só na thread de UI. */
	private static List<Object> widgets(String classe) throws Exception {
		List<Object> achados = new ArrayList<>();
		List<Object> pendentes = new ArrayList<>(List.of((Object[]) chama(display, "getShells")));
		while (!pendentes.isEmpty()) {
			Object widget = pendentes.remove(0);
			if (widget.getClass().getSimpleName().equals(classe)) {
				achados.add(widget);
			}
			for (String filhos : new String[] { "getChildren", "getItems" }) {
				if (temMetodo(widget, filhos)) {
					pendentes.addAll(List.of((Object[]) chama(widget, filhos)));
				}
			}
		}
		return achados;
	}

	@SuppressWarnings("unchecked")
	private static <T> T ui(Callable<T> tarefa) throws Exception {
		Object[] resultado = new Object[1];
		Exception[] falha = new Exception[1];
		chama(display, "syncExec", (Runnable) () -> {
			try {
				resultado[0] = tarefa.call();
			} catch (Exception e) {
				falha[0] = e;
			}
		});
		if (falha[0] != null) {
			throw falha[0];
		}
		return (T) resultado[0];
	}

	private static <T> T espera(String oQue, Callable<T> condicao) throws Exception {
		long limite = System.currentTimeMillis() + ESPERA;
		while (System.currentTimeMillis() < limite) {
			T valor = condicao.call();
			if (valor != null) {
				return valor;
			}
			Thread.sleep(500);
		}
		throw new AssertionError("Esperou demais por " + oQue);
	}

	private static Object evento() throws Exception {
		return cliente.loadClass("org.eclipse.swt.widgets.Event").getConstructor().newInstance();
	}

	private static boolean temMetodo(Object alvo, String nome) {
		for (Method metodo : alvo.getClass().getMethods()) {
			if (metodo.getName().equals(nome) && metodo.getParameterCount() == 0) {
				return true;
			}
		}
		return false;
	}

	private static Object chama(Object alvo, String nome, Object... argumentos) throws Exception {
		for (Method metodo : alvo.getClass().getMethods()) {
			if (metodo.getName().equals(nome) && metodo.getParameterCount() == argumentos.length) {
				return metodo.invoke(alvo, argumentos);
			}
		}
		throw new NoSuchMethodException(nome);
	}

	private static int campo(Object alvo, String nome) throws Exception {
		return alvo.getClass().getField(nome).getInt(alvo);
	}

	private static void define(Object alvo, String nome, int valor) throws Exception {
		alvo.getClass().getField(nome).setInt(alvo, valor);
	}
}
