/*
 * Hosts one office document inside a closable SWT tab and wires it to the plugin. The constructor
 * builds the tab layout on the calling thread, then a daemon thread loads the document into the
 * OOoBean with retries, creates the UNO wrapper, hides the office's own menu and toolbars, builds
 * the SWT menu and installs a dispatch interceptor. Commands caught by that interceptor return
 * through dispatchActionURI to the UNO wrapper or the plugin dispatcher. The inner DocService lets
 * the plugin close, save, export and query the document and show modal dialogs, and fecharTab
 * tears all of this down.
 */
package br.jus.stf.stfoffice.client.ui;

import static br.jus.stf.stfoffice.DocumentService.StfOfficeDialogOption.NO;
import static br.jus.stf.stfoffice.DocumentService.StfOfficeDialogOption.YES;
import static br.jus.stf.stfoffice.DocumentService.StfOfficeDialogType.QUESTION;

import br.jus.stf.stfoffice.DocumentService;
import br.jus.stf.stfoffice.DocumentService.StfOfficeDialogOption;
import br.jus.stf.stfoffice.DocumentService.StfOfficeDialogType;
import br.jus.stf.stfoffice.DocumentServiceException;
import br.jus.stf.stfoffice.PluginRequisicaoException;
import br.jus.stf.stfoffice.StfOfficePlugin;
import br.jus.stf.stfoffice.bootstrap.startup.util.SwingUtils;
import br.jus.stf.stfoffice.client.DocumentInfo;
import br.jus.stf.stfoffice.client.HandlerMethodNotFoundException;
import br.jus.stf.stfoffice.client.PluginActionHandlerDispatcher;
import br.jus.stf.stfoffice.client.ui.menu.MenuFactory;
import br.jus.stf.stfoffice.client.ui.menu.PluginMenuException;
import br.jus.stf.stfoffice.client.ui.menu.SWTMenuData;
import br.jus.stf.stfoffice.client.uno.BeanUnoWrapper;
import br.jus.stf.stfoffice.client.uno.BeanUnoWrapperException;
import br.jus.stf.stfoffice.client.uno.UnoException;
import br.jus.stf.stfoffice.client.uno.urlfilter.OpenOfficeCommandURLFilterStack;
import br.jus.stf.stfoffice.client.uno.urlfilter.OpenOfficeCommandURLFilters;
import br.jus.stf.stfoffice.client.uno.urlfilter.ToolbarTool;
import br.jus.stf.stfoffice.client.util.OOoBeanAutoSaveThread;

import com.sun.star.awt.Key;
import com.sun.star.awt.KeyEvent;
import com.sun.star.awt.KeyModifier;
import com.sun.star.beans.PropertyValue;
import com.sun.star.beans.PropertyVetoException;
import com.sun.star.beans.UnknownPropertyException;
import com.sun.star.comp.beans.NoConnectionException;
import com.sun.star.comp.beans.OOoBean;
import com.sun.star.frame.DispatchDescriptor;
import com.sun.star.frame.FeatureStateEvent;
import com.sun.star.frame.FrameActionEvent;
import com.sun.star.frame.XController;
import com.sun.star.frame.XDispatch;
import com.sun.star.frame.XDispatchProvider;
import com.sun.star.frame.XDispatchProviderInterception;
import com.sun.star.frame.XDispatchProviderInterceptor;
import com.sun.star.frame.XFrameActionListener;
import com.sun.star.frame.XStatusListener;
import com.sun.star.lang.EventObject;
import com.sun.star.lang.WrappedTargetException;
import com.sun.star.ui.XAcceleratorConfiguration;
import com.sun.star.uno.UnoRuntime;
import com.sun.star.util.CloseVetoException;
import com.sun.star.util.URL;
import com.sun.star.view.XViewSettingsSupplier;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Panel;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RunnableFuture;

import javax.swing.JRootPane;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MessageBox;
import org.picocontainer.MutablePicoContainer;

/**
 * Extends Observable, though no shown method here notifies observers; per-document state lives in
 * the fields, and several are filled in later by the loader thread.
 */
public class DocumentTabController extends Observable {
	
	private static final String CHAVE_READ_ONLY = "ReadOnly";

	private static final Log logger = LogFactory.getLog(DocumentTabController.class);

	private static final String URL_NOVO_DOCUMENTO = "private:factory/swriter";
	
	/**
	 * Translates plugin dialog options to SWT button flags, so several options can be ORed into
	 * one MessageBox style.
	 */
	private static final Map<DocumentService.StfOfficeDialogOption, Integer> dialogOpFlagMap = new HashMap<DocumentService.StfOfficeDialogOption, Integer>();
	
	/**
	 * Reverse of dialogOpFlagMap, built in the static block, mapping the flag that MessageBox.open
	 * returns back to an option; for example SWT.YES maps back to YES.
	 */
	private static final Map<Integer, DocumentService.StfOfficeDialogOption> dialogFlagOpMap;  
	
	/**
	 * Picks the MessageBox icon flag for each dialog type.
	 */
	private static final Map<DocumentService.StfOfficeDialogType, Integer> dialogTypeFlagMap;

	/**
	 * Classpath resource listing command URLs for the filter stack that ToolbarTool applies to the
	 * office toolbars.
	 */
	public static final String URL_EXCLUDE_FILE = "urlExclude.txt";
	
	/**
	 * Failures allowed before opening gives up; trataFalhaDeAberturaDeDocumento throws once the
	 * counter reaches this, so a load can be tried four times.
	 */
	private static final int NUM_TENTATIVAS_ABERTURA = 3;

