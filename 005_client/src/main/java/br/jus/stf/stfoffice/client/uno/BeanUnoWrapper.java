/*
 * Drives a document shown inside an embedded OOoBean, mostly by sending office command strings
 * through the frame's dispatch mechanism and partly by working on the document's UNO text objects
 * directly. The constructor resolves the dispatch helper, dispatch provider, window, URL
 * transformer and accelerator configuration once, and installs a context menu interceptor. Most
 * editing methods build a name-to-value map that converterMapaPropertyValue turns into a
 * PropertyValue array. That array goes through executeDispatch, which focuses the window and fires
 * the command without waiting. dispatchWaitResult instead blocks until the office reports the
 * command finished, and the word-level methods walk the current selection with word cursors.
 */
package br.jus.stf.stfoffice.client.uno;

import br.jus.stf.stfoffice.ActivityListener;
import br.jus.stf.stfoffice.client.util.FileUtil;

import com.sun.star.awt.FontUnderline;
import com.sun.star.awt.XMouseClickHandler;
import com.sun.star.awt.XUserInputInterception;
import com.sun.star.awt.XWindow;
import com.sun.star.beans.PropertyValue;
import com.sun.star.beans.PropertyVetoException;
import com.sun.star.beans.UnknownPropertyException;
import com.sun.star.beans.XPropertySet;
import com.sun.star.comp.beans.Controller;
import com.sun.star.comp.beans.NoConnectionException;
import com.sun.star.comp.beans.NoDocumentException;
import com.sun.star.comp.beans.OOoBean;
import com.sun.star.container.NoSuchElementException;
import com.sun.star.container.XIndexAccess;
import com.sun.star.container.XIndexContainer;
import com.sun.star.frame.DispatchResultEvent;
import com.sun.star.frame.XDispatch;
import com.sun.star.frame.XDispatchHelper;
import com.sun.star.frame.XDispatchProvider;
import com.sun.star.frame.XDispatchResultListener;
import com.sun.star.frame.XFrame;
import com.sun.star.frame.XLayoutManager;
import com.sun.star.frame.XNotifyingDispatch;
import com.sun.star.lang.EventObject;
import com.sun.star.lang.WrappedTargetException;
import com.sun.star.lang.XEventListener;
import com.sun.star.lang.XMultiServiceFactory;
import com.sun.star.lang.XServiceInfo;
import com.sun.star.style.CaseMap;
import com.sun.star.text.XPageCursor;
import com.sun.star.text.XText;
import com.sun.star.text.XTextContent;
import com.sun.star.text.XTextCursor;
import com.sun.star.text.XTextRange;
import com.sun.star.text.XTextRangeCompare;
import com.sun.star.text.XTextSection;
import com.sun.star.text.XTextSectionsSupplier;
import com.sun.star.text.XTextViewCursor;
import com.sun.star.text.XTextViewCursorSupplier;
import com.sun.star.text.XWordCursor;
import com.sun.star.ui.ContextMenuExecuteEvent;
import com.sun.star.ui.ContextMenuInterceptorAction;
import com.sun.star.ui.XAcceleratorConfiguration;
import com.sun.star.ui.XContextMenuInterception;
import com.sun.star.ui.XContextMenuInterceptor;
import com.sun.star.uno.UnoRuntime;
import com.sun.star.uno.XComponentContext;
import com.sun.star.util.CloseVetoException;
import com.sun.star.util.URL;
import com.sun.star.util.XCloseable;
import com.sun.star.util.XURLTransformer;
import com.sun.star.view.XSelectionSupplier;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Abstrai o componente OOoBean, executando comandos sobre o documento por meio
 * de serviços UNO.
 */
public class BeanUnoWrapper implements UnoHelpers {
	
	/**
	 * Returns the same bean passed to the constructor, so callers operate on the document this
	 * wrapper dispatches to.
	 */
	public OOoBean getBean() {
		return bean;
	}

	/**
	 * Text cursor property that getTipoDeSublinhadoAplicado reads and defineSublinhado writes when
	 * the word-by-word underline is toggled.
	 */
	private static final String PROPRIEDADE_SUBLINHADO = "CharUnderline";
	
	/**
	 * Text cursor property that getTipoCaseAplicado reads and defineIniciaisEmMaiuscula writes
	 * when the word-by-word title case is toggled.
	 */
	private static final String PROPRIEDADE_MAIUSCULA_MINUSCULA = "CharCaseMap";
	
	/**
	 * Layout manager resource URLs that the setXxxVisible methods pass to showElement or
	 * hideElement.
	 */
	private static final String RESOURCE_TOOLBAR_TEXTOBJECTBAR = "private:resource/toolbar/textobjectbar";
	private static final String RESOURCE_TOOLBAR_STANDARDBAR = "private:resource/toolbar/standardbar";
	private static final String RESOURCE_MENUBAR = "private:resource/menubar/menubar";
	
	private static final Log log = LogFactory.getLog(BeanUnoWrapper.class);

	/**
	 * Each constant's valor is the cursor command andaCursor dispatches, with Count 1 and the
	 * caller's Select flag.
	 */
	public static enum DirecaoCursor {
		UP("UP", ".uno:GoUp"), DOWN("DOWN", ".uno:GoDown"), LEFT("LEFT",
				".uno:GoLeft"), RIGHT("RIGHT", ".uno:GoRight");

		public String descricao;

		public String valor;

		private DirecaoCursor(String descricao, String valor) {
			this.descricao = descricao;
			this.valor = valor;
		}

	}

	/**
	 * valor is the family name alterarFonte puts into CharFontName.FamilyName; descricao repeats
	 * the constant name.
	 */
	public static enum Fonte {
		TIMES_NEW_ROMAN("TIMES_NEW_ROMAN", "Times New Roman"), ARIAL("ARIAL",
				"Arial"), COURIER_NEW("COURIER_NEW", "Courier New");

		public String descricao;

		public String valor;

		private Fonte(String descricao, String valor) {
			this.descricao = descricao;
			this.valor = valor;
		}

		/**
		 * valor is the command alterarEstiloFonte dispatches with an empty argument map for the
		 * matching constant.
		 */
		public static enum Estilo {
			NEGRITO("NEGRITO", ".uno:Bold"), ITALICO("ITALICO", ".uno:Italic"), SUBLINHADO(
					"SUBLINHADO", ".uno:Underline");
			public String descricao;

			public String valor;

			private Estilo(String descricao, String valor) {
				this.descricao = descricao;
				this.valor = valor;
			}

		}

		/**
		 * valor is the integer alterarCorFonte sends unchanged as the FontColor argument.
		 */
		public static enum Cor {
			AZUL("AZUL", 255), AUTOMATICO("AUTOMATICO", -1), PRETO("PRETO", 0);

			public String descricao;

			public int valor;

			private Cor(String descricao, int valor) {
				this.descricao = descricao;
				this.valor = valor;
			}
		}
	}

	/**
	 * valor is the style name alterarEstilo sends as Template with Family 8; the unicode escapes
	 * spell the accented letters of those names.
	 */
	public static enum LayoutPagina {
		PADRAO("PADRAO", "Padr\u00e3o"), PRIMEIRA_PAGINA("PRIMEIRA_PAGINA",
				"Primeira p\u00e1gina");

		public String descricao;

		public String valor;

		private LayoutPagina(String descricao, String valor) {
			this.descricao = descricao;
			this.valor = valor;
		}

