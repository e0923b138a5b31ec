package br.jus.stf.estf.decisao;

import static org.junit.jupiter.api.Assertions.fail;
import static org.junit.jupiter.api.Assumptions.assumeTrue;
import static org.picocontainer.Characteristics.CACHE;

import br.jus.stf.estf.decisao.inter.IServer;
import br.jus.stf.stfoffice.ActivityListener;
import br.jus.stf.stfoffice.DocumentService;
import br.jus.stf.stfoffice.PluginActionHandler;
import br.jus.stf.stfoffice.StfOfficePlugin;
import br.jus.stf.stfoffice.StfOfficeService;
import br.jus.stf.stfoffice.bootstrap.ArgumentosPlugin;
import br.jus.stf.stfoffice.bootstrap.ArgumentosRequisicao;
import br.jus.stf.stfoffice.bootstrap.startup.util.SwingUtils;
import br.jus.stf.stfoffice.client.DocumentInfo;
import br.jus.stf.stfoffice.client.PluginActionHandlerDispatcher;
import br.jus.stf.stfoffice.client.StfOfficeServiceImpl;
import br.jus.stf.stfoffice.client.remoting.RemoteServiceProxyFactory;
import br.jus.stf.stfoffice.client.ui.DocumentTabController;
import br.jus.stf.stfoffice.client.ui.ProgressDialog;
import br.jus.stf.stfoffice.client.ui.SWTLoop;
import br.jus.stf.stfoffice.client.ui.StfOfficeStandardToolBar;
import br.jus.stf.stfoffice.client.ui.StfOfficeUIController;
import br.jus.stf.stfoffice.client.ui.menu.MenuFactory;
import br.jus.stf.stfoffice.client.uno.BeanUnoWrapper;

import com.sun.star.beans.PropertyValue;
import com.sun.star.beans.XPropertySet;
import com.sun.star.comp.beans.OOoBean;
import com.sun.star.container.XEnumeration;
import com.sun.star.container.XEnumerationAccess;
import com.sun.star.frame.XComponentLoader;
import com.sun.star.frame.XStorable;
import com.sun.star.lang.XComponent;
import com.sun.star.text.XTextDocument;
import com.sun.star.text.XTextRange;
import com.sun.star.uno.UnoRuntime;
import com.sun.star.util.XCloseable;
import com.sun.star.view.XSelectionSupplier;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.picocontainer.DefaultPicoContainer;
import org.picocontainer.MutablePicoContainer;
import org.picocontainer.Parameter;
import org.picocontainer.behaviors.OptInCaching;
import org.picocontainer.lifecycle.NullLifecycleStrategy;
import org.picocontainer.monitors.NullComponentMonitor;
import org.picocontainer.paranamer.CachingParanamer;
import org.picocontainer.paranamer.Paranamer;

/**
 * The client with the decisao plugin on a LibreOffice of the tests' own: Debian's office on a free
 * port of 127.0.0.1 with a profile under target (the product's fixed port stays free for whoever
 * runs STFOffice), the client's window (SWTLoop, StfOfficeUIController) and a root container set up
 * as STFOfficeClientMain does. Each document opens in a tab built as StfOfficeUIController.addDocument
 * builds it; only the OOoBean comes from here instead of OOoBeanProvider, which connects to the fixed
 * port. One office serves every test of the JVM and ends with it; the tabs stay open until then
 * (closing a tab can abort Debian's office, see the README). Without a display or the office the
 * tests are skipped.
 */
final class EditorDeTeste {

	static final File SOFFICE = new File("/usr/lib/libreoffice/program/soffice");

	/** The decision server, in memory (seqTexto, the number of the file's name, and content). */
	static final Map<Long, byte[]> SERVIDOR = new HashMap<Long, byte[]>();

	private static String unoUrl;
	private static OOoBean conversor;
	private static MutablePicoContainer raiz;
	static StfOfficeUIController ui;
	private static int documentos;

	private EditorDeTeste() {
	}