	static {

		// Each option gets a distinct SWT flag, which keeps the reverse map one-to-one.
		dialogOpFlagMap.put(DocumentService.StfOfficeDialogOption.YES, SWT.YES);
		dialogOpFlagMap.put(DocumentService.StfOfficeDialogOption.NO, SWT.NO);
		dialogOpFlagMap.put(DocumentService.StfOfficeDialogOption.OK, SWT.OK);
		dialogOpFlagMap.put(DocumentService.StfOfficeDialogOption.CANCEL, SWT.CANCEL);
		
		// Built by inverting the forward map so the two cannot disagree.
		dialogFlagOpMap = new HashMap<Integer, DocumentService.StfOfficeDialogOption>();
		
		for(Map.Entry<DocumentService.StfOfficeDialogOption, Integer> e : dialogOpFlagMap.entrySet()) {
			dialogFlagOpMap.put(e.getValue(), e.getKey());
		}
		
		dialogTypeFlagMap = new HashMap<DocumentService.StfOfficeDialogType, Integer>();
		dialogTypeFlagMap.put(DocumentService.StfOfficeDialogType.ERROR, SWT.ICON_ERROR);
		dialogTypeFlagMap.put(DocumentService.StfOfficeDialogType.INFO, SWT.ICON_INFORMATION);
		dialogTypeFlagMap.put(DocumentService.StfOfficeDialogType.QUESTION, SWT.ICON_QUESTION);
		dialogTypeFlagMap.put(DocumentService.StfOfficeDialogType.WARNING, SWT.ICON_WARNING);
	}
	
	/**
	 * Set only when a document is opened editable; fecharTab stops it if it exists.
	 */
	private OOoBeanAutoSaveThread autoSaveThread;

	private final OOoBean bean;
	
	private final CTabItem tabItem;
	
	private Label labelDataHoraSalvamento;
	
	/**
	 * Last save date pushed by atualizarDataAlteracao; the sync label refresh falls back to
	 * docInfo's date while this is null.
	 */
	private String dataAlteracao; 
	
	private GridData dataLabel;
	
	private final Composite comp;
	
	private final Frame awtFrame;
	
	private final Panel awtPanel;

	private final StfOfficeStandardToolBar toolBar;

	private final StfOfficeUIController uiController;
	
	private final DocumentInfo docInfo;

	/**
	 * Registered on the bean's frame by the loader thread; stays null if loading fails before that
	 * step.
	 */
	private OpenOfficeDispatchHandler dispatchInterceptor;

	/**
	 * @return the docInfo
	 */
	public DocumentInfo getDocumentInfo() {
		return docInfo;
	}

	/**
	 * Inner class instance, so its dialogs and close calls act on this tab's widgets and bean.
	 */
	private final DocumentService docService = new DocService();

	/**
	 * Null until the loader thread finishes loading; the inner DocService methods and
	 * dispatchActionURI use it without checking, so they assume loading has finished.
	 */
	private BeanUnoWrapper unoWrapper;

	/**
	 * Volatile because the loader thread writes it and other threads read it; gerarPDF queries
	 * view settings through it.
	 */
	private volatile XController controller;

	/**
	 * Volatile because refreshMenu writes it on the UI thread and tabExposed reads it; null until
	 * the menu has been built while this tab was selected.
	 */
	private volatile Menu menu;
	
	/**
	 * Built lazily once by refreshMenu and reused; fecharTab removes its UNO bindings before
	 * closing the document.
	 */
	private SWTMenuData menuData;
	
	private final StfOfficePlugin plugin;
	
	private final MenuFactory menuFactory;
	
	private final MutablePicoContainer docContainer;
	
	private final PluginActionHandlerDispatcher dispatcher;
	