		/**
		 * valor is used twice by alterarAlinhamento: as an argument name set to true and, prefixed
		 * with ".uno:", as the command. For example, CENTRALIZADO dispatches ".uno:CenterPara"
		 * with CenterPara=true.
		 */
		public static enum Alinhamento {
			CENTRALIZADO("UP", "CenterPara"), JUSTIFICADO("DOWN",
					"JustifyPara"), ESQUERDA("RIGHT", "LeftPara"), DIREITA(
					"RIGHT", "RightPara");

			public String descricao;

			public String valor;

			private Alinhamento(String descricao, String valor) {
				this.descricao = descricao;
				this.valor = valor;
			}
		}
	}

	/**
	 * valor is passed unchanged as the Flags argument of the InsertTable command in inserirTabela.
	 */
	public static enum Tabela {
		TRANSPARENTE("TRANSPARENTE", 8), NORMAL("NORMAL", 9), TRANS_INDIV(
				"TRANS_INDIV", 0), NORMAL_INDIV("NORMAL_INDIV", 1);

		public String descricao;

		public int valor;

		private Tabela(String descricao, int valor) {
			this.descricao = descricao;
			this.valor = valor;
		}
	}

	/**
	 * Wrapped component; every document, controller and frame lookup in this class goes through
	 * it.
	 */
	private final OOoBean bean;

	/**
	 * Helper created from the connection's service manager; executeDispatchProps runs every
	 * fire-and-forget command through it.
	 */
	private final XDispatchHelper xDh;

	/**
	 * The document frame captured at construction, used both by executeDispatchProps and by
	 * getDispatch; being final, it is never re-resolved afterwards.
	 */
	private final XDispatchProvider xDispatchProvider;

	/**
	 * Component window of the same frame; it receives focus before each executeDispatchProps call
	 * and in setFoco.
	 */
	private final XWindow xWindow;

	/**
	 * Used by parseURL to split a command string into the URL struct that getDispatch and
	 * dispatchWithNotification need.
	 */
	private final XURLTransformer urlTransformer;

	/**
	 * Global shortcut configuration, created once here and handed out by
	 * getAcceleratorConfiguration.
	 */
	private final XAcceleratorConfiguration accelConfig;

	/**
	 * Needs the bean already connected and holding a document, because the controller and frame
	 * are read at once. NoConnectionException and any UNO exception become
	 * BeanUnoWrapperException, and the final fields are left unset in that case.
	 */
	public BeanUnoWrapper(OOoBean bean) throws BeanUnoWrapperException {
		if (log.isTraceEnabled()) {
			log.trace("Instanciando " + getClass().getSimpleName());
		}
		this.bean = bean;
		try {
			XComponentContext xCc = bean.getOOoConnection()
					.getComponentContext();
			XFrame xFrame = bean.getDocument().getCurrentController()
					.getFrame();
			// Listener only prints the event source when the current controller is disposed; it
			// does not release anything held by this wrapper.
			bean.getDocument().getCurrentController().addEventListener(new XEventListener() {
				@Override
				public void disposing(EventObject event) {
					System.out.println("Disposing Event:"+event.Source);
				}
			});
			// DispatchHelper comes from the component context's service manager and is then
			// narrowed to XDispatchHelper for executeDispatchProps.
			Object dispatchHelperObject = xCc.getServiceManager()
					.createInstanceWithContext(
							"com.sun.star.frame.DispatchHelper", xCc);
			xDh = (XDispatchHelper) UnoRuntime.queryInterface(
					XDispatchHelper.class, dispatchHelperObject);
			// The frame itself is queried as the dispatch provider, so every command is resolved
			// against this document's frame.
			xDispatchProvider = (XDispatchProvider) UnoRuntime
					.queryInterface(XDispatchProvider.class, xFrame);
			xWindow = xFrame.getComponentWindow();
			urlTransformer = (XURLTransformer) UnoRuntime
					.queryInterface(
							XURLTransformer.class,
							xCc.getServiceManager()
									.createInstanceWithContext(
											"com.sun.star.util.URLTransformer",
											xCc));
			// Unlike the other services, the accelerator configuration is created through the
			// bean's multi service factory.
			accelConfig = (XAcceleratorConfiguration) UnoRuntime
					.queryInterface(
							XAcceleratorConfiguration.class,
							bean.getMultiServiceFactory()
									.createInstance(
											"com.sun.star.ui.GlobalAcceleratorConfiguration"));
			// Registers an interceptor on the current controller that empties every context menu
			// before it is shown. It returns EXECUTE_MODIFIED when the menu container can also act
			// as a service factory. In any other case, including any exception, it returns
			// IGNORED.
			XContextMenuInterception contextMenuInterception = (XContextMenuInterception) UnoRuntime
					.queryInterface(XContextMenuInterception.class, bean
							.getDocument().getCurrentController());
			contextMenuInterception
					.registerContextMenuInterceptor(new XContextMenuInterceptor() {
						@Override
						public ContextMenuInterceptorAction notifyContextMenuExecute(
								ContextMenuExecuteEvent aEvent) {
							try {
								XIndexContainer xContextMenu = aEvent.ActionTriggerContainer;
								XMultiServiceFactory xMenuElementFactory = (XMultiServiceFactory) UnoRuntime
										.queryInterface(
												XMultiServiceFactory.class,
												xContextMenu);
								// Index 0 is removed repeatedly because the remaining entries
								// shift down after each removal; a menu with three entries takes
								// three removals at index 0.
								while (xContextMenu.getCount() > 0)
									xContextMenu.removeByIndex(0);

								if (xMenuElementFactory != null)
									return ContextMenuInterceptorAction.EXECUTE_MODIFIED;
							} catch (com.sun.star.lang.IndexOutOfBoundsException ex) {
							} catch (com.sun.star.uno.Exception ex) {
							} catch (java.lang.Throwable ex) {
							}

							return ContextMenuInterceptorAction.IGNORED;
						}
					});

			bean.getDocument().getCurrentController();
		} catch (NoConnectionException e) {
			throw new BeanUnoWrapperException(
					"Erro durante a criação do BeanUnoWrapper", e);
		} catch (com.sun.star.uno.Exception e) {
			e.printStackTrace();
			throw new BeanUnoWrapperException(
					"Erro durante a criação do BeanUnoWrapper", e);
		}
	}

	/**
	 * A null map is accepted and becomes an empty argument array in converterMapaPropertyValue;
	 * the call does not wait for the command or return its result.
	 */
	public void executeDispatch(String uno, Map<String, Object> mapa) {
		executeDispatchProps(uno, converterMapaPropertyValue(mapa));
	}

	public void executeDispatchProps(String uno, PropertyValue[] props) {
		// The component window is focused before every dispatched command, so each command of this
		// class runs right after that focus call.
		xWindow.setFocus();
		if (log.isTraceEnabled()) {
			log.trace("Executando Dispatch do comando: " + uno);
		}
		// Empty target frame name and zero search flags make the helper dispatch to the provider's
		// own frame; the dispatch result is discarded.
		xDh.executeDispatch(xDispatchProvider, uno, "", 0, props);
	}

	/**
	 * Saves through the Save command and then reads whatever bytes are at pathRtf, so the caller
	 * must pass the file the document is stored in; an IOException becomes
	 * BeanUnoWrapperException.
	 */
	public byte[] recuperaNovoRtf(String pathRtf)
			throws BeanUnoWrapperException {
		try {
			this.executeDispatch(".uno:Save", null);
			return FileUtil.readFromFile(new File(pathRtf));
		} catch (IOException e) {
			throw new BeanUnoWrapperException("Erro ao executar operação", e);
		}
	}

