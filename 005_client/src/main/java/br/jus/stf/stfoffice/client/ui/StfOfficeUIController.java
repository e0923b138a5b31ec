package br.jus.stf.stfoffice.client.ui;

import br.jus.stf.stfoffice.DocumentService;
import br.jus.stf.stfoffice.PluginRequisicaoException;
import br.jus.stf.stfoffice.StfOfficeServiceException;
import br.jus.stf.stfoffice.bootstrap.ArgumentosRequisicao;
import br.jus.stf.stfoffice.bootstrap.startup.util.SwingUtils;
import br.jus.stf.stfoffice.client.HandlerMethodNotFoundException;
import br.jus.stf.stfoffice.client.PluginActionHandlerDispatcher;
import br.jus.stf.stfoffice.client.ui.menu.MenuFactory;
import br.jus.stf.stfoffice.client.util.OOoBeanProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabFolder2Listener;
import org.eclipse.swt.custom.CTabFolderEvent;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.MenuDetectEvent;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.ShellListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tray;
import org.eclipse.swt.widgets.TrayItem;
import org.picocontainer.Characteristics;
import org.picocontainer.MutablePicoContainer;
import org.picocontainer.Parameter;
import org.picocontainer.injectors.ProviderAdapter;

/**
 * Classe que encapsula o relacionamento do SWT com o STFOffice:
 * janela principal, ícone do tray e abas de documentos.
 *
 * Esta classe é acessada a partir de vários threads; as alterações
 * de UI são repassadas ao display do SWT.
 */
public class StfOfficeUIController {

	// logger do componente
    private static final Log log = LogFactory.getLog(StfOfficeUIController.class);
    
    // o arquivo dentro do classpath que é usado para o ícone do tray
    private static final String TRAY_ICON_RESOURCE = "tray-icon.png";

    // O atalho para o diretório de configurações do usuário
	private static final String CONFIG_DIR_USER_HOME = System.getProperty("user.home");
	// o caminho (dentro do diretório de configurações) para o arquivo de configuração global de atalhos
	private static final String CONFIG_DIR_ATALHO_GLOBAL = "\\Dados de aplicativos\\BrOffice.org2\\user\\config\\soffice.cfg\\global\\accelerator\\pt-BR\\current.xml";
	// O caminho (dentro do diretório de configurações) para o arquivo de configuração de atalhos do Writer
	private static final String CONFIG_DIR_ATALHO_WRITER = "\\Dados de aplicativos\\BrOffice.org2\\user\\config\\soffice.cfg\\modules\\swriter\\accelerator\\pt-BR\\current.xml";
	
    // A lista de requisições ativas (sincronizada: a alteram os threads dos pedidos, da UI e dos fechamentos)
    private static List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    

    // o display SWT do os
    private final Display display;

    // o shell SWT principal do sistema
    private final Shell shell;
    
    private final CTabFolder folder;
    
    private Menu currentMenu;
    
    private final TrayItem trayItemIcon;
    
    private final Menu trayIconMenu;
    
    private final Shell browserShell;

    /**
     * Construtor principal do StfOfficeUIController
     * 
     * @param display O SWT display
     */
    public StfOfficeUIController(final Display display) {
        if (log.isInfoEnabled()) {
            log.info("STFOfficeUIController: constructor starting display = " + display);
        }

        // This check is active only when assertions are enabled.
        assert display != null;

        this.display = display;
        
        
        this.shell = new Shell(display, SWT.SHELL_TRIM);
        shell.setLayout(new GridLayout());

        
        final Image trayIconImage = new Image(display, StfOfficeUIController.class.getClassLoader()
                .getResourceAsStream(TRAY_ICON_RESOURCE));

        final Tray tray = display.getSystemTray();

        shell.setImage(trayIconImage);
        
        trayItemIcon = new TrayItem(tray, SWT.NULL);
        trayItemIcon.setImage(trayIconImage);
        trayItemIcon.setToolTipText("Inicialização rápida do STFOffice");
                
        trayIconMenu = new Menu(shell, SWT.POP_UP);
        MenuItem menuItemTray = new MenuItem(trayIconMenu, SWT.PUSH);
        menuItemTray.setText("Sobre o STFOffice...");
        menuItemTray.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent event) {
			}