	@SuppressWarnings("restriction")
	public DocumentTabController(final StfOfficeUIController uiController, final DocumentInfo docInfo, StfOfficePlugin plugin, MenuFactory menuFactory, MutablePicoContainer docContainer, final OOoBean bean, PluginActionHandlerDispatcher dispatcher) throws StfOfficeBeanPanelException {
		assert(uiController != null);
		assert(docInfo != null);
		assert(plugin != null);
		assert(menuFactory != null);
		assert(docContainer != null);
		assert(dispatcher != null);
		
		if (logger.isTraceEnabled()) {
			logger.trace("DocumentTabController: starting");
		}
		// Together with the update override on awtPanel, this keeps AWT from clearing the
		// background before the office window paints over it.
		System.setProperty("sun.awt.noerasebackground", "true");
		this.plugin = plugin;
		this.uiController = uiController;
		this.docInfo = docInfo;
		// The container is stored on the tab item, so code holding the tab can find this
		// document's components.
		this.tabItem = new CTabItem(uiController.getTabFolder(), SWT.CLOSE);
		this.tabItem.setData(docContainer);
		// The tab body holds three rows in one grid column: toolbar composite, embedded AWT area,
		// then the save-date label.
		this.comp = new Composite(uiController.getTabFolder(), SWT.NONE);
		
		// Zero spacing and margins let the embedded office window fill the tab edge to edge.
		GridLayout gridLayout = new GridLayout(1, true);
		gridLayout.verticalSpacing = 0;
		gridLayout.horizontalSpacing = 0;
		gridLayout.marginHeight=0;
		gridLayout.marginWidth=0;
		
		this.comp.setLayout(gridLayout);
		
		Composite compMenuBar = new Composite(this.comp, SWT.NONE);
		
		// SWT.EMBEDDED is required for SWT_AWT.new_Frame to host an AWT frame inside this
		// composite.
		Composite compAwtContainer = new Composite(this.comp, SWT.EMBEDDED);
		GridData awtGridData = new GridData();
		awtGridData.verticalAlignment = GridData.FILL;
		awtGridData.grabExcessVerticalSpace = true;
		awtGridData.horizontalAlignment = GridData.FILL;
		awtGridData.grabExcessHorizontalSpace = true;
		compAwtContainer.setLayoutData(awtGridData);
		compAwtContainer.setLayout(new FillLayout());
		// Bridge from SWT to AWT; the OOoBean is an AWT component and can only be shown through
		// this frame.
		this.awtFrame = SWT_AWT.new_Frame(compAwtContainer);
		// Heavyweight panel holding the Swing root pane in which the bean sits.
		this.awtPanel = new Panel(new BorderLayout()) {
			
			private static final long serialVersionUID = 1L;

			/**
			 * Redirects to {@link #paint}.
			 * 
			 * @param g
			 *            The specified Graphics window
			 */
			public void update(Graphics g) {
				// Calling paint directly skips the default update step that fills the background
				// first.
				paint(g);
			}
			
		};
		
		this.menuFactory = menuFactory;
		this.docContainer = docContainer;
		
		this.dispatcher = dispatcher;
		
		tabItem.setControl(comp);
		tabItem.setText(docInfo.getTitle());
		awtFrame.add(awtPanel);
		// The bean goes into the JRootPane's content pane below.
		final JRootPane root = new JRootPane();
		awtPanel.add(root);
		final Container contentPane = root.getContentPane();
		// Runs on the constructing thread, so the constructor must be called on the SWT UI thread;
		// it adds the label as the third grid row.
		preencherLabelDataHoraSalvoSync();
		if(logger.isInfoEnabled()){
			logger.info("Criando MenuBar para o documento " + docInfo.getTitle());
		}
		// The toolbar comes from the per-document container and gets the read-only and save-only
		// flags, so its buttons match the document's mode.
		this.toolBar = docContainer.getComponent(StfOfficeStandardToolBar.class); 
		this.toolBar.init(this, compMenuBar, docInfo.isSomenteLeitura(), docInfo.isSomenteSalvar());		
		// The bean is added before loading starts; the loader thread fills it later.
		this.bean = bean;
		contentPane.add(this.bean);
		if (logger.isTraceEnabled()) {
			logger.trace("DocumentTabController: leaving");
		}
		// Lays out the three rows now, before the document has loaded.
		comp.layout();
		// Loading runs on a separate daemon thread so the UI thread stays free: the dialogs it
		// shows use asyncExec and block until answered, and could not run if this ran on the UI
		// thread.
		Thread t = new Thread(new Runnable() {
			private Exception exception;
			private ToolbarTool toolbarTool;

			public void run() {
				try {
					// New documents open the blank writer factory URL and are always editable.
					if (docInfo.isNovoDocumento()) {
						// new
						if (logger.isTraceEnabled()) {
							logger.trace("DocumentTabController: loadFromURL: new");
						}
						PropertyValue prop = new PropertyValue();
						prop.Name = CHAVE_READ_ONLY;
						prop.Value = Boolean.FALSE;
						abreDocumentoNoBean(bean, URL_NOVO_DOCUMENTO, prop);
					} else {
						// existing
						if (logger.isTraceEnabled()) {
							logger.trace("DocumentTabController: loadFromURL exisiting");
						}
						
						// A locked document asks the user: YES opens it read-only, NO closes the
						// tab and ends the thread before any of the setup below runs.
						if(docInfo.isBloqueado()) {
							StfOfficeDialogOption resposta = docService.enviarDialogo(
									"O documento está bloqueado pelo seguinte motivo:\n " 
									+ docInfo.getMensagemBloqueio() + " \nDeseja abrir somente para leitura?"
									,"Abrir Documento"
									,new StfOfficeDialogOption[]{YES, NO}
									,QUESTION);
							
							logger.trace("Resposta Dialog: " + resposta.name());
							
							// Any other answer, such as null from a failed dialog, falls through
							// to the setup steps with nothing loaded by this branch.
							if(resposta.equals(StfOfficeDialogOption.YES)) {
								abreDocumentoReadOnly(docInfo, bean);
							} else if(resposta.equals(StfOfficeDialogOption.NO)) {
								fecharTab();
								return;
							}
							
						}else if(!docInfo.isPermissaoEditarTexto()) {
							
							// Same choice as for a locked document, but prompted by missing edit
							// permission and using that permission's message.
							StfOfficeDialogOption resposta = docService.enviarDialogo(
									docInfo.getMensagemPermissaoEditarTexto() + " \nDeseja abrir somente para leitura?"
									,"Abrir Documento"
									,new StfOfficeDialogOption[]{YES, NO}
									,QUESTION);

							logger.trace("Resposta Dialog: " + resposta.name());
							
							if(resposta.equals(StfOfficeDialogOption.YES)) {
								abreDocumentoReadOnly(docInfo, bean);
							} else if(resposta.equals(StfOfficeDialogOption.NO)) {
								fecharTab();
								return;
							}
							
						} else {
							// With no block and with edit permission, the document's own read-only
							// flag decides the mode.
							if(!docInfo.isSomenteLeitura()) {
								PropertyValue prop = new PropertyValue();
								prop.Name = CHAVE_READ_ONLY;
								prop.Value = Boolean.FALSE;
								abreDocumentoNoBean(bean, docInfo.getArqConteudo(), prop);
							} else {
								abreDocumentoReadOnly(docInfo, bean);
							}						
						}
					}
					if (logger.isTraceEnabled()) {
						logger.trace("DocumentTabController: loadFromURL finished");
					}
					if (logger.isTraceEnabled()) {
						logger.trace("BUG1: Calling bean.aquireSystemWindow");
					}
					// Opening messages are shown one by one; each blocks this thread until the
					// user presses OK.
					mostraMensagensDeAbertura(docInfo);
					// The bean needs a system window before the UNO wrapper and frame calls below.
					bean.aquireSystemWindow();
					// From here on the wrapper is available to the toolbar, DocService and
					// dispatchActionURI.
					unoWrapper  = new BeanUnoWrapper(bean);
					
					if (toolBar != null) {
						toolBar.setUnoWrapper(unoWrapper);
					}
					
					if (logger.isTraceEnabled()) {
						logger.trace("DocumentTabController: unoWrapper created");
					}
					if (logger.isTraceEnabled()) {
						logger.trace("BUG1:bean.requestFocus");
					}
					bean.requestFocus();
					if (logger.isTraceEnabled()) {
						logger
								.trace("tabExposed: calling aquireSystemWindow from " +Thread.currentThread().getName());
					}
					// The filter stack is loaded from urlExcludeFile on the classpath and passed
					// to ToolbarTool, which then filters the toolbars, hides the menu bar and
					// hides every toolbar, leaving the SWT menu and toolbar as the controls.
					OpenOfficeCommandURLFilterStack filters = new OpenOfficeCommandURLFilterStack();
					// Yields null when the resource is absent; that null is passed to fromStream
					// unchanged.
					InputStream is = DocumentTabController.class.getClassLoader().getResourceAsStream(URL_EXCLUDE_FILE);
					logger.trace(URL_EXCLUDE_FILE + " stream = " + is);
					filters.add(OpenOfficeCommandURLFilters.fromStream(is, false));
					toolbarTool = new ToolbarTool(bean, filters, true);
					toolbarTool.filterToolBars();
					toolbarTool.hideMenuBar();
					toolbarTool.hideAllToolBars();
					// Stored for gerarPDF, which reads view settings through it.
					controller = bean.getDocument().getCurrentController();
					if (logger.isTraceEnabled()) {
						logger.trace("DocumentTabController: controller = " + controller);
					}
					// Tab selection must happen on the UI thread, so it is posted there.
					uiController.asyncExec(new Runnable() {
						
						public void run() {
							uiController.getTabFolder().setSelection(tabItem);
						}
					});
					// Queued after the selection runnable, so when the menu is built this tab is
					// normally the selected one and its menu is installed at once.
					refreshMenu();
					
					
					// This listener only logs frame actions and disposal.
					bean.getFrame().addFrameActionListener(new XFrameActionListener() {
						
						public void frameAction(FrameActionEvent arg0) {
							if (logger.isInfoEnabled()) {
								logger.info("frame event: frameAction. arg0 = " + arg0 + " Action = " 
										+ arg0.Action + " Action.Value = " + arg0.Action.getValue());
							}
							
						}
						
						public void disposing(EventObject arg0) {
							if (logger.isInfoEnabled()) {
								logger.info("frame event: dispose. arg0 = " + arg0);
							}
							
						}
					});
					// Clears the modified flag after loading and setup, so isModified reflects
					// only edits made afterwards.
					bean.getDocument().setModified(false);
					
					// Interception is queried from the frame so this tab can sit in the frame's
					// dispatch chain.
					XDispatchProviderInterception dispatchInterception = (XDispatchProviderInterception)
					UnoRuntime.queryInterface(
							XDispatchProviderInterception.class, bean.getFrame() );
					
					dispatchInterceptor = new OpenOfficeDispatchHandler();
					
					// From here on, stfoffice: and plugin: command URLs from the office reach
					// dispatchActionURI.
					dispatchInterception.registerDispatchProviderInterceptor(dispatchInterceptor);
					
					// The accelerator configuration comes from the UNO wrapper.
					XAcceleratorConfiguration accelConfig = unoWrapper.getAcceleratorConfiguration();
					
					// Binds this key event to .uno:Paste in the office's global accelerator
					// configuration and stores it, so that the office's key handling sees it.
					KeyEvent kev = new KeyEvent();
					kev.KeyCode = Key.H;
					kev.Modifiers = KeyModifier.SHIFT | KeyModifier.MOD1;
					
					accelConfig.setKeyEvent(kev, ".uno:Paste");
					accelConfig.store();

					
					
				} catch (Exception e) {

					// Any failure above, including FalhaAberturaDocumentoException after all
					// retries, closes the tab; a failure while closing ends this thread with a
					// RuntimeException.
					logger.error("Ocorreu um erro ao abrir a tab do documento.", e);

					try {
						fecharTab();
					} catch (StfOfficeBeanPanelException e1) {
						throw new RuntimeException(e1);
					}

				}

			}

			// Passes ReadOnly=TRUE, which also keeps abreDocumentoNoBean from starting the
			// auto-save thread.
			private void abreDocumentoReadOnly(final DocumentInfo docInfo, final OOoBean bean)
					throws NoConnectionException, IOException,
					com.sun.star.lang.IllegalArgumentException, CloseVetoException,
					MalformedURLException, FalhaAberturaDocumentoException {
				PropertyValue prop = new PropertyValue();
				prop.Name = CHAVE_READ_ONLY;
				prop.Value = Boolean.TRUE;
				abreDocumentoNoBean(bean, docInfo.getArqConteudo(), prop);
				
				
				if (logger.isTraceEnabled()) {
					logger.trace("DocumentTabController: loadFromURL readOnly");
				}
				
			}

			// A null message list shows nothing; each message is a modal INFO dialog with only OK.
			private void mostraMensagensDeAbertura(final DocumentInfo docInfo) throws DocumentServiceException{
				if(docInfo.getMensagensDeAbertura() != null){
					for (String mensagem : docInfo.getMensagensDeAbertura()) {
						docService.enviarDialogo(mensagem,
								"Mensagem de alerta",
								new StfOfficeDialogOption[] { StfOfficeDialogOption.OK },
								StfOfficeDialogType.INFO);												
					}
				}
			}
			
		});
		// Daemon, so a load still in progress does not keep the JVM alive at exit.
		t.setDaemon(true);
		t.start();
	}