	/**
	 * Serialises the open document with the Rich Text Format filter into memory through the bean.
	 * The empty array is only the buffer argument, and the method returns whatever array
	 * storeToByteArray returns, without touching the file on disk.
	 */
	public byte[] converteOdtRtf() throws com.sun.star.lang.IllegalArgumentException, NoConnectionException, NoDocumentException, IOException{
		byte[] arquivoConvertido = new byte[0];
		
		PropertyValue property = new PropertyValue();
		
	    property.Name = "FilterName";
	    property.Value = "Rich Text Format";
	    
	    arquivoConvertido = this.bean.storeToByteArray(arquivoConvertido, new PropertyValue[] { property });
	    
		return arquivoConvertido;
	}
	
	/**
	 * Stores the document only when it reports modifications, then returns the file FileUtil
	 * derives from the bean; any exception, including runtime ones, is wrapped.
	 */
	public File salvarDocumentoDisco()
			throws BeanUnoWrapperException {
		try {
			if (this.bean.getDocument().isModified())
				this.bean.getDocument().store();
			return FileUtil.recuperaArquivoDoBean(this.bean);
		} catch (Exception e) {
			throw new BeanUnoWrapperException("Erro ao executar operação", e);
		}
	}

	/**
	 * Exports to a fresh temporary file that the JVM deletes on exit, so callers must copy or
	 * consume it before shutdown. Errors building the URL or running the dispatch become
	 * BeanUnoWrapperException.
	 */
	public File exportarPdf() throws BeanUnoWrapperException {
		File pdfTemp;
		try {
			pdfTemp = File.createTempFile("pdf_", ".pdf");
			pdfTemp.deleteOnExit();
			Map<String, Object> properties = new HashMap<String, Object>();
			properties.put("URL", pdfTemp.toURI().toURL().toExternalForm().replaceFirst("file:", "file://"));
			properties.put("FilterName", "writer_pdf_Export");
			properties.put("SelectionOnly", false);
			URL url = parseURL(".uno:ExportDirectToPDF");
			// The blocking variant is used so the method returns only after the office has
			// reported the export command as finished.
			this.dispatchWaitResult(url, properties, Object.class);
		} catch (IOException e) {
			throw new BeanUnoWrapperException("Erro ao executar operação", e);
		} catch (UnoException e) {
			throw new BeanUnoWrapperException("Erro ao executar operação", e);
		}
		return pdfTemp;
	}

	/**
	 * The section is named "seção" followed by indice, for example "seção3" for indice "3".
	 * criarLinkInterno builds its targets the same way, and recuperarSecoesDocumento can find the
	 * sections with pattern "seção".
	 */
	public void inserirSecao(String indice) throws BeanUnoWrapperException {
		Map<String, Object> props = new HashMap<String, Object>();
		props.put("RegionName", "seção" + indice);
		props.put("RegionCondition", "");
		props.put("RegionHidden", false);
		props.put("RegionProtect", false);
		props.put("LinkName", "");
		props.put("FilterName", "");
		props.put("SubRegion", "");
		this.executeDispatch(".uno:InsertSection", props);
	}

	public void inserirNotaRodape() throws BeanUnoWrapperException {
		this.executeDispatch(".uno:InsertFootnote", null);
	}

	/**
	 * Moves the cursor one step in the given direction; with select true the step extends the
	 * current selection instead of moving a collapsed cursor.
	 */
	public void andaCursor(DirecaoCursor direcao, boolean select)
			throws BeanUnoWrapperException {
		Map<String, Object> props = new HashMap<String, Object>();
		props.put("Count", 1);
		props.put("Select", select);
		this.executeDispatch(direcao.valor, props);
	}

	/**
	 * Only the family name varies with the argument; style name, pitch, character set and family
	 * are always sent with the same fixed values.
	 */
	public void alterarFonte(Fonte fonte) throws BeanUnoWrapperException {
		Map<String, Object> props = new HashMap<String, Object>();
		props.put("CharFontName.StyleName", "");
		props.put("CharFontName.Pitch", 2);
		props.put("CharFontName.CharSet", -1);
		props.put("CharFontName.Family", 5);
		props.put("CharFontName.FamilyName", fonte.valor);
		this.executeDispatch(".uno:CharFontName", props);
	}

	/**
	 * tamanho goes directly into FontHeight.Height; Prop and Diff are fixed at 100 and 0 for every
	 * call.
	 */
	public void alterarTamanhoFonte(int tamanho) throws BeanUnoWrapperException {
		Map<String, Object> props = new HashMap<String, Object>();
		props.put("FontHeight.Height", tamanho);
		props.put("FontHeight.Prop", 100);
		props.put("FontHeight.Diff", 0);
		this.executeDispatch(".uno:FontHeight", props);
	}

	/**
	 * Each branch sends the chosen constant's own command with an empty map, so the result equals
	 * dispatching estilo.valor; a null estilo sends nothing.
	 */
	public void alterarEstiloFonte(Fonte.Estilo estilo) throws BeanUnoWrapperException {
		if (Fonte.Estilo.NEGRITO.equals(estilo)) {
			Map<String, Object> props = new HashMap<String, Object>();
			this.executeDispatch(Fonte.Estilo.NEGRITO.valor, props);
		} else if (Fonte.Estilo.SUBLINHADO.equals(estilo)) {
			Map<String, Object> props = new HashMap<String, Object>();
			this.executeDispatch(Fonte.Estilo.SUBLINHADO.valor, props);
		} else if (Fonte.Estilo.ITALICO.equals(estilo)) {
			Map<String, Object> props = new HashMap<String, Object>();
			this.executeDispatch(Fonte.Estilo.ITALICO.valor, props);
		}
	}

	public void alterarAlinhamento(LayoutPagina.Alinhamento alinhamento)
			throws BeanUnoWrapperException {
		Map<String, Object> props = new HashMap<String, Object>();
		props.put(alinhamento.valor, true);
		this.executeDispatch(".uno:" + alinhamento.valor, props);
	}

	/**
	 * Sends a fixed set of margins: zero left, text-left and right margins, both relative margins
	 * at 100, and a first-line indent of 1000 with automatic first-line indent off.
	 */
	public void paragrafoEsquerda() throws BeanUnoWrapperException {
		Map<String, Object> props = new HashMap<String, Object>();
		props.put("LeftRightMargin.LeftMargin", 0);
		props.put("LeftRightMargin.TextLeftMargin", 0);
		props.put("LeftRightMargin.RightMargin", 0);
		props.put("LeftRightMargin.LeftRelMargin", 100);
		props.put("LeftRightMargin.RightRelMargin", 100);
		props.put("LeftRightMargin.FirstLineIndent", 1000);
		props.put("LeftRightMargin.FirstLineRelIdent", 100);
		props.put("LeftRightMargin.AutoFirst", false);
		this.executeDispatch(".uno:LeftRightMargin", props);
	}

	/**
	 * Selects the whole document first, so every later change applies to all of it, in the order
	 * font, size, colour, style, alignment, indent. Null font, size, style and alignment are
	 * skipped, but colour is always sent, falling back to AUTOMATICO.
	 */
	public void formatarTexto(Fonte fonte, Integer tamanho, Fonte.Cor cor,
			Fonte.Estilo estilo, LayoutPagina.Alinhamento alinhamento, boolean isParagrafoEsquerda)
			throws BeanUnoWrapperException {
		this.selecionarTudo();
		if (fonte != null) {
			this.alterarFonte(fonte);
		}
		if (tamanho != null) {
			this.alterarTamanhoFonte(tamanho);
		}
		if (cor == null) {
			cor = Fonte.Cor.AUTOMATICO;
		}
		this.alterarCorFonte(cor);
		if (estilo != null) {
			this.alterarEstiloFonte(estilo);
		}
		if (alinhamento != null) {
			this.alterarAlinhamento(alinhamento);
		}
		if (isParagrafoEsquerda) {
			this.paragrafoEsquerda();
		}
	}