	static synchronized String unoUrl() throws Exception {
		assumeTrue(System.getenv("DISPLAY") != null && SOFFICE.canExecute(), "sem display ou sem LibreOffice");
		if (unoUrl == null) {
			int porta;
			try (ServerSocket s = new ServerSocket(0)) {
				porta = s.getLocalPort();
			}
			File alvo = new File("target").getAbsoluteFile();
			final Process office = new ProcessBuilder(SOFFICE.getPath(), "--invisible", "--norestore", "--nologo",
					"--nodefault", "--nolockcheck", "-env:UserInstallation=file://" + alvo + "/lo-perfil",
					"--accept=socket,host=127.0.0.1,port=" + porta + ";urp;").redirectErrorStream(true)
					.redirectOutput(new File(alvo, "soffice.log")).start();
			Runtime.getRuntime().addShutdownHook(new Thread(() -> {
				office.descendants().forEach(ProcessHandle::destroy);
				office.destroyForcibly();
			}));
			long limite = System.currentTimeMillis() + 90000;
			while (true) {
				try (Socket s = new Socket("127.0.0.1", porta)) {
					break;
				} catch (IOException e) {
					if (System.currentTimeMillis() > limite) {
						throw e;
					}
					Thread.sleep(300);
				}
			}
			unoUrl = "uno:socket,host=127.0.0.1,port=" + porta + ";urp;StarOffice.ServiceManager";
		}
		return unoUrl;
	}

	static OOoBean novoBean() throws Exception {
		OOoBean bean = new OOoBean();
		bean.startOOoConnection(unoUrl());
		return bean;
	}

	static String url(File arquivo) {
		return "file://" + arquivo.getAbsolutePath();
	}

	static PropertyValue[] propriedades(Object... nomesEValores) {
		PropertyValue[] res = new PropertyValue[nomesEValores.length / 2];
		for (int i = 0; i < res.length; i++) {
			res[i] = new PropertyValue();
			res[i].Name = (String) nomesEValores[2 * i];
			res[i].Value = nomesEValores[2 * i + 1];
		}
		return res;
	}

	/**
	 * A new ODT under target/documentos from the test document decisao.fodt (STF- styles, a
	 * paragraph with direct formatting, a table), converted by the office.
	 */
	static synchronized File documento() throws Exception {
		if (conversor == null) {
			conversor = novoBean();
		}
		File fodt = new File(EditorDeTeste.class.getResource("/decisao.fodt").toURI());
		File odt = new File(new File("target/documentos").getAbsoluteFile(), ++documentos + ".odt");
		odt.getParentFile().mkdirs();
		XComponentLoader carregador = UnoRuntime.queryInterface(XComponentLoader.class, conversor.getOOoDesktop());
		XComponent doc = carregador.loadComponentFromURL(url(fodt), "_blank", 0, propriedades("Hidden", true));
		UnoRuntime.queryInterface(XStorable.class, doc).storeToURL(url(odt), propriedades("FilterName", "writer8"));
		UnoRuntime.queryInterface(XCloseable.class, doc).close(true);
		return odt;
	}