	public void shutdownTab() {
		if (logger.isTraceEnabled()) {
			logger.trace("shutdownTab");
		}
	}

	/**
	 * Called when the tab comes to the front; it reinstalls this document's menu if one was built
	 * and updates the window title.
	 */
	public void tabExposed() throws StfOfficeBeanPanelException {
				if (logger.isTraceEnabled()) {
					logger.trace("tabExposed: starting with controller = " + controller + ", menu = " + menu);
				}
				// The menu is null before refreshMenu has run, so only the title changes in that
				// case.
				if (menu != null) {
					if (logger.isTraceEnabled()) {
						logger.trace("tabExposed: has a menu");
						logger.trace("tabExposed: calling setCurrentMenu");
					}
					uiController.setCurrentMenu(menu);
				}
				
		uiController.setTitle(plugin.getName(), docInfo.getTitle());
	}
	

	/**
	 * Runs on the UI thread because the menu widgets are SWT; it uses unoWrapper, so it is called
	 * only after the wrapper exists.
	 */
	private void refreshMenu() {
		uiController.asyncExec(new Runnable() {
			
			public void run() {
				long menuLoadTime = System.currentTimeMillis();
				// The menu is built once; later calls reuse menuData, and a build failure leaves
				// it null so the next call retries.
				if (menuData == null) {
					if (logger.isTraceEnabled()) {
						logger.trace("refreshMenu: menu is null");
					}
					try {
						menuData = menuFactory.getMenu(DocumentTabController.this);
						menuData.setupUno(unoWrapper);
						menuData.setupAccelerators(unoWrapper);
					} catch (PluginMenuException e) {
						logger.error("Erro criando menu", e);
						return;
					} catch (UnoException e) {
						logger.error("Erro criando menu", e);
						return;
					}
				}
				// Installs the menu only when this tab is the selected one; otherwise tabExposed
				// installs it later.
				if (uiController.getTabFolder().getSelection().equals(tabItem)) {
					menu = menuData.getMenu();
					uiController.setCurrentMenu(menu);
				}
				if (logger.isInfoEnabled()) {
					logger.info("A construção do Menu levou: " + (System.currentTimeMillis() - menuLoadTime) / 1000f + "s");
				}
			}
		});
	}	