	/**
	 * Sends cor.valor unchanged as the FontColor argument.
	 */
	public void alterarCorFonte(Fonte.Cor cor) throws BeanUnoWrapperException {
		Map<String, Object> props = new HashMap<String, Object>();
		props.put("FontColor", cor.valor);
		this.executeDispatch(".uno:FontColor", props);
	}

	public void selecionarTudo() throws BeanUnoWrapperException {
		this.executeDispatch(".uno:SelectAll", null);
	}

	public void recortar() throws BeanUnoWrapperException {
		this.executeDispatch(".uno:Cut", null);
	}

	public void desfazer() throws BeanUnoWrapperException {
		this.executeDispatch(".uno:Undo", null);
	}

	public void refazer() throws BeanUnoWrapperException {
		this.executeDispatch(".uno:Redo", null);
	}

	/**
	 * Dispatches Italic and then Spacing, both without arguments, in that order.
	 */
	public void italicoEspacamento() throws BeanUnoWrapperException {
		this.executeDispatch(".uno:Italic", null);
		this.executeDispatch(".uno:Spacing", null);
	}

	/**
	 * Inserts or sets a hyperlink with visible text nome and target url; target frame and name are
	 * empty and Type is 1 for every call.
	 */
	public void criarLink(String nome, String url)
			throws BeanUnoWrapperException {
		Map<String, Object> props = new HashMap<String, Object>();
		props.put("Hyperlink.Text", nome);
		props.put("Hyperlink.URL", url);
		props.put("Hyperlink.Target", "");
		props.put("Hyperlink.Name", "");
		props.put("Hyperlink.Type", 1);
		this.executeDispatch(".uno:SetHyperlink", props);
	}

	/**
	 * Targets the section named "seção" plus secao, so secao 2 gives "#seção2|region". That
	 * matches the section inserirSecao("2") creates.
	 */
	public void criarLinkInterno(String nome, int secao)
			throws BeanUnoWrapperException {
		Map<String, Object> props = new HashMap<String, Object>();
		props.put("Hyperlink.Text", nome);
		props.put("Hyperlink.URL", "#seção" + secao + "|region");
		props.put("Hyperlink.Target", "");
		props.put("Hyperlink.Name", "");
		props.put("Hyperlink.Type", 1);
		this.executeDispatch(".uno:SetHyperlink", props);
	}

	/**
	 * The table is named "Tabela" followed by idTabela, for example "Tabela7", and tipo.valor
	 * becomes its Flags argument.
	 */
	public void inserirTabela(int linhas, int colunas, Tabela tipo,
			String idTabela) throws BeanUnoWrapperException {
		Map<String, Object> props = new HashMap<String, Object>();
		props.put("TableName", "Tabela" + idTabela);
		props.put("Columns", colunas);
		props.put("Rows", linhas);
		props.put("Flags", tipo.valor);
		this.executeDispatch(".uno:InsertTable", props);
	}

	/**
	 * Inserts texto at the current cursor position through the InsertText command.
	 */
	public void escreverTexto(String texto) throws BeanUnoWrapperException {
		Map<String, Object> props = new HashMap<String, Object>();
		props.put("Text", texto);
		this.executeDispatch(".uno:InsertText", props);
	}

	public void pularCelulaTabela()
			throws BeanUnoWrapperException {
		this.executeDispatch(".uno:JumpToNextCell", null);
	}

	public void inserirTextoRtf(File arquivo) throws BeanUnoWrapperException {
		Map<String, Object> props = new HashMap<String, Object>();
		try {
			props.put("Name", arquivo.toURI().toURL().toExternalForm().replaceFirst("file:", "file://"));
		} catch (MalformedURLException e) {
			throw new BeanUnoWrapperException("Erro durante a transforma\u00c3\u00a7\u00c3\u00a3o do caminho do arquivo em URL", e);
		}
		props.put("Filter", "Rich Text Format");
		this.executeDispatch(".uno:InsertDoc", props);
	}

	public void inserirTextoOdt(File arquivo) throws BeanUnoWrapperException {
		Map<String, Object> props = new HashMap<String, Object>();
		props.put("Name", arquivo.toURI().toString().replaceFirst("file:", "file://"));
		props.put("Filter", "writer8");
		this.executeDispatch(".uno:InsertDoc", props);
	}

	public void quebrarLinha() throws BeanUnoWrapperException {
		this.executeDispatch(".uno:InsertPara", null);
	}

	public void backspace() throws BeanUnoWrapperException {
		this.executeDispatch(".uno:SwBackspace", null);
	}

	public void delete() throws BeanUnoWrapperException {
		this.executeDispatch(".uno:Delete", null);
	}

	public void mesclarCelulas() throws BeanUnoWrapperException {
		this.executeDispatch(".uno:MergeCells", null);
	}

	public void inserirLinhaTabela() throws BeanUnoWrapperException {
		this.executeDispatch(".uno:InsertRows", null);
	}

	public void selecionarLinha() throws BeanUnoWrapperException {
		this.executeDispatch(".uno:EndOfDocumentSel", null);
	}

	/**
	 * Sends the same search arguments as replace except SearchItem.Command, which is 2 here and 3
	 * there. The search runs forward on literal text, with antiga as the search string and nova as
	 * the replacement.
	 */
	public void replacePasso(String antiga, String nova)
			throws BeanUnoWrapperException {
		Map<String, Object> props = new HashMap<String, Object>();
		props.put("SearchItem.StyleFamily", 2);
		props.put("SearchItem.CellType", 0);
		props.put("SearchItem.RowDirection", true);
		props.put("SearchItem.AllTables", false);
		props.put("SearchItem.Backward", false);
		props.put("SearchItem.Pattern", false);
		props.put("SearchItem.Content", false);
		props.put("SearchItem.AsianOptions", false);
		props.put("SearchItem.AlgorithmType", 0);
		props.put("SearchItem.SearchFlags", 65536);
		props.put("SearchItem.SearchString", antiga);
		props.put("SearchItem.ReplaceString", nova);
		props.put("SearchItem.Locale", 255);
		props.put("SearchItem.ChangedChars", 2);
		props.put("SearchItem.DeletedChars", 2);
		props.put("SearchItem.InsertedChars", 2);
		props.put("SearchItem.TransliterateFlags", 1280);
		props.put("SearchItem.Command", 2);
		props.put("Quiet", true);
		this.executeDispatch(".uno:ExecuteSearch", props);
	}

	public void replace(String antiga, String nova) throws BeanUnoWrapperException {
		Map<String, Object> props = new HashMap<String, Object>();
		props.put("SearchItem.StyleFamily", 2);
		props.put("SearchItem.CellType", 0);
		props.put("SearchItem.RowDirection", true);
		props.put("SearchItem.AllTables", false);
		props.put("SearchItem.Backward", false);
		props.put("SearchItem.Pattern", false);
		props.put("SearchItem.Content", false);
		props.put("SearchItem.AsianOptions", false);
		props.put("SearchItem.AlgorithmType", 0);
		props.put("SearchItem.SearchFlags", 65536);
		props.put("SearchItem.SearchString", antiga);
		props.put("SearchItem.ReplaceString", nova);
		props.put("SearchItem.Locale", 255);
		props.put("SearchItem.ChangedChars", 2);
		props.put("SearchItem.DeletedChars", 2);
		props.put("SearchItem.InsertedChars", 2);
		props.put("SearchItem.TransliterateFlags", 1280);
		props.put("SearchItem.Command", 3);
		props.put("Quiet", true);
		this.executeDispatch(".uno:ExecuteSearch", props);
	}