			@Override
			public void widgetSelected(SelectionEvent event) {
				if (log.isTraceEnabled()) {
					log.trace("Tray Icon event: " + event.text);
				}
				// browserShell is assigned later in this constructor. The menu can only fire after
				// construction, so the field is set by then.
				display.asyncExec(new Runnable() {
					public void run() {
						browserShell.setVisible(true);
					}
				});
			}
        	
        });
        menuItemTray = new MenuItem(trayIconMenu, SWT.SEPARATOR);
        menuItemTray = new MenuItem(trayIconMenu, SWT.PUSH);
        menuItemTray.setText("Sair");
        menuItemTray.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent event) {
			}

			@Override
			public void widgetSelected(SelectionEvent event) {
				if (log.isTraceEnabled()) {
					log.trace("Tray Icon event: " + event.text);
				}
				shutdown();
			}
        	
        });
        // The popup menu is shown when a context menu is requested on the tray icon.
        trayItemIcon.addMenuDetectListener(new MenuDetectListener() {

			@Override
			public void menuDetected(MenuDetectEvent event) {
				if (log.isTraceEnabled()) {
					log.trace("Evento Tray Menu: " + event);
				}
				trayIconMenu.setVisible(true);
			}
        	
        });
        trayItemIcon.setVisible(true);
        
        browserShell = new Shell(display, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
        browserShell.setSize(640, 480);
        browserShell.addShellListener(new ShellListener() {
			
			public void shellIconified(ShellEvent e) {
			}
			
			public void shellDeiconified(ShellEvent e) {
			}
			
			public void shellDeactivated(ShellEvent e) {
			}
			
			public void shellClosed(ShellEvent e) {
				// a janela de About só é escondida, nunca fechada
				e.doit = false;
				browserShell.setVisible(false);
				if (log.isTraceEnabled()) {
					log.trace("Close");
				}
			}
			
			public void shellActivated(ShellEvent e) {
			}
		});
		Browser aboutDialog = new Browser(browserShell, SWT.NONE);
		aboutDialog.setSize(640, 480);
		InputStream istreamAbout = StfOfficeUIController.class.getClassLoader().getResourceAsStream("about.html");
		FileOutputStream fos = null;
		try {
			File fileAbout = File.createTempFile("about", ".html");
			fileAbout.deleteOnExit();
			fos = new FileOutputStream(fileAbout);
			// The HTML resource is copied byte by byte into a temporary file so the Browser can
			// load it through a file URL.
			int readByte = istreamAbout.read();
			while(readByte != -1) {
				fos.write(readByte);
				readByte = istreamAbout.read();
			}
			fos.close();
			String url = "file:///" + fileAbout.getPath();
			if (log.isInfoEnabled()) {
				log.info("O endereço do arquivo de About é: " + url);
			}
			aboutDialog.setUrl(url);
		}
		catch (IOException e) {
			log.error("Não foi possível carregar o arquivo de \"About\"", e);
		}
		finally {
			IOUtils.closeQuietly(fos);
			IOUtils.closeQuietly(istreamAbout);
		}
                
        folder = new CTabFolder(shell, SWT.BORDER);
        
        final GridData folderGridData = new GridData(GridData.FILL, GridData.FILL, true, true);
        folder.setLayoutData(folderGridData);
        
        Image im = new Image(display, StfOfficeUIController.class.getClassLoader().getResourceAsStream("tabBackground.png"));
        folder.setSelectionBackground(new Color(display, 224, 224, 224));
        folder.setSelectionBackground(im);
        folder.setTabHeight(25);
        folder.setMaximized(true);
        folder.setSimple(false);
        folder.setUnselectedImageVisible(false);
        folder.setUnselectedCloseVisible(false);
                
        addListeners();
        
        shell.setSize(800, 600);
        // The shell is opened so its native window exists, then hidden at once. It stays hidden
        // until the first tab appears.
        shell.open();
        shell.setVisible(false);
        
        if (log.isInfoEnabled()) {
            log.info("STOfficeUIController constructor: leaving");
        }
        
    }
	
	/**
	 * Fecha a aba de um documento
	 * @param container
	 * @throws PluginRequisicaoException
	 */
	private static void fecharAba(MutablePicoContainer container) throws PluginRequisicaoException {
		// The URI leaves the request list before the plugin is called, so it is gone even if the
		// dispatch fails. List.remove drops only the first matching entry, so a URI added twice
		// needs two removals.
		requests.remove(getUriRequisicao(container));
		PluginActionHandlerDispatcher dispatcher = container.getComponent(PluginActionHandlerDispatcher.class);
		try {
			dispatcher.dispatch("fecharDocumento", container);
		}
		catch (HandlerMethodNotFoundException e) {
			log.error("Ação fechar não encontrada no plugin", e);
			throw new RuntimeException("Ação fechar não encontrada no plugin", e);
		}
	}
    
	/**
	 * Coloca o texto indicado na barra de títulos da janela principal.
	 * @param plugin
	 * @param doc
	 */
    public void setTitle(final String plugin, final String doc) {
        // With plugin "Editor" and doc "a.odt" the title becomes "STF Office - Editor - a.odt".
        display.asyncExec(new Runnable() { 
        	public void run() {
                String newTitle = "STF Office - " + plugin + " - " + doc;
                if (log.isTraceEnabled()) {
                    log.trace("setTitle: titulo = " + newTitle);
                }
                shell.setText(newTitle);
        	}
        });
    }
    
    private void trataErroDeFechamentoAba(PluginRequisicaoException e) {
		/*
		 * Diz ao usuário para fechar o STFOffice e abrir o documento
		 * novamente
		 */
		log.error("Erro ao fechar a aba do STFOffice", e);
		SwingUtils.reportarErro("Ocorreu um erro ao fechar a aba do documento. O STFOffice terá que ser fechado, e o documento reaberto.", "Erro no STFOffice.");
		// Ends the whole JVM, daemon workers included, after the user has seen the message.
		System.exit(1); 
    }
    
    /**
     * Adiciona event listeners à folha de tabs e ao frame geral 
     * da aplicação
     */
    private void addListeners() {
    	folder.addSelectionListener(new TabSelectionListener());
    	
    	folder.addCTabFolder2Listener(new CTabFolder2Listener() {
			
			public void showList(CTabFolderEvent event) {
			}
			
			public void restore(CTabFolderEvent event) {
			}
			
			public void minimize(CTabFolderEvent event) {
			}
			
			public void maximize(CTabFolderEvent event) {
			}
			
			public void close(CTabFolderEvent event) {
				final MutablePicoContainer container = (MutablePicoContainer) event.item.getData();
				// event.doit = false keeps the tab open. The close is delegated to the plugin's
				// "fecharDocumento" action on a daemon thread, so the SWT thread is not blocked.
				// The worker takes the same monitor, so it starts only after this handler has
				// released it.
				synchronized (StfOfficeUIController.this) {
					/*
					 * A aba não é fechada aqui; o fechamento é pedido ao plugin
					 */
					event.doit = false;
					// The container is captured as final so the worker closes exactly the tab the
					// event came from, even if the selection changes meanwhile.
					Thread t = new Thread() {
						public void run() {
							synchronized (StfOfficeUIController.this) {
								try {
									fecharAba(container);
								}
								catch (PluginRequisicaoException e) {
									trataErroDeFechamentoAba(e);
								}
							}
						}
					};
					t.setDaemon(true);
					t.start();
				} 
			}
		});
    	
    	shell.addListener(SWT.Close, new Listener() {
			@Override
			public void handleEvent(Event event) {
				synchronized (StfOfficeUIController.this) {
					// pede ao usuário a confirmação para fechar todas as abas
					int style = SWT.APPLICATION_MODAL | SWT.ICON_QUESTION | SWT.YES | SWT.NO;
					MessageBox messageBox = new MessageBox(shell, style);
					messageBox.setText("Sair");
					messageBox.setMessage("Esta operação irá fechar todas as abas. Deseja continuar?");
					// The shell is never closed here, whatever the answer. It is only hidden by
					// checaNumeroDeTabs once the plugins have removed every tab.
					event.doit = false;
					if (messageBox.open() == SWT.YES) {
						if (log.isInfoEnabled()) {
							log.info("Fechando todas as abas...");
						}
						// The count is read once before any worker starts. Each iteration captures
						// its own container, and the workers then run one at a time because they
						// share this object's monitor.
						int count = folder.getItemCount();
						if (log.isTraceEnabled()) {
							log.trace("Número de abas " + count);
						}
						for (int i = 0; i < count; i++) {
							final MutablePicoContainer container = (MutablePicoContainer) folder.getItem(i).getData();
							Thread t = new Thread() {
								public void run() {
									synchronized (StfOfficeUIController.this) {
										try {
											fecharAba(container);
										}
										catch (PluginRequisicaoException e) {
											trataErroDeFechamentoAba(e);
										}
									}
								}
							};
							t.setDaemon(true);
							t.start();
						}
					}
				}
			}
    	});
    }
    

	 /**
	  * Exclui os arquivos de configuração do usuário para atalhos para os menus
	  * do BrOffice (global e do Writer).
	  */
	private static void excluirArquivosAtalhosBrOffice() {
		// Both paths start with a backslash and are appended directly to user.home, with Windows
		// separators.
		excluirArquivoAtalhoBrOffice(CONFIG_DIR_USER_HOME + CONFIG_DIR_ATALHO_GLOBAL);
		excluirArquivoAtalhoBrOffice(CONFIG_DIR_USER_HOME + CONFIG_DIR_ATALHO_WRITER);
	}
	
	 /**
	  * Exclui o arquivo indicado de configuração de atalhos para os menus
	  * do BrOffice, caso exista.
	  */
	private static void excluirArquivoAtalhoBrOffice(
			String caminhoConfiguracao) {
		if (log.isTraceEnabled()) {
			log.trace("Excluindo arquivo de atalhos do BrOffice do diretório do usuário");
		}
		File docFile = new File(caminhoConfiguracao);
		// Only an existing regular file is deleted. A failed delete is traced and not reported.
		if (docFile.isFile()) {
			if (docFile.delete()) {
				if (log.isTraceEnabled()) {
					log.trace("Deletado");
				}
			} else {
				if (log.isTraceEnabled()) {
					log.trace("Não foi possível deletar o arquivo");
				}
			}
		}
	}
	
	private void shutdown() {
		if (log.isTraceEnabled()) {
			log.trace("Fechando o STFOffice...");
		}
		// The tray icon is disposed before the JVM exits so it is removed from the system tray.
		trayItemIcon.dispose();
		System.exit(1);
	}
		
    /**
     * Listener para tratar a mudança de controller atual
     * quando uma nova tab é exposta. 
     */
    private class TabSelectionListener implements SelectionListener {
        public void widgetDefaultSelected(final SelectionEvent arg0) {
            // A default selection, such as a double click, is handled like a normal selection.
            widgetSelected(arg0);
        }
        public void widgetSelected(final SelectionEvent ev) {
            final CTabItem ti = (CTabItem) ev.item;
            
            final MutablePicoContainer docContainer = (MutablePicoContainer) ti.getData();
            // This relies on addDocument having registered DocumentTabController in the tab's
            // container.
            final DocumentTabController ctrl = docContainer
                    .getComponent(DocumentTabController.class);
            selectController(ctrl);
        }
    }

    /**
     * Avisa o controller de que a sua tab foi exposta.
     * 
     * @param ctrl
     */
    private void selectController(final DocumentTabController ctrl) {
        // A failure while exposing the tab is only logged, and the tab stays selected.
        try {
            ctrl.tabExposed();
        } catch (final StfOfficeBeanPanelException e) {
            log.error("Erro durante a exposição da tab", e);
        }
    }

    /**
     * Adiciona um documento a ser tratado pelo STFOffice.
     *  
     * @param <T>
     */

    private <T> void addDocument(final MutablePicoContainer docContainer)
            throws StfOfficeBeanPanelException {
    	
    	
        if (log.isTraceEnabled()) {
            log.trace("addDocument");
        }

        // CACHE makes each component a single instance per document container. The
        // DocumentTabController fetched later by TabSelectionListener is therefore the same one
        // used here.
        docContainer.as(Characteristics.CACHE).addAdapter(new ProviderAdapter(new OOoBeanProvider()));
        docContainer.as(Characteristics.CACHE).addComponent(DocumentTabController.class);
        docContainer.as(Characteristics.CACHE).addComponent(MenuFactory.class);
        
        final DocumentTabController tabControl =
            docContainer
                .getComponent(DocumentTabController.class);

        final DocumentService docService = tabControl.getDocService();
        tabControl.getDocumentInfo();
        
        
        // The service gets the static list shared by every document, the same one that
        // abrirDocumento and fecharAba modify.
        docService.setRequests(requests);
        
        // The existing instance is registered with an empty parameter array, so the container
        // hands out this object instead of building a new one.
        docContainer.as(Characteristics.CACHE).addComponent(DocumentService.class,
        		docService, new Parameter[0]);
        
        
        // This posts another runnable to the display queue, so it runs after the current one and
        // sees the state left by it.
        checaNumeroDeTabs();
        
        selectController(tabControl);
        
        if (shell.getMaximized()) {
        	log.info("Redimensionando o documento");
        	shell.setSize(800, 600);
        	shell.setMaximized(true);
        }
    }

    public boolean existeTabTratandoRequisicao(MutablePicoContainer docContainer) {
    	return requests.contains(getUriRequisicao(docContainer));
    }
    
    private static String getUriRequisicao(MutablePicoContainer docContainer) {
    	return docContainer.getComponent(ArgumentosRequisicao.class).getUriRequisicao();
    }
    
    /**
     * Abre um documento
     * 
     * @param docContainer O container do documento a ser aberto
     */
    public void abrirDocumento(
        final MutablePicoContainer docContainer)
        throws StfOfficeServiceException {

    	// The URI is registered on the caller's thread before the tab exists, so
    	// existeTabTratandoRequisicao already returns true. An exception in addDocument is
    	// logged and removes the URI, so a later request for it opens the document again.
    	requests.add(getUriRequisicao(docContainer));
    	
		display.asyncExec(new Runnable() {
			public void run() {
				try {
					if (log.isTraceEnabled()) {
						log.trace("abrirDocumento: starting");
					}

					addDocument(docContainer);
					if (log.isTraceEnabled()) {
						log.trace("abrirDocument: ending");
					}
				} catch (final Exception e) {
					log.error("Erro em abrirDocumento", e);
					requests.remove(getUriRequisicao(docContainer));
				}
			}
		});
    }

    /**
     * Executa o runnable de forma assíncrona no thread do display.
     * 
     * @param run
     */
    public void asyncExec(final Runnable run) {
        display.asyncExec(run);
    }

    /**
     * Retorna a tab folder atual do sistema.
     * 
     * @return
     */
    public CTabFolder getTabFolder() {
        return folder;
    }

    /**
     * Retorna o Display associado
     * @return
     */
    public Display getDisplay() {
        return display;
    }
    

    /**
     * Getter para a variavel shell
     *          
     * @return o valor de shell
     */
    public Shell getShell() {
        return shell;
    }

    /**
     * Atribui a barra de menus da janela principal do STFOffice.
     *
     * @param menu O Menu da aba selecionada
     */
	public void setCurrentMenu(final Menu menu) {
		asyncExec(new Runnable() {
			public void run() {
				// Identity comparison skips setMenuBar when the same menu is set again. The work
				// is posted because shell calls must run on the display thread.
				if (currentMenu != menu) {
					currentMenu = menu;
					shell.setMenuBar(menu);
				}
			}
		});
	}
	
    
    public void checaNumeroDeTabs() {
    	display.asyncExec(new Runnable() {
			public void run() {
				log.trace("Checando numero de TABS");
		        // The shell is visible exactly while there are tabs, and the tray icon exactly
		        // while there are none. Both conditions check the current state, so repeated calls
		        // change nothing.
		        if (folder.getItemCount() > 0 && !shell.isVisible()) {
		        	shell.setVisible(true);
		        	trayItemIcon.setVisible(false);
		        }
		        else if (folder.getItemCount() == 0 && shell.isVisible()) {
		        	shell.setVisible(false);
		        	trayItemIcon.setVisible(true);
		        }
			}
		});
    }
	

    /**
     * Põe a tela na frente e dá o foco.
     */
    public void requestFocus() {
    	display.asyncExec(new Runnable() {
			
			public void run() {
		    	shell.forceFocus();
			}
		});
    }


    public void update() {
    	display.asyncExec(new Runnable() {
			
			public void run() {
				shell.update();
			}
		});
    }


	/**
	 * Only the first entry equal to the container's URI is removed.
	 */
	public void removeRequisicao(MutablePicoContainer container) {
        if (log.isTraceEnabled()) {
        	log.trace("fechando requisicao" + getUriRequisicao(container));
        }

		requests.remove(getUriRequisicao(container));
	}
}