	/**
	 * Plugin-facing operations on this tab's document; every call goes to the outer instance's
	 * bean, wrapper and widgets.
	 */
	private class DocService implements DocumentService {
		
		/**
		 * List of request strings given by setRequests; fecharDocumento(URI) removes from it.
		 */
		private List<String> requests;

		public DocService() {
		}
		
		public void fecharDocumento() throws DocumentServiceException {
			try {
				fecharTab();
				if (logger.isTraceEnabled()) {
					logger.trace("Documento Fechado!");
				}
			} catch (StfOfficeBeanPanelException e) {
				throw new DocumentServiceException("fecharDocumento", e);
			}
		}

		/**
		 * Export can change the view's ShowOnlineLayout setting, so the value is read first and
		 * written back after the PDF file is produced.
		 */
		public File gerarPDF() throws DocumentServiceException {
			try {

				XViewSettingsSupplier settingsSupplier = (XViewSettingsSupplier)UnoRuntime.queryInterface(
				        XViewSettingsSupplier.class, controller );
				// Needs controller, which is set only after loading.
				Boolean showOnlineLayout = (Boolean) settingsSupplier.getViewSettings().getPropertyValue("ShowOnlineLayout");
				if (logger.isTraceEnabled()) {
					logger.trace("gerarPDF: showOnlineLayout = " + showOnlineLayout);
				}
				File res = unoWrapper.exportarPdf();
				// Restores the value read before the export.
				settingsSupplier.getViewSettings().setPropertyValue("ShowOnlineLayout", showOnlineLayout);
				return res;
			} catch (BeanUnoWrapperException e) {
				throw new DocumentServiceException("gerarPdf", e);
			} catch (UnknownPropertyException e) {
				throw new DocumentServiceException("gerarPdf", e);
			} catch (WrappedTargetException e) {
				throw new DocumentServiceException("gerarPdf", e);
			} catch (PropertyVetoException e) {
				throw new DocumentServiceException("gerarPdf", e);
			} catch (com.sun.star.lang.IllegalArgumentException e) {
				throw new DocumentServiceException("gerarPdf", e);
			}
		}

		/**
		 * Delegates to the wrapper's disk save and wraps its failure.
		 */
		public File salvarDocumento() throws DocumentServiceException {
			try {
				return unoWrapper.salvarDocumentoDisco();
			} catch (BeanUnoWrapperException e) {
				throw new DocumentServiceException("salvarDocumento", e);
			} 
		}
		