	/**
	 * Moves the cursor to the start of the document; recuperarSecoesDocumento relies on it before
	 * and after measuring pages.
	 */
	public void comecoDocumento() throws BeanUnoWrapperException {
		this.executeDispatch(".uno:GoToStartOfDoc", null);
	}

	public void comecoDocumentoSelecionado() throws BeanUnoWrapperException {
		this.executeDispatch(".uno:StartOfDocumentSel", null);
	}

	public void fimDocumento() throws BeanUnoWrapperException {
		this.executeDispatch(".uno:GoToEndOfDoc", null);
	}

	public void pularHeader()
			throws BeanUnoWrapperException {
		this.executeDispatch(".uno:JumpToHeader", null);
	}

	public void pularFooter()
			throws BeanUnoWrapperException {
		this.executeDispatch(".uno:JumpToFooter", null);
	}

	public void pageUp() throws BeanUnoWrapperException {
		this.executeDispatch(".uno:PageUp", null);
	}

	public void pageDown() throws BeanUnoWrapperException {
		this.executeDispatch(".uno:PageDown", null);
	}

	/**
	 * Applies estilo.valor as a style of family 8, unlike aplicarEstiloSelecao, which sends only a
	 * Template name.
	 */
	public void alterarEstilo(LayoutPagina estilo)
			throws BeanUnoWrapperException {
		Map<String, Object> props = new HashMap<String, Object>();
		props.put("Template", estilo.valor);
		props.put("Family", 8);
		this.executeDispatch(".uno:StyleApply", props);
	}

	/**
	 * The symbol is always inserted with the Times New Roman font, whatever font is current.
	 */
	public void inserirSimbolo(String simbolo) throws BeanUnoWrapperException {
		Map<String, Object> props = new HashMap<String, Object>();
		props.put("Symbols", simbolo);
		props.put("FontName", "Times New Roman");
		this.executeDispatch(".uno:InsertSymbol", props);
	}

	/**
	 * qtd is the number of parts and emLinhas goes into Horizontal; Proportional is always false.
	 */
	public void dividirCelula(int qtd, boolean emLinhas)
			throws BeanUnoWrapperException {
		Map<String, Object> props = new HashMap<String, Object>();
		props.put("Amount", qtd);
		props.put("Horizontal", emLinhas);
		props.put("Proportional", false);
		this.executeDispatch(".uno:SplitCell", props);
	}

	public void quebrarPagina() throws BeanUnoWrapperException {
		this.executeDispatch(".uno:InsertPagebreak", null);
	}

	public void realcarTexto() throws BeanUnoWrapperException {
		this.executeDispatch(".uno:CharBackgroundExt", null);
	}

	public void semPreenchimento() throws BeanUnoWrapperException {
		this.executeDispatch(".uno:BackColor", null);
	}

	public void alterarCaractere() throws BeanUnoWrapperException {
		this.executeDispatch(".uno:FontHeight", null);
	}

	public void imprimirDiretamente()
			throws BeanUnoWrapperException {
		this.executeDispatch(".uno:PrintDefault", null);
	}

	public void imprimir() throws BeanUnoWrapperException {
		this.executeDispatch(".uno:Print", null);
	}

	public void localizarSubstituir()
			throws BeanUnoWrapperException {
		this.executeDispatch(".uno:SearchDialog", null);
	}

	public void zoom() throws BeanUnoWrapperException {
		this.executeDispatch(".uno:Zoom", null);
	}

	/**
	 * Dispatches the WordMode command with the given flag; the overload without arguments instead
	 * toggles CharUnderline word by word on the selection.
	 */
	public void sublinharSomentePalavras(boolean valor) throws BeanUnoWrapperException {
		Map<String, Object> props = new HashMap<String, Object>();
		props = new HashMap<String, Object>();
		props.put("WordMode", valor);
		this.executeDispatch(".uno:WordMode", props);
	}

	/**
	 * Searches backward for a single space with an empty replacement and SearchItem.Command 0;
	 * otherwise the arguments are the same as in replace.
	 */
	public void localizarEspacoEmBranco() throws BeanUnoWrapperException {
		Map<String, Object> props = new HashMap<String, Object>();
		props.put("SearchItem.StyleFamily", 2);
		props.put("SearchItem.CellType", 0);
		props.put("SearchItem.RowDirection", true);
		props.put("SearchItem.AllTables", false);
		props.put("SearchItem.Backward", true);
		props.put("SearchItem.Pattern", false);
		props.put("SearchItem.Content", false);
		props.put("SearchItem.AsianOptions", false);
		props.put("SearchItem.AlgorithmType", 0);
		props.put("SearchItem.SearchFlags", 65536);
		props.put("SearchItem.SearchString", " ");
		props.put("SearchItem.ReplaceString", "");
		props.put("SearchItem.Locale", 255);
		props.put("SearchItem.ChangedChars", 2);
		props.put("SearchItem.DeletedChars", 2);
		props.put("SearchItem.InsertedChars", 2);
		props.put("SearchItem.TransliterateFlags", 1280);
		props.put("SearchItem.Command", 0);
		props.put("Quiet", true);
		this.executeDispatch(".uno:ExecuteSearch", props);
	}

	/**
	 * Gives keyboard focus to the document window without dispatching a command.
	 */
	public void setFoco() throws BeanUnoWrapperException {
		xWindow.setFocus();
	}

	/**
	 * close(false) keeps ownership with the caller, and a veto becomes BeanUnoWrapperException. A
	 * document that is not closeable is disposed through the desktop's current component instead.
	 */
	public void fecharDocumento()
			throws BeanUnoWrapperException {

		try {
			XCloseable xCloseable = (XCloseable) UnoRuntime.queryInterface(
					XCloseable.class, bean.getDocument());
			if (xCloseable != null) {
				xCloseable.close(false);
			} else {
				bean.getOOoDesktop().getCurrentComponent().dispose();
			}
		} catch (NoConnectionException e) {
			throw new BeanUnoWrapperException("Erro ao executar operação", e);
		} catch (CloseVetoException e) {
			throw new BeanUnoWrapperException("Erro ao executar operação", e);
		}

	}

	public void salvarComo() throws BeanUnoWrapperException {
		this.executeDispatch(".uno:SaveAs", null);
	}

	public void copiar()
			throws BeanUnoWrapperException {
		this.executeDispatch(".uno:Copy", null);
	}

	public void colar() throws BeanUnoWrapperException {
		this.executeDispatch(".uno:Paste", null);
	}

	/**
	 * Pastes the clipboard content in the format identified by SelectedFormat 1.
	 */
	public void colarEspecial()
			throws BeanUnoWrapperException {
		Map<String, Object> props = new HashMap<String, Object>();
		props.put("SelectedFormat", 1);
		this.executeDispatch(".uno:ClipboardFormatItems", props);
	}

	/**
	 * valor is sent unchanged as the CaseMap argument; the caller chooses the case mapping.
	 */
	public void caixaAlta(int valor)
			throws BeanUnoWrapperException {
		Map<String, Object> props = new HashMap<String, Object>();
		props.put("CaseMap", valor);
		this.executeDispatch(".uno:CaseMap", props);
	}