	/** The client's root container and window, once, after the bootstrap's Swing look and feel. */
	private static synchronized void iniciaCliente() {
		if (raiz != null) {
			return;
		}
		SwingUtils.inicializaLookAndFeel(); // as the bootstrap's start-up checks do before they start the client
		raiz = new DefaultPicoContainer(new OptInCaching());
		ArgumentosPlugin argumentosPlugin = new ArgumentosPlugin();
		argumentosPlugin.setBaseUrl("http://127.0.0.1:8080/decisao/");
		raiz.addComponent(ArgumentosPlugin.class, argumentosPlugin);
		raiz.as(CACHE).addComponent(Paranamer.class, new CachingParanamer());
		final IServer servidor = new IServer() {
			public byte[] recuperarDocumento(DocDecisaoId id) {
				return SERVIDOR.get(id.getSeqTexto());
			}

			public String salvarDocumento(DocDecisaoId id, byte[] conteudo) {
				SERVIDOR.put(id.getSeqTexto(), conteudo);
				return "17/12/2026 11:00:00";
			}
		};
		raiz.addComponent(RemoteServiceProxyFactory.class, new RemoteServiceProxyFactory() {
			public <T> T createProxy(URL url, String sessao, Class<T> classe, ClassLoader cl) {
				return classe.cast(servidor);
			}
		});
		raiz.as(CACHE).addComponent(ActivityListener.class, ProgressDialog.class);
		SWTLoop.initContainer(raiz);
		ui = raiz.getComponent(StfOfficeUIController.class);
		raiz.as(CACHE).addComponent(PluginActionHandlerDispatcher.class);
		raiz.as(CACHE).addComponent(StfOfficeService.class, StfOfficeServiceImpl.class);
		raiz.as(CACHE).addComponent(StfOfficePlugin.class, DecisaoService.class);
		StfOfficePlugin plugin = raiz.getComponent(StfOfficePlugin.class);
		for (Map.Entry<String, PluginActionHandler> e : plugin.getActionHandlerMap().entrySet()) {
			if (e.getKey().isEmpty()) {
				raiz.addComponent(PluginActionHandler.class, e.getValue());
			} else {
				raiz.addComponent("action:" + e.getKey(), e.getValue());
			}
		}
	}

	/** The client's component of the type, from the root container. */
	static <T> T componente(Class<T> tipo) {
		iniciaCliente();
		return raiz.getComponent(tipo);
	}

	/** Runs on the UI thread and hands back the result or the failure; fails if the UI loop is gone. */
	static <T> T naUI(final Callable<T> tarefa) throws Exception {
		FutureTask<T> futuro = new FutureTask<T>(tarefa);
		ui.getDisplay().asyncExec(futuro);
		try {
			return futuro.get(30, TimeUnit.SECONDS);
		} catch (ExecutionException e) {
			throw (Exception) e.getCause();
		}
	}

	/** Waits up to a minute for the condition. */
	static void espera(String oQue, Callable<Boolean> condicao) throws Exception {
		long limite = System.currentTimeMillis() + 60000;
		while (!Boolean.TRUE.equals(condicao.call())) {
			if (System.currentTimeMillis() > limite) {
				fail("esperando " + oQue);
			}
			Thread.sleep(100);
		}
	}

	/** A document open in a tab of the client. */
	static final class Aba {

		final File arquivo;
		final OOoBean bean;
		final MutablePicoContainer container;
		final DocumentTabController controlador;
		final List<String> requisicoes = new ArrayList<String>();

		Aba(File arquivo, OOoBean bean, MutablePicoContainer container, DocumentTabController controlador) {
			this.arquivo = arquivo;
			this.bean = bean;
			this.container = container;
			this.controlador = controlador;
		}

		DocumentService servico() {
			return controlador.getDocService();
		}

		BeanUnoWrapper uno() {
			return container.getComponent(StfOfficeStandardToolBar.class).getUnoWrapper();
		}

		XTextDocument texto() throws Exception {
			return UnoRuntime.queryInterface(XTextDocument.class, bean.getDocument());
		}

		/** The paragraphs and tables of the body, in order. */
		List<Object> paragrafos() throws Exception {
			List<Object> res = new ArrayList<Object>();
			XEnumeration e = UnoRuntime.queryInterface(XEnumerationAccess.class, texto().getText()).createEnumeration();
			while (e.hasMoreElements()) {
				res.add(e.nextElement());
			}
			return res;
		}

		XPropertySet propriedades(Object objeto) {
			return UnoRuntime.queryInterface(XPropertySet.class, objeto);
		}

		/** Selects the text range in the view, as the user would with the mouse. */
		void seleciona(XTextRange trecho) throws Exception {
			UnoRuntime.queryInterface(XSelectionSupplier.class, bean.getDocument().getCurrentController()).select(trecho);
		}