		/**
		 * Shows an SWT MessageBox on the UI thread and blocks the caller until it closes,
		 * returning the chosen option; a null message shows nothing and returns null.
		 */
		public StfOfficeDialogOption enviarDialogo(final String mensagem, final String titulo, 
				final StfOfficeDialogOption[] operacoes, final StfOfficeDialogType tipo) 
						throws DocumentServiceException {
			if (mensagem != null) {
				// ORs the flag of each requested option; with no options the style carries no
				// button flag.
				int swtOption = 0;
				for(int i = 0; i < operacoes.length; i++) {
					StfOfficeDialogOption op = operacoes[i];
					if(i == 0) {
						swtOption = DocumentTabController.dialogOpFlagMap.get(op); 
					} else {
						swtOption = swtOption | DocumentTabController.dialogOpFlagMap.get(op);
					}
				}
				
				// Example: {YES, NO} with QUESTION gives SWT.YES | SWT.NO | SWT.APPLICATION_MODAL
				// | SWT.ICON_QUESTION.
				final int style = swtOption | SWT.APPLICATION_MODAL | DocumentTabController.dialogTypeFlagMap.get(tipo);
				
				// The box must be created on the display thread, so it is wrapped in a FutureTask
				// whose result this thread waits for.
				RunnableFuture<Integer> result = new FutureTask<Integer>( new Callable<Integer>() {
					
					public Integer call() throws com.sun.star.uno.Exception {
						MessageBox messageBox = new MessageBox(uiController.getShell(), style);
						messageBox.setText(titulo);
						messageBox.setMessage(mensagem);
						return messageBox.open();
					}
				});
				
				// asyncExec queues the task; calling this method from the display thread would
				// make result.get() wait for work that thread can never reach.
				tabItem.getDisplay().asyncExec(result);
				
				try {
					// Maps the button flag returned by open back to an option; an interrupted wait
					// or a failure in the box returns null.
					return DocumentTabController.dialogFlagOpMap.get(result.get());
				} catch (InterruptedException e) {
					logger.error("Erro ao executar o Future action", e);
					return null;
				} catch (ExecutionException e) {
					logger.error("Erro ao executar o Future action", e);
					return null;
				}
			} else {
				return null;
			}
		}


		/**
		 * Selects this tab and shows the shell, posted to the UI thread.
		 */
		public void focaliza() {
			tabItem.getDisplay().asyncExec(new Runnable() {
				
				public void run() {
					uiController.getTabFolder().setSelection(tabItem);
					uiController.getShell().setVisible(true);
				}
			});
		}

		/**
		 * Reads the office document's modified flag, which the loader cleared after opening.
		 */
		public boolean isModified() throws DocumentServiceException {
			try {
				if (logger.isInfoEnabled()) {
					logger.info("Recuperando o status do documento: " + bean.getDocument().isModified());
				}
				return bean.getDocument().isModified();
			} catch (NoConnectionException e) {
				throw new DocumentServiceException("Nï¿½o foi possï¿½vel recuperar o estado do documento", e);
			}
		}

		public void setRequests(List<String> requests) {
			this.requests = requests;
		}

		/**
		 * The URI's string form is removed from the list set by setRequests, then the tab is
		 * closed.
		 */
		public void fecharDocumento(URI requisicao) throws DocumentServiceException {
			System.out.println("Requisicao [" + requisicao + "].");
			System.out.println("Antes: Requisicoes [" + requests + "].");
			requests.remove(requisicao.toString());
			System.out.println("Depois: Requisicoes [" + requests + "].");
			fecharDocumento();
		}

		/**
		 * Returns the bean held by the wrapper, so it requires loading to have finished.
		 */
		public OOoBean getBean() throws DocumentServiceException {
			 return DocumentTabController.this.unoWrapper.getBean();
		}
		
		/**
		 * Remembers the date for later sync refreshes and updates the label on the UI thread.
		 */
		public void atualizarDataAlteracao(String data) throws DocumentServiceException {
			dataAlteracao = data;
			preencherLabelDataHoraSalvoAsync(data);			
		}

	}

	/**
	 * @throws StfOfficeBeanPanelException 
	 */
	private void fecharTab() throws StfOfficeBeanPanelException {
		// Disposal is posted to the UI thread, since this can run on the loader thread; the steps
		// below run without waiting for it.
		tabItem.getDisplay().asyncExec(new Runnable() {
			
			public void run() {
				tabItem.dispose();
			}
		});
		// Unregisters this document's request container from the UI controller.
		uiController.removeRequisicao(docContainer);
		try {
			// A null wrapper means loading never got that far, so there is no document to close.
			if (unoWrapper != null) {
				// the menu may not have been built yet
				if (menuData != null) {
					menuData.remove(unoWrapper);
				}
				unoWrapper.fecharDocumento();
			}
			// Stops auto-save only if an editable document started it.
			if(autoSaveThread != null){
				autoSaveThread.setAtivo(false);
			}
			this.getUIController().checaNumeroDeTabs();
		} catch (BeanUnoWrapperException e) {
			throw new StfOfficeBeanPanelException("fecharTab", e);
		}
	}
	