	/**
	 * Returns the visible cursor of the bean's controller, so moving it moves the cursor the user
	 * sees.
	 */
	public XTextViewCursor recuperarCursorVisao()
			throws NoConnectionException {
		Controller controller = bean.getController();
		XTextViewCursorSupplier xViewCursorSupplier = (XTextViewCursorSupplier) UnoRuntime
				.queryInterface(XTextViewCursorSupplier.class, controller);
		return xViewCursorSupplier
				.getViewCursor();
	}

	/**
	 * A null argument fetches the view cursor first. The page cursor is the same cursor object
	 * queried for XPageCursor, so page moves and getPage act on the view cursor.
	 */
	public XPageCursor recuperarCursorPagina(XTextViewCursor xTextViewCursor)
			throws NoConnectionException {
		if (xTextViewCursor == null) {
			xTextViewCursor = this.recuperarCursorVisao();
		}
		return (XPageCursor) UnoRuntime.queryInterface(XPageCursor.class,
				xTextViewCursor);
	}

	/**
	 * For each i from inicio to fim inclusive, it moves the view cursor to section pattern+i and
	 * records its page. It then appends one past the last page and returns to the start. For
	 * sections on pages 1, 2 and 4 of a five-page document, the result is [1, 2, 4, 6]. A missing
	 * section name becomes BeanUnoWrapperException, and null is returned if the document has no
	 * sections supplier.
	 */
	public List<Short> recuperarSecoesDocumento(String pattern, int inicio,
			int fim) throws BeanUnoWrapperException {
		try {
			this.comecoDocumento();
			XTextSectionsSupplier sections = (XTextSectionsSupplier) UnoRuntime
					.queryInterface(XTextSectionsSupplier.class, bean
							.getDocument());
			List<Short> pages = null;
			if (sections != null) {
				XTextSection xTextSection = null;
				pages = new ArrayList<Short>();
				for (int i = inicio; i <= fim; i++) {
					xTextSection = (XTextSection) UnoRuntime
							.queryInterface(XTextSection.class, sections
									.getTextSections()
									.getByName(pattern + i));
					XTextRange textRange = xTextSection.getAnchor();
					XTextViewCursor viewCursor = this
							.recuperarCursorVisao();
					viewCursor.gotoRange(textRange, false);
					pages.add(this.recuperarCursorPagina(viewCursor)
							.getPage());
				}
				this.fimDocumento();
				// End marker: the page at the end of the document plus one, so each recorded start
				// and the next entry bound a section's pages.
				pages.add((short) (this.recuperarCursorPagina(null).getPage() + 1));
				this.comecoDocumento();
			}
			return pages;
		} catch (NoSuchElementException e) {
			throw new BeanUnoWrapperException("Erro ao executar operação", e);
		} catch (WrappedTargetException e) {
			throw new BeanUnoWrapperException("Erro ao executar operação", e);
		} catch (NoConnectionException e) {
			throw new BeanUnoWrapperException("Erro ao executar operação", e);
		}
	}

	/**
	 * Registers the handler on the current controller, so it receives mouse clicks in the document
	 * view.
	 */
	public void addMouseClickHandler(XMouseClickHandler xMouseClickHandler)
			throws BeanUnoWrapperException {
		try {
			XUserInputInterception xUserInputInterception = (XUserInputInterception) UnoRuntime
					.queryInterface(XUserInputInterception.class, bean
							.getDocument().getCurrentController());
			xUserInputInterception.addMouseClickHandler(xMouseClickHandler);
		} catch (NoConnectionException e) {
			throw new BeanUnoWrapperException("Erro ao executar operação", e);
		}
	}

	/**
	 * Empties the section's text first and then removes the section object from the text that
	 * holds it, so neither the text nor the section remains. An unknown name becomes
	 * BeanUnoWrapperException.
	 */
	public void removerSecao(String nomeSecao)
			throws BeanUnoWrapperException {
		try {
			XTextSectionsSupplier sections = (XTextSectionsSupplier) UnoRuntime
					.queryInterface(XTextSectionsSupplier.class, bean
							.getDocument());
			XTextSection sect = (XTextSection) UnoRuntime
					.queryInterface(XTextSection.class, sections
							.getTextSections().getByName(nomeSecao));
			XTextRange textRange = sect.getAnchor();
			textRange.setString("");
			XText text = textRange.getText();
			XTextContent content = (XTextContent) UnoRuntime.queryInterface(
					XTextContent.class, sect);
			text.removeTextContent(content);
		} catch (NoConnectionException e) {
			throw new BeanUnoWrapperException("Erro ao executar operação", e);
		} catch (NoSuchElementException e) {
			throw new BeanUnoWrapperException("Erro ao executar operação", e);
		} catch (WrappedTargetException e) {
			throw new BeanUnoWrapperException("Erro ao executar operação", e);
		}
	}

	/**
	 * A null map gives an empty array, and each entry becomes one PropertyValue with the same name
	 * and value. For example, {Count=1, Select=true} gives two values, in the map's iteration
	 * order.
	 */
	private static PropertyValue[] converterMapaPropertyValue(Map<String, Object> mapa) {
		if (mapa == null)
			mapa = new HashMap<String, Object>();

		Set<Map.Entry<String, Object>> keys = mapa.entrySet();
		PropertyValue[] propertyValues = new PropertyValue[keys.size()];
		int i = 0;
		for (Map.Entry<String, Object> entry : keys) {
			propertyValues[i] = new PropertyValue();
			propertyValues[i].Name = entry.getKey();
			propertyValues[i].Value = entry.getValue();
			i++;
		}

		return propertyValues;
	}

	private XFrame getFrame() throws NoConnectionException {
		return bean.getFrame();
	}

	/**
	 * Property set of the bean's frame, the object that holds the LayoutManager property.
	 */
	private XPropertySet getXPropertySet() throws NoConnectionException {
		return getXPropertySet(getFrame());
	}

	private XPropertySet getXPropertySet(Object o) {
		return (XPropertySet) UnoRuntime.queryInterface(XPropertySet.class, o);
	}

	/**
	 * Looks the layout manager up through the frame property on every call instead of caching it.
	 */
	private XLayoutManager getXLayoutManager() throws UnknownPropertyException, WrappedTargetException, NoConnectionException {
		return (XLayoutManager) UnoRuntime.queryInterface(XLayoutManager.class, getXPropertySet().getPropertyValue("LayoutManager"));
	}

	/**
	 * Shows or hides the menu bar through the frame's layout manager; the toolbar methods below do
	 * the same for their resources.
	 */
	public void setMenuBarVisible(boolean visible) throws UnknownPropertyException, WrappedTargetException, NoConnectionException {
		if (visible) {
			getXLayoutManager().showElement(RESOURCE_MENUBAR);
		} else {
			getXLayoutManager().hideElement(RESOURCE_MENUBAR);
		}
	}

	public void setStandardBarVisible(boolean visible) throws UnknownPropertyException, WrappedTargetException, NoConnectionException {
		if (visible) {
			getXLayoutManager().showElement(RESOURCE_TOOLBAR_STANDARDBAR);
		} else {
			getXLayoutManager().hideElement(RESOURCE_TOOLBAR_STANDARDBAR);
		}
	}

	public void setTextObjectBarVisible(boolean visible) throws UnknownPropertyException, WrappedTargetException, NoConnectionException {
		if (visible) {
			getXLayoutManager().showElement(RESOURCE_TOOLBAR_TEXTOBJECTBAR);
		} else {
			getXLayoutManager().hideElement(RESOURCE_TOOLBAR_TEXTOBJECTBAR);
		}

	}