		/** Clicks the toolbar button with the tool tip, on the UI thread. */
		void clica(final String dica) throws Exception {
			naUI(() -> {
				ToolItem item = botao(dica);
				item.notifyListeners(SWT.Selection, new Event());
				return null;
			});
		}

		ToolItem botao(String dica) {
			ToolBar barra = barra(tabControl());
			for (ToolItem item : barra.getItems()) {
				if (dica.equals(item.getToolTipText())) {
					return item;
				}
			}
			throw new AssertionError("sem o botão " + dica);
		}

		private Composite tabControl() {
			for (org.eclipse.swt.custom.CTabItem item : ui.getTabFolder().getItems()) {
				if (item.getData() == container) {
					return (Composite) item.getControl();
				}
			}
			throw new AssertionError("sem a aba");
		}

		private static ToolBar barra(Control controle) {
			if (controle instanceof ToolBar) {
				return (ToolBar) controle;
			}
			if (controle instanceof Composite) {
				for (Control filho : ((Composite) controle).getChildren()) {
					ToolBar barra = barra(filho);
					if (barra != null) {
						return barra;
					}
				}
			}
			return null;
		}
	}

	/**
	 * Opens the file in a new tab, as StfOfficeServiceImpl.abreDocumento and
	 * StfOfficeUIController.addDocument do (plugin request container, DocumentInfo, MenuFactory,
	 * DocumentTabController, DocumentService), and waits until the load has set up the document
	 * (the dispatch interceptor refuses the configuration dialog from then on) and its menu is in
	 * the window.
	 */
	static Aba abre(File arquivo, boolean rodape) throws Exception {
		iniciaCliente();
		final OOoBean bean = novoBean();
		final MutablePicoContainer req = new DefaultPicoContainer(new OptInCaching(), new NullLifecycleStrategy(), raiz,
				new NullComponentMonitor());
		ArgumentosRequisicao argumentos = new ArgumentosRequisicao();
		argumentos.setUriRequisicao("stfoffice:decisao:acao:/abrirDocumento?seqTexto=" + arquivo.getName());
		req.as(CACHE).addComponent(ArgumentosRequisicao.class, argumentos);
		final StfOfficePlugin plugin = req.getComponent(StfOfficePlugin.class);
		plugin.initRequestContainer(req);
		req.addComponent(MutablePicoContainer.class, req);
		req.addComponent(File.class, arquivo);
		// as DocumentoHandler.abrirDocumento registers them: the id (for saving), the file (styles)
		DocAbrirDecisaoId id = new DocAbrirDecisaoId();
		id.setNome(arquivo.getName());
		id.setSeqTexto(Long.valueOf(arquivo.getName().replace(".odt", "")));
		req.addComponent(DocDecisaoId.class, id);
		final DocumentInfo info = new DocumentInfo(arquivo.getName(), arquivo, null, null, Boolean.FALSE, false, rodape,
				"17/12/2026 10:00:00");
		req.addComponent(info);
		final org.eclipse.swt.widgets.Menu menuAnterior = naUI(() -> ui.getShell().getMenuBar());
		final Aba aba = naUI(() -> {
			req.as(CACHE).addComponent(MenuFactory.class);
			DocumentTabController tab = new DocumentTabController(ui, info, plugin, req.getComponent(MenuFactory.class), req,
					bean, req.getComponent(PluginActionHandlerDispatcher.class));
			req.addComponent(DocumentTabController.class, tab);
			req.as(CACHE).addComponent(DocumentService.class, tab.getDocService(), new Parameter[0]);
			ui.checaNumeroDeTabs();
			tab.tabExposed();
			return new Aba(arquivo, bean, req, tab);
		});
		aba.servico().setRequests(aba.requisicoes);
		espera("o documento carregado", () -> aba.uno() != null
				&& aba.uno().getDispatch(aba.uno().parseURL(".uno:ConfigureDialog")) == null);
		espera("o menu da aba", () -> naUI(() -> ui.getShell().getMenuBar() != menuAnterior));
		return aba;
	}
}