	/**
	 * Dispatches the given action on a daemon thread: ".uno:" commands go to
	 * the UNO wrapper, anything else to the plugin's action handlers.
	 * 
	 * @param action
	 *            command URL to dispatch
	 * @param props
	 *            arguments of the command
	 */
	public void dispatchActionURI(final String action, final PropertyValue[] props) {
		// Each action runs on its own daemon thread, so office dispatch callbacks return at once
		// and slow plugin handlers do not block the office.
		Thread t = new Thread() {
		
			public void run() {
				try {
					// ".uno:" commands go back to the office through the wrapper; everything else,
					// such as stfoffice: or plugin: URLs, goes to the plugin dispatcher with this
					// document's container.
					if(action.startsWith(".uno:")){
						unoWrapper.executeDispatchProps(action, props);
					} else {
						//here we call actions on the Plugin.
						try {
							dispatcher.dispatch(action, docContainer);
						} catch (PluginRequisicaoException e) {
							logger.error(e);
							SwingUtils.reportarErro(e.getMessage(), "Erro ao executar a ação.");
						}
					}
				} catch (HandlerMethodNotFoundException e) {
					logger.error("No handler found for action: " + action, e);
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}

	/**
	 * @return the docService
	 */
	public DocumentService getDocService() {
		return docService;
	}

	/**
	 * @return the bean
	 */
	public OOoBean getBean() {
		return bean;
	}
	
	/**
	 * @return the uiController
	 */
	public StfOfficeUIController getUIController() {
		return uiController;
	}

	/**
	 * @param bean
	 * @param arqConteudo
	 * @param prop
	 * @throws FalhaAberturaDocumentoException 
	 */
	private void abreDocumentoNoBean(OOoBean bean, File arqConteudo, PropertyValue...prop) throws FalhaAberturaDocumentoException {
		// Turns the file into a URL string and delegates to the string overload.
		try {
			String urlArquivo = arqConteudo.toURI().toURL().toExternalForm().replaceFirst("file:", "file://");
			abreDocumentoNoBean(bean, urlArquivo, prop);
		} catch (MalformedURLException e) {
			throw new FalhaAberturaDocumentoException(e);
		}
	}

	/**
	 * @param bean
	 * @param prop
	 * @throws FalhaAberturaDocumentoException 
	 */
	private void abreDocumentoNoBean(OOoBean bean, String urlArquivo, PropertyValue...prop) throws FalhaAberturaDocumentoException {
		// Loops until a load succeeds or trataFalhaDeAberturaDeDocumento throws; the counter goes
		// 0, 1, 2, 3, and the failure at 3 ends the loop.
		boolean failed = true;
		int tentativa = 0;
		do {
			try {
				boolean readOnly = false;
				// readOnly is recomputed for each property, so the value kept is the one from the
				// last property in prop.
				for (PropertyValue propertyValue : prop) {
					logger.info("Propriedade: " + propertyValue.Name + " Valor: " + propertyValue.Value);
					readOnly = propertyValue.Name.equals(CHAVE_READ_ONLY) && propertyValue.Value.equals(Boolean.TRUE);
				}
				// Auto-save starts only after a successful editable load.
				bean.loadFromURL(urlArquivo, prop);
				if(!readOnly){
					carregaThreadDeAutoSalvamento(bean);
				}
				failed = false;
			} catch (Exception e) {
				logger.error(MessageFormat.format("Ocorreu um erro ao tentar abrir o documento. Tentando abrir novamente (Tentativa {0} de {1})...", tentativa, NUM_TENTATIVAS_ABERTURA), e);
				// Increments the counter or, at the limit, shows an error dialog and throws, which
				// leaves this loop.
				tentativa = trataFalhaDeAberturaDeDocumento(tentativa, e);
				// Clears the bean before the next attempt.
				bean.clear();
			}
		}while(failed);
	}

	/**
	 * @param bean
	 */
	private void carregaThreadDeAutoSalvamento(OOoBean bean) {
		// Replaces the field with the new thread.
		OOoBeanAutoSaveThread autoSaveThread = new OOoBeanAutoSaveThread(bean);
		autoSaveThread.start();
		this.autoSaveThread = autoSaveThread;
	}

	/**
	 * @param tentativa
	 * @param e
	 * @return
	 * @throws FalhaAberturaDocumentoException
	 */
	private int trataFalhaDeAberturaDeDocumento(int tentativa, Exception e)
			throws FalhaAberturaDocumentoException {
		// At the limit the user is told the tab will close; if the dialog itself fails, the
		// failure is ignored and the open error is still thrown.
		if(tentativa >= NUM_TENTATIVAS_ABERTURA){
			try {
				docService.enviarDialogo(
						"Ocorreu um erro ao abrir o documento solicitado, e a aba será fechada. \n" +
						"Por favor, tente abrir o documento novamente.",
						"Abrir Documento",
						new StfOfficeDialogOption[] { StfOfficeDialogOption.OK },
						StfOfficeDialogType.ERROR);
			} catch (DocumentServiceException e1) {
				// Não dá pra enviar o dialogo por UI.
			}
			throw new FalhaAberturaDocumentoException(e);
		}
		
		// Below the limit, the returned count is the next attempt's counter.
		tentativa++;
		return tentativa;
	}
	
	/**
	 * Cria ou atualiza a label que mostra a data / hora do último salvamento.
	 */
	public void preencherLabelDataHoraSalvoSync() {

		// Creates the label on first call; later calls rebuild its text and bold font. Both run
		// directly on the current thread, which must be the UI thread.
		if (labelDataHoraSalvamento == null) {
			labelDataHoraSalvamento = new Label(comp, SWT.BORDER);
			FontData[] fd = labelDataHoraSalvamento.getFont().getFontData();
			fd[0].setStyle(SWT.BOLD);
			Font f = labelDataHoraSalvamento.getFont();
			// First display uses the date from docInfo; a null date gives an empty label.
			labelDataHoraSalvamento.setText(montarTextoLabelDataUltimaAlteracao(docInfo.getDataAlteracao()));
			labelDataHoraSalvamento.setFont(new Font(this.comp.getDisplay(), fd[0]));

			// Top-aligned, fills the width and does not take extra height, leaving the rest to the
			// embedded office area.
			dataLabel = new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1);
			labelDataHoraSalvamento.setLayoutData(dataLabel);
			uiController.update();
		}else if(labelDataHoraSalvamento != null){
			// Uses the date saved by atualizarDataAlteracao if any, else docInfo's date.
			if(dataAlteracao == null){
				dataAlteracao = docInfo.getDataAlteracao();
			}
			FontData[] fd = labelDataHoraSalvamento.getFont().getFontData();
			fd[0].setStyle(SWT.BOLD);
			Font f = labelDataHoraSalvamento.getFont();
			labelDataHoraSalvamento.setText(montarTextoLabelDataUltimaAlteracao(dataAlteracao));
			labelDataHoraSalvamento.setFont(new Font(this.comp.getDisplay(), fd[0]));
			labelDataHoraSalvamento.setLayoutData(dataLabel);
			uiController.update();
		}
	}
	
	/**
	 * @param dataFormatada
	 * @return
	 */
	private String montarTextoLabelDataUltimaAlteracao(String dataFormatada) {
		
		if(dataFormatada != null){			
			return "Salvo em: ".concat(dataFormatada);
		} else {
			return "";
		}
	}
	
	/**
	 * Atualiza a label que mostra a data / hora da última alteração. A chamada é feita na Thread de UI do SWT.  
	 */
	public void preencherLabelDataHoraSalvoAsync(final String data) {
		
		// Same label update as the sync version but posted to the UI thread and using the given
		// date, so non-UI threads such as DocService callers can call it.
		uiController.asyncExec(
				new Runnable(){
					
					public void run() {
						// The label may not exist yet if this is posted before the sync version
						// has run.
						if (labelDataHoraSalvamento == null) {
							labelDataHoraSalvamento = new Label(comp, SWT.BORDER);
							FontData[] fd = labelDataHoraSalvamento.getFont().getFontData();
							fd[0].setStyle(SWT.BOLD);
							Font f = labelDataHoraSalvamento.getFont();
							labelDataHoraSalvamento.setText(montarTextoLabelDataUltimaAlteracao(data));
							labelDataHoraSalvamento.setFont(new Font(comp.getDisplay(), fd[0]));

							dataLabel = new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1);
							labelDataHoraSalvamento.setLayoutData(dataLabel);
							uiController.update();
						}else{
							FontData[] fd = labelDataHoraSalvamento.getFont().getFontData();
							fd[0].setStyle(SWT.BOLD);
							Font f = labelDataHoraSalvamento.getFont();
							labelDataHoraSalvamento.setText(montarTextoLabelDataUltimaAlteracao(data));
							labelDataHoraSalvamento.setFont(new Font(comp.getDisplay(), fd[0]));
							// f is the bold font made by the previous call, no longer in use
							f.dispose();
							uiController.update();
						}

					}

				}
		);
	}

	/**
	 * Sits in the frame's dispatch chain: it handles stfoffice: and plugin: URLs itself,
	 * suppresses the configure dialog, and passes every other URL to the next provider.
	 */
	@SuppressWarnings("restriction")
	private class OpenOfficeDispatchHandler implements
			XDispatchProviderInterceptor, XDispatchProvider, XDispatch {

		/**
		 * Master and slave are set by the frame when the interceptor is registered; slave is the
		 * next provider in the chain.
		 */
		private XDispatchProvider master;
		private XDispatchProvider slave;

		public XDispatchProvider getMasterDispatchProvider() {
			return master;
		}

		public XDispatchProvider getSlaveDispatchProvider() {
			return slave;
		}

		public void setMasterDispatchProvider(XDispatchProvider provider) {
			master = provider;		
		}

		public void setSlaveDispatchProvider(XDispatchProvider provider) {
			slave = provider;
		}

		@SuppressWarnings("restriction")
		public XDispatch queryDispatch(URL cmd, String targetFrameName, int searchFlags) {
			// Returning this makes the office call dispatch and addStatusListener here for these
			// protocols.
			if (cmd.Protocol.equals("stfoffice:") || cmd.Protocol.equals("plugin:")) {
				return this;
			} else if (cmd.Complete.equals(".uno:ConfigureDialog")){
				return null;
			}else {
				// Without a slave, null is returned and the command has no handler.
				if (slave != null)
					return slave.queryDispatch(cmd, targetFrameName, searchFlags);
				else
					return null;
			} 
		}


		@SuppressWarnings("restriction")
		public XDispatch[] queryDispatches(DispatchDescriptor[] dispatches) {
			StringBuffer sb = new StringBuffer();
			for (DispatchDescriptor d : dispatches) {
				sb.append("   URL: " + d.FeatureURL.Complete + ", Frame: " + d.FrameName + ", SearchFlags: " + d.SearchFlags + "\n");
			}
			if(logger.isTraceEnabled())
				logger.trace("DispatchManager: queryDispatches: \n" + sb);
			// Without a slave, an array of nulls of the same length is returned.
			if (slave != null)
				return slave.queryDispatches(dispatches);
			else
				return new XDispatch[dispatches.length];
		}

		/**
		 * Replies once, on a new thread, with an event marking the URL enabled and its state TRUE,
		 * so every plugin command shows as available; no later updates are sent.
		 */
		public void addStatusListener(final XStatusListener listener,
				final URL url) {
			if(logger.isTraceEnabled())
				logger.trace("DispatchManager: addStatusListener: listener: " + listener + ", url: " + url.Complete);
			// The reply runs on a separate thread, outside this office callback.
			Thread t = new Thread() {
				
				public void run() {
					FeatureStateEvent ev = new FeatureStateEvent();
					ev.FeatureDescriptor = "";
					ev.FeatureURL = url;
					ev.IsEnabled = true;
					ev.Requery = false;
					ev.Source = null;
					ev.State = Boolean.TRUE;
					listener.statusChanged(ev);
				}
			};
			t.start();
		}

		/**
		 * Logs the arguments and hands the full URL to dispatchActionURI, which runs it on its own
		 * thread.
		 */
		public void dispatch(URL url, PropertyValue[] props) {
		StringBuffer sb = new StringBuffer();
		for (PropertyValue pv : props) {
			sb.append(pv.Name + " : " + pv.Value + ", ");
		}
		if(logger.isTraceEnabled())
			logger.trace("DispatchManager: dispatch: url: " + url.Complete + ", args: {" + sb + "}");
		// The URL is not .uno:, so dispatchActionURI routes it to the plugin dispatcher.
		dispatchActionURI(url.Complete, props);		
	}

		/**
		 * Nothing is kept per listener, so removal only logs.
		 */
		public void removeStatusListener(XStatusListener listener, URL url) {
		if(logger.isTraceEnabled())
			logger.trace("DispatchManager: removeStatusListener: listener: " + listener + ", url: " + url.Complete);
		}

	}

}