	/**
	 * Asks the frame's dispatch provider for the handler of the parsed URL, with empty target name
	 * and zero search flags.
	 */
	@Override
	public XDispatch getDispatch(URL ooURL) throws UnoException {
		return xDispatchProvider.queryDispatch(ooURL, "", 0);
	}

	/**
	 * Same blocking dispatch as dispatchWaitResult, with the result thrown away.
	 */
	public void dispatchWait(URL ooURL, Map<String, Object> mapaParametros)
			throws UnoException {
		dispatchWaitResult(ooURL, mapaParametros, Object.class);
	}

	public Object dispatchWaitResult(URL ooURL,
			Map<String, Object> mapaParametros)
			throws UnoException {
		return dispatchWaitResult(ooURL, mapaParametros, Object.class);
	}

	public <T> T dispatchWaitResult(URL ooURL,
			Map<String, Object> mapaParametros,
			Class<T> classeRetorno) throws UnoException {
		return dispatchWaitResult(ooURL, mapaParametros, classeRetorno, null, 0);
	}

	/**
	 * Dispatches with notification and blocks the calling thread until dispatchFinished runs. When
	 * listener is set, it reports start, progress on each wake-up and end. A positive period wakes
	 * the loop every period milliseconds so progress can be reported; zero or less waits without a
	 * timeout. Interrupts are swallowed and the wait goes on.
	 */
	public <T> T dispatchWaitResult(URL ooURL, Map<String, Object> mapaParametros,
			 Class<T> classeRetorno, final ActivityListener listener, final long period) throws UnoException {
		
		// One-element arrays act as mutable holders the anonymous listener can write, and the flag
		// array doubles as the monitor.
		final Boolean[] dispatchLock = new Boolean[1];
		final Object[] dispatchResult = new Object[1];

		// The lock is held from before the dispatch until wait releases it. A finish callback from
		// another thread therefore blocks until the caller is waiting, so its notify cannot be
		// lost.
		synchronized (dispatchLock) {

			XDispatchResultListener resultListener = new XDispatchResultListener() {
				@Override
				public void dispatchFinished(DispatchResultEvent event) {
					synchronized (dispatchLock) {
						dispatchLock[0] = true;
						dispatchResult[0] = event.Result;
						if (log.isTraceEnabled())
							log.trace("Dispatch: Concluído!");
						dispatchLock.notifyAll();
					}
				}

				@Override
				public void disposing(EventObject arg0) {
					if (log.isTraceEnabled())
						log.trace("Dispatch: disposing");
				}
			};

			/*
			 * A dispatchWithNotification só é acessível através de uma
			 * XNotifyingDispatch, e a referência obtida a partir de um
			 * XDispatchProvider é do tipo XDispatch.
			 */
			XNotifyingDispatch xNotifyingDispatch = (XNotifyingDispatch) UnoRuntime
					.queryInterface(XNotifyingDispatch.class, getDispatch(ooURL));

			xNotifyingDispatch.dispatchWithNotification(ooURL,
					converterMapaPropertyValue(mapaParametros), resultListener);

			if (listener != null)
				listener.activityStarted("");

			// The null check, not the wake-up itself, ends the wait. This covers timed wake-ups,
			// spurious wake-ups and a callback that already ran on the same thread, since the
			// monitor is reentrant.
			while (dispatchLock[0] == null) {
				if (listener != null)
					listener.activityIsHappening("");
				try {
					if (period > 0) {
						dispatchLock.wait(period);
					} else {
						dispatchLock.wait();
					}
				} catch (InterruptedException e) {
					/* Ignora */
				}
			}

			if (listener != null)
				listener.activityEnded();

		}
		// Casts the reported result to the requested type; a null result passes, and a result of
		// another type throws ClassCastException.
		return classeRetorno.cast(dispatchResult[0]);
	}

	/**
	 * Puts the string into Complete and lets parseStrict fill the other fields of the struct in
	 * place inside the array, which is then returned.
	 */
	@Override
	public URL parseURL(String url) throws UnoException {
		URL[] param = new URL[1];
		param[0] = new URL();
		param[0].Complete = url;
		urlTransformer.parseStrict(param);
		if (log.isTraceEnabled()) {
			log.trace("parseURL: url = " + url + " ooURL = " + param[0]);
		}
		return param[0];
	}

	@Override
	public XAcceleratorConfiguration getAcceleratorConfiguration() {
		return accelConfig;
	}

	/**
	 * Sends only the Template name, unlike alterarEstilo, which also sends Family 8.
	 */
	public void aplicarEstiloSelecao(String nomeEstilo) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("Template", nomeEstilo);
		this.executeDispatch(".uno:StyleApply", param);
	}
	
	/**
	 * valor goes into Underline.Underline; HasColor is false and Color is -1 for every call.
	 */
	public void aplicarSublinhadoSelecao(Integer valor) {
		Map<String, Object> props = new HashMap<String, Object>();
		props.put("Underline.Underline", valor);
		props.put("Underline.HasColor", false);
		props.put("Underline.Color", -1);
		this.executeDispatch(".uno:Underline", props);
	}
	
	/**
	 * For each range in a text selection, it walks word by word from the range start and toggles
	 * the underline on each word. Each word is handled whole, even when the selection starts or
	 * ends inside it. For the range "ab cd", "ab" is toggled, the cursor moves to "cd" and toggles
	 * it, then stops because no next word remains inside the range. Nothing happens when the
	 * selection is not text.
	 */
	public void sublinharSomentePalavras() throws BeanUnoWrapperException {
		XWordCursor xInternalWordCursor;
		try {
			XSelectionSupplier selection = recuperaSelecaoDoDocumento();
			if(isTextoSelecionado(selection)){
				XIndexAccess elementos = (XIndexAccess) UnoRuntime.queryInterface(XIndexAccess.class, selection.getSelection());
				if (elementos != null && elementos.hasElements()) {
					for (int i = 0; i < elementos.getCount(); i++) {
						XTextRange textRange = (XTextRange) UnoRuntime.queryInterface(XTextRange.class, elementos.getByIndex(i));
						XTextRangeCompare comparador = (XTextRangeCompare) UnoRuntime.queryInterface(XTextRangeCompare.class, textRange.getText());
						// This cursor only marks where the next word starts; the toggling uses a
						// separate cursor from recuperaPropriedadesDaProximaPalavra, so expanding
						// that one never moves this one.
						xInternalWordCursor = recuperaWordCursor(textRange.getStart());
						boolean haPalavras = true;
						while (haPalavras) {
							XTextRange inicio = xInternalWordCursor.getStart();
							XPropertySet xCursorProps = recuperaPropriedadesDaProximaPalavra(inicio);
							defineSublinhado(xCursorProps);
							haPalavras = xInternalWordCursor.gotoNextWord(false);
							// compareRegionEnds returns 1 while the walking cursor ends before the
							// range end; 0 or less means it has reached or passed the range end,
							// so the loop stops there.
							if (comparador.compareRegionEnds(xInternalWordCursor.getEnd(), textRange.getEnd()) <= 0 || !haPalavras)
								break;
						}
					}
				}
			}
		} catch (NoConnectionException e) {
			throw new BeanUnoWrapperException(e);
		} catch (com.sun.star.lang.IndexOutOfBoundsException e) {
			throw new BeanUnoWrapperException(e);
		} catch (WrappedTargetException e) {
			throw new BeanUnoWrapperException(e);
		} catch (com.sun.star.lang.IllegalArgumentException e) {
			throw new BeanUnoWrapperException(e);
		} catch (UnknownPropertyException e) {
			throw new BeanUnoWrapperException(e);
		} catch (PropertyVetoException e) {
			throw new BeanUnoWrapperException(e);
		}
	}

	/**
	 * Converts the table at the cursor to text, with a newline as the delimiter between cells.
	 */
	public void converterTabelaTexto() throws BeanUnoWrapperException {
		Map<String, Object> props = new HashMap<String, Object>();
		props.put("Delimiter", "\n");
		this.executeDispatch(".uno:ConvertTableToText", props);
	}

	public void caracteresNaoImprimiveis() throws BeanUnoWrapperException {
		Map<String, Object> props = new HashMap<String, Object>();
		this.executeDispatch(".uno:ControlCodes", props);
	}
	
	/**
	 * Walks the selection word by word exactly like the no-argument sublinharSomentePalavras, but
	 * toggles each word's case map between TITLE and NONE instead of the underline.
	 */
	public void colocarIniciaisEmMaiuscula() throws BeanUnoWrapperException{
		XWordCursor xInternalWordCursor;
		try {
			XSelectionSupplier selection = recuperaSelecaoDoDocumento();
			if(isTextoSelecionado(selection)){
				XIndexAccess elementos = (XIndexAccess) UnoRuntime.queryInterface(XIndexAccess.class, selection.getSelection());
				if (elementos != null && elementos.hasElements()) {
					for (int i = 0; i < elementos.getCount(); i++) {
						XTextRange textRange = (XTextRange) UnoRuntime.queryInterface(XTextRange.class, elementos.getByIndex(i));
						XTextRangeCompare comparador = (XTextRangeCompare) UnoRuntime.queryInterface(XTextRangeCompare.class, textRange.getText());
						xInternalWordCursor = recuperaWordCursor(textRange.getStart());
						boolean haPalavras = true;
						while (haPalavras) {
							XTextRange inicio = xInternalWordCursor.getStart();
							XPropertySet xCursorProps = recuperaPropriedadesDaProximaPalavra(inicio);
							defineIniciaisEmMaiuscula(xCursorProps);
							haPalavras = xInternalWordCursor.gotoNextWord(false);
							if (comparador.compareRegionEnds(xInternalWordCursor.getEnd(), textRange.getEnd()) <= 0 || !haPalavras)
								break;
						}
					}
				}
			}
		} catch (NoConnectionException e) {
			throw new BeanUnoWrapperException(e);
		} catch (com.sun.star.lang.IndexOutOfBoundsException e) {
			throw new BeanUnoWrapperException(e);
		} catch (WrappedTargetException e) {
			throw new BeanUnoWrapperException(e);
		} catch (com.sun.star.lang.IllegalArgumentException e) {
			throw new BeanUnoWrapperException(e);
		} catch (UnknownPropertyException e) {
			throw new BeanUnoWrapperException(e);
		} catch (PropertyVetoException e) {
			throw new BeanUnoWrapperException(e);
		}
	}

	/**
	 * The bean's controller queried as selection supplier; null when it does not support
	 * XSelectionSupplier.
	 */
	private XSelectionSupplier recuperaSelecaoDoDocumento()
			throws NoConnectionException {
		return (XSelectionSupplier) UnoRuntime.queryInterface(XSelectionSupplier.class, bean.getController());
	}

	/**
	 * True only when the current selection supports the TextRanges service, which is what lets the
	 * word walkers read it through XIndexAccess; a null supplier gives false.
	 */
	private boolean isTextoSelecionado(XSelectionSupplier selection){
		if (selection != null) {
			XServiceInfo xInfo = verificaServicosDisponiveis(selection.getSelection());
			return xInfo.supportsService("com.sun.star.text.TextRanges");
		}
		
		return false;
	}
	
	/**
	 * Writes back the opposite of the current underline, as chosen by getTipoDeSublinhadoAplicado.
	 */
	private void defineSublinhado(XPropertySet xCursorProps)
			throws UnknownPropertyException, WrappedTargetException,
			PropertyVetoException, com.sun.star.lang.IllegalArgumentException {
		short tipoSublinhado = this.getTipoDeSublinhadoAplicado(xCursorProps);
		xCursorProps.setPropertyValue(PROPRIEDADE_SUBLINHADO, tipoSublinhado);
	}
	
	/**
	 * Writes back the opposite of the current case map, as chosen by getTipoCaseAplicado.
	 */
	private void defineIniciaisEmMaiuscula(XPropertySet xCursorProps)
			throws UnknownPropertyException, WrappedTargetException,
			PropertyVetoException, com.sun.star.lang.IllegalArgumentException {
		short tipoCase = this.getTipoCaseAplicado(xCursorProps);
		xCursorProps.setPropertyValue(PROPRIEDADE_MAIUSCULA_MINUSCULA, tipoCase);
	}

	/**
	 * Returns the property set of a new cursor that spans from inicio to the end of its word, so
	 * property writes affect that one word only.
	 */
	private XPropertySet recuperaPropriedadesDaProximaPalavra(XTextRange inicio) {
		XWordCursor xInternalWordCursor = selecionaProximaPalavra(inicio);
		return (XPropertySet) UnoRuntime.queryInterface(XPropertySet.class, xInternalWordCursor);
	}

	/**
	 * Expands a fresh cursor from inicio to the end of the word; when inicio lies inside a word,
	 * only the rest of that word is covered.
	 */
	private XWordCursor selecionaProximaPalavra(XTextRange inicio) {
		XWordCursor xInternalWordCursor = recuperaWordCursor(inicio);
		xInternalWordCursor.gotoEndOfWord(true);
		return xInternalWordCursor;
	}

	/**
	 * Creates a collapsed text cursor at inicio in the text that holds it and views it as a word
	 * cursor.
	 */
	private XWordCursor recuperaWordCursor(XTextRange inicio) {
		XTextCursor cursor = inicio.getText().createTextCursorByRange(inicio);
		return (XWordCursor) UnoRuntime.queryInterface(XWordCursor.class, cursor);
	}

	/**
	 * A word already in TITLE case gets NONE, and any other value, including null, gets TITLE.
	 */
	private short getTipoCaseAplicado(XPropertySet xCursorProps)
			throws UnknownPropertyException, WrappedTargetException {
		Object casePalavra = xCursorProps.getPropertyValue(PROPRIEDADE_MAIUSCULA_MINUSCULA);
		if(casePalavra != null && casePalavra.equals(CaseMap.TITLE)){
			return CaseMap.NONE;
		}
		return CaseMap.TITLE;
	}

	/**
	 * A word with no underline gets SINGLE, and any other value, including null or another
	 * underline style, gets NONE.
	 */
	private short getTipoDeSublinhadoAplicado(XPropertySet xCursorProps)
			throws UnknownPropertyException, WrappedTargetException {
		short tipoSublinhado = FontUnderline.NONE;
		Object underline = xCursorProps.getPropertyValue(PROPRIEDADE_SUBLINHADO);
		if (underline != null && underline.equals(FontUnderline.NONE)) {
			tipoSublinhado = FontUnderline.SINGLE;
		}
		return tipoSublinhado;
	}
	
	/**
	 * Writes every service name the object supports to standard output, then returns its service
	 * info for the caller's check.
	 */
	private XServiceInfo verificaServicosDisponiveis(Object objeto){
		XServiceInfo xInfo = (XServiceInfo)UnoRuntime.queryInterface(XServiceInfo.class, objeto);
	    for ( String servicos: xInfo.getSupportedServiceNames() )
	    	System.out.println(servicos);
	    
	    return xInfo;
	}

}
