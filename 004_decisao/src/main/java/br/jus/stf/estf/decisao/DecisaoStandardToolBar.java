/*
 * Builds the SWT toolbar of a decision document tab and wires each button to the document's
 * editing actions. init loads every icon from the classpath, lays a flat horizontal ToolBar over a
 * background image, and adds push, check and drop-down items in a fixed left-to-right order. Their
 * listeners call the unoWrapper held by the superclass, run dispatch commands or send synthetic
 * keystrokes with java.awt.Robot. The styles drop-down is filled from getEstilos, which reads the
 * styles of the file passed to the constructor. The save button reads salvarDispatch when clicked,
 * and init assigns that field as its last step.
 */
package br.jus.stf.estf.decisao;

import br.jus.stf.estf.decisao.handlers.DocumentoUtil;
import br.jus.stf.estf.decisao.handlers.ValidacaoEstiloException;
import br.jus.stf.stfoffice.client.ui.DocumentTabController;
import br.jus.stf.stfoffice.client.ui.PluginDispatchSelectionListener;
import br.jus.stf.stfoffice.client.ui.StfOfficeStandardToolBar;
import br.jus.stf.stfoffice.client.uno.BeanUnoWrapper;
import br.jus.stf.stfoffice.client.uno.BeanUnoWrapperException;
import br.jus.stf.stfoffice.client.uno.Estilo;
import br.jus.stf.stfoffice.client.uno.StyleLoader;
import br.jus.stf.stfoffice.client.uno.Sublinhado;
import br.jus.stf.stfoffice.client.uno.SublinhadoEnum;

import java.awt.AWTException;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Collections;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.picocontainer.MutablePicoContainer;

/**
 * Barra de ferramentas padrão do editor de decisões.
 *
 */
public class DecisaoStandardToolBar extends StfOfficeStandardToolBar {

    /**
     * File whose styles fill the styles menu; it is set once in the constructor and read again on
     * every getEstilos call.
     */
    private final File document;

    /**
     * One logger shared by the class and every listener; the info messages are built only when
     * info logging is on.
     */
    private static final Log log = LogFactory.getLog(DecisaoStandardToolBar.class);

    /**
     * Target of the save button; the anonymous listener reads this field at click time rather than
     * capturing a value, so it sees the listener that init assigns after all items are built.
     */
    private PluginDispatchSelectionListener salvarDispatch;

    /**
     * Only stores its arguments; nothing is loaded or drawn until init runs, which also triggers
     * the styles read.
     */
    public DecisaoStandardToolBar(MutablePicoContainer picoContainer, File document) {
	super(picoContainer);
	this.document = document;
    }

    /**
     * Builds a new StyleLoader over document on each call. Any exception is logged and turned into
     * an empty list, so callers get either the loaded list or an empty one, never an exception.
     */
    public List<Estilo> getEstilos() {
	try {
	    // A new loader is built on each call, so every call reads the file again and nothing is
	    // cached between calls.
	    return new StyleLoader(document).getEstilos();
	} catch (Exception e) {
	    log.error("Não foi possível carregar estilos", e);
	    return Collections.emptyList();
	}
    }

    /**
     * Plain delegation to SublinhadoEnum; unlike getEstilos, nothing here catches exceptions, so
     * any failure reaches the caller.
     */
    public List<Sublinhado> getSublinhados() {

	return SublinhadoEnum.carregarTodosSublinhados();
    }

    /**
     * Runs in this order: load icons, set the composite's layout and background, work out the
     * enabled flag, build the items, pack, then create the save dispatcher. somenteVisualizacao
     * must not be null, since equals is called on it.
     */
    @Override
    public void init(final DocumentTabController tabController, Composite composite,
	    Boolean somenteVisualizacao	, Boolean desabilitado) {

	// Each icon is read by name from the class loader's root. A missing resource gives a null
	// stream, which the SWT Image constructor rejects by throwing, and that happens before the try
	// below, so init would stop before any toolbar exists.
	final Image imgBarBack = new Image(composite.getDisplay(),
		DecisaoStandardToolBar.class.getClassLoader().getResourceAsStream("barraMenuHeader.png"));
	final Image imgSalvar = new Image(composite.getDisplay(),
		DecisaoStandardToolBar.class.getClassLoader().getResourceAsStream("salvarIco.png"));
	final Image imgEstilo = new Image(composite.getDisplay(),
		DecisaoStandardToolBar.class.getClassLoader().getResourceAsStream("estiloIco.png"));
	final Image imgNegrito = new Image(composite.getDisplay(),
		DecisaoStandardToolBar.class.getClassLoader().getResourceAsStream("negritoIco.png"));
	final Image imgItalico = new Image(composite.getDisplay(),
		DecisaoStandardToolBar.class.getClassLoader().getResourceAsStream("italicoIco.png"));
	final Image imgSublinhado = new Image(composite.getDisplay(),
		DecisaoStandardToolBar.class.getClassLoader().getResourceAsStream("sublinhadoIco.png"));
	final Image imgRodape = new Image(composite.getDisplay(),
		DecisaoStandardToolBar.class.getClassLoader().getResourceAsStream("rodapeIco.png"));
	final Image imgAlinharEsquerda = new Image(composite.getDisplay(),
		DecisaoStandardToolBar.class.getClassLoader().getResourceAsStream("leftAlignIco.png"));
	final Image imgAlinharCenter = new Image(composite.getDisplay(),
		DecisaoStandardToolBar.class.getClassLoader().getResourceAsStream("centerAlignIco.png"));
	final Image imgAlinharDireita = new Image(composite.getDisplay(),
		DecisaoStandardToolBar.class.getClassLoader().getResourceAsStream("rightAlignIco.png"));
	final Image imgAlinharJustificar = new Image(composite.getDisplay(),
		DecisaoStandardToolBar.class.getClassLoader().getResourceAsStream("justifyAlignIco.png"));
	final Image imgRealcar = new Image(composite.getDisplay(),
		DecisaoStandardToolBar.class.getClassLoader().getResourceAsStream("realcarIco.png"));
	final Image imgSemPreenchimento = new Image(composite.getDisplay(),
		DecisaoStandardToolBar.class.getClassLoader().getResourceAsStream("semPreenchimentoIco.png"));
	final Image imgBinoculo = new Image(composite.getDisplay(),
		DecisaoStandardToolBar.class.getClassLoader().getResourceAsStream("binoculoIco.png"));
	final Image imgTesoura = new Image(composite.getDisplay(),
		DecisaoStandardToolBar.class.getClassLoader().getResourceAsStream("tesouraIco.png"));
	final Image imgCopiar = new Image(composite.getDisplay(),
		DecisaoStandardToolBar.class.getClassLoader().getResourceAsStream("copiarIco.png"));
	final Image imgColar = new Image(composite.getDisplay(),
		DecisaoStandardToolBar.class.getClassLoader().getResourceAsStream("colarIco.png"));
	final Image imgSelecionarTudo = new Image(composite.getDisplay(),
		DecisaoStandardToolBar.class.getClassLoader().getResourceAsStream("selecionarTudoIco.png"));
	final Image imgDesfazer = new Image(composite.getDisplay(),
		DecisaoStandardToolBar.class.getClassLoader().getResourceAsStream("desfazerIco.png"));
	final Image imgRefazer = new Image(composite.getDisplay(),
		DecisaoStandardToolBar.class.getClassLoader().getResourceAsStream("refazerIco.png"));
	final Image imgCaixaAlta = new Image(composite.getDisplay(),
		DecisaoStandardToolBar.class.getClassLoader().getResourceAsStream("caixaAltaIco.png"));
	final Image imgSemCaixaAlta = new Image(composite.getDisplay(),
		DecisaoStandardToolBar.class.getClassLoader().getResourceAsStream("semCaixaAltaIco.png"));
	final Image imgcolarEspecial = new Image(composite.getDisplay(),
                DecisaoStandardToolBar.class.getClassLoader().getResourceAsStream("colarEspecialIco.png"));
	final Image imgZoom = new Image(composite.getDisplay(),
                DecisaoStandardToolBar.class.getClassLoader().getResourceAsStream("zoomIco.png"));
	final Image imgConfSublinhado = new Image(composite.getDisplay(),
	        DecisaoStandardToolBar.class.getClassLoader().getResourceAsStream("confSublinhadoIco.png"));
        final Image imgPadronizarFormatacao = new Image(composite.getDisplay(),
                DecisaoStandardToolBar.class.getClassLoader().getResourceAsStream("padronizarIco.png"));
        final Image imgSublinharSomentePalavras = new Image(composite.getDisplay(),
                DecisaoStandardToolBar.class.getClassLoader().getResourceAsStream("sublinharSomentePalavrasIco.png"));
	final Image imgContarPalavras = new Image(composite.getDisplay(),
                DecisaoStandardToolBar.class.getClassLoader().getResourceAsStream("contarPalavrasIco.png"));
	final Image imgConverterTabelaTexto = new Image(composite.getDisplay(),
                DecisaoStandardToolBar.class.getClassLoader().getResourceAsStream("converterTabelaTextoIco.png"));
	final Image imgExibirCaracteresNaoImprimiveis = new Image(composite.getDisplay(),
                DecisaoStandardToolBar.class.getClassLoader().getResourceAsStream("caracteresNaoImprimiveis.png"));
	final Image imgAlterarCaixa = new Image(composite.getDisplay(),
                DecisaoStandardToolBar.class.getClassLoader().getResourceAsStream("maiusculaMinuscula.png"));
        final Image imgUppercase = new Image(composite.getDisplay(),
                DecisaoStandardToolBar.class.getClassLoader().getResourceAsStream("uppercase.png"));
        final Image imgLowercase = new Image(composite.getDisplay(),
                DecisaoStandardToolBar.class.getClassLoader().getResourceAsStream("lowercase.png"));

	// Fixed height hint of 24 pixels, and the strip stretches across the parent's full width.
	// GridData only takes effect if the parent of composite uses a GridLayout.
	GridData barGridData = new GridData();
	barGridData.heightHint = 24;
	barGridData.grabExcessHorizontalSpace = true;
	barGridData.horizontalAlignment = GridData.FILL;
	composite.setLayoutData(barGridData);
	// The same background is later set on the toolbar itself, so the strip and the buttons share
	// one backdrop.
	composite.setBackgroundImage(imgBarBack);

	// True unless the tab is view-only; most items take this value. Find/replace, zoom, copy and
	// select-all are set enabled regardless, so they stay usable when the document cannot be
	// changed.
	boolean enableToolItem = true;
	if (somenteVisualizacao.equals(Boolean.TRUE)) {
	    enableToolItem = false;
	}

	// Each separator is created only for its place in the item order; the startSeparator variable
	// is just reused for every new one.
	final ToolBar toolBar = new ToolBar(composite, SWT.FLAT | SWT.HORIZONTAL);
	ToolItem startSeparator = new ToolItem(toolBar, SWT.SEPARATOR);

        final ToolItem salvarItem = new ToolItem(toolBar, SWT.PUSH);
        if(desabilitado) {
            salvarItem.setEnabled(desabilitado);
        } else {
            salvarItem.setEnabled(enableToolItem);
        }
	salvarItem.setImage(imgSalvar);
	salvarItem.setToolTipText("Salvar");
	// The save listener only forwards the event; the save action itself runs in the
	// PluginDispatchSelectionListener built at the end of init.
	salvarItem.addSelectionListener(new SelectionListener() {

	    @Override
	    public void widgetDefaultSelected(SelectionEvent e) {
	    }

	    @Override
	    public void widgetSelected(SelectionEvent e) {
	        salvarDispatch.widgetSelected(e);
	    }
	});
        
        startSeparator = new ToolItem(toolBar, SWT.SEPARATOR);

	// Popup menu parented to the shell so it can be shown at any screen point; the style item's
	// listener opens it below that item.
	final Menu estilosMenu = new Menu(composite.getShell(), SWT.POP_UP);

	// Created before the try so its place right after the save separator is fixed, even though its
	// image, tooltip and listener are set inside the try.
	final ToolItem estiloItem = new ToolItem(toolBar, SWT.DROP_DOWN);

	// Everything from here on sits in one try. When the styles cannot be loaded, getEstilos gives
	// an empty list and the styles menu stays empty. If any step throws, the catch below logs it;
	// the style item then may keep no image, tooltip or listener, and no item after it is added.
	try {
	    // One menu item per loaded style, in the order the loader returns them; when the list is
	    // empty the menu has no entries.
	    for (final Estilo estilo : getEstilos()) {
		// RADIO items placed next to each other in one SWT menu form a group, so choosing a style
		// unchecks the one chosen before.
		final MenuItem menuItem = new MenuItem(estilosMenu, SWT.RADIO);
		menuItem.setText(estilo.getDescricao());
		// The style is stored under a key equal to its own description, which is also the item's
		// text; the listener reads it back with getText, so the key and the text must stay the
		// same string.
		menuItem.setData(estilo.getDescricao(), estilo);
		menuItem.addSelectionListener(new SelectionListener() {
		    @Override
		    public void widgetDefaultSelected(SelectionEvent arg0) {
		    }

		    @Override
		    public void widgetSelected(SelectionEvent arg0) {
			if (log.isInfoEnabled()) {
			    log.info("Aplicando estilo: " + menuItem.getText());
			}
			// Recovers this item's Estilo and records it on the toolbar item as the last style
			// applied, then applies it to the selection by its id. No exception is caught in this
			// listener.
			Estilo estilo = (Estilo) menuItem.getData(menuItem.getText());
			estiloItem.setData(estilo);
			unoWrapper.aplicarEstiloSelecao(estilo.getId());
		    }
		});
	    }
	    estiloItem.setEnabled(enableToolItem);
	    estiloItem.setImage(imgEstilo);
	    estiloItem.setToolTipText("Alterar estilo");
	    // A plain Selection listener on a DROP_DOWN item runs both for the arrow and for the
	    // button body, and event.detail is not checked, so either click opens the menu.
	    estiloItem.addListener(SWT.Selection, new Listener() {
		private void arrowEvent(ToolItem item) {
		    // Example: with item bounds x=30, y=2, height=22, the point is (30, 24) in toolbar
		    // coordinates; toDisplay turns it into screen coordinates, so the menu opens flush
		    // under the item's left edge.
		    final Rectangle rect = item.getBounds();
		    Point pt = new Point(rect.x, rect.y + rect.height);
		    pt = toolBar.toDisplay(pt);
		    estilosMenu.setLocation(pt.x, pt.y);
		    estilosMenu.setVisible(true);
		}

		@Override
		public void handleEvent(Event event) {
		    arrowEvent((ToolItem) event.widget);
		}
	    });

	    startSeparator = new ToolItem(toolBar, SWT.SEPARATOR);

	    // CHECK items flip their own pressed look on each click. The listener does not read that
	    // state and calls the same toggle on every click, and nothing in this class sets the check
	    // state from the text under the cursor.
	    final ToolItem negritoItem = new ToolItem(toolBar, SWT.CHECK);
	    negritoItem.setEnabled(enableToolItem);
	    negritoItem.setImage(imgNegrito);
	    negritoItem.setToolTipText("Negrito");
	    negritoItem.addSelectionListener(new SelectionListener() {
		@Override
		public void widgetDefaultSelected(SelectionEvent e) {
		}

		@Override
		public void widgetSelected(SelectionEvent e) {
		    if (log.isInfoEnabled()) {
			log.info("Aplicando Negrito");
		    }
		    // A wrapper failure is only logged; the check item has already flipped, so its look
		    // may no longer match the text.
		    try {
			unoWrapper.alterarEstiloFonte(BeanUnoWrapper.Fonte.Estilo.NEGRITO);
		    } catch (BeanUnoWrapperException e1) {
			log.error("Erro ao aplicar negrito", e1);
		    }
		}
	    });

	    final ToolItem italicoItem = new ToolItem(toolBar, SWT.CHECK);
	    italicoItem.setEnabled(enableToolItem);
	    italicoItem.setImage(imgItalico);
	    italicoItem.setToolTipText("Itálico");
	    italicoItem.addSelectionListener(new SelectionListener() {
		@Override
		public void widgetDefaultSelected(SelectionEvent e) {
		}

		@Override
		public void widgetSelected(SelectionEvent e) {
		    if (log.isInfoEnabled()) {
			log.info("Aplicando Itálico");
		    }
		    try {
			unoWrapper.alterarEstiloFonte(BeanUnoWrapper.Fonte.Estilo.ITALICO);
		    } catch (BeanUnoWrapperException e1) {
			log.error("Erro ao aplicar itálico", e1);
		    }
		}
	    });

	    final ToolItem sublinhadoItem = new ToolItem(toolBar, SWT.CHECK);
	    sublinhadoItem.setEnabled(enableToolItem);
	    sublinhadoItem.setImage(imgSublinhado);
	    sublinhadoItem.setToolTipText("Sublinhar");
	    sublinhadoItem.addSelectionListener(new SelectionListener() {
		@Override
		public void widgetDefaultSelected(SelectionEvent e) {
		}

		@Override
		public void widgetSelected(SelectionEvent e) {
		    if (log.isInfoEnabled()) {
			log.info("Aplicando Sublinhado");
		    }
		    try {
			unoWrapper.alterarEstiloFonte(BeanUnoWrapper.Fonte.Estilo.SUBLINHADO);
		    } catch (BeanUnoWrapperException e1) {
			log.error("Erro ao aplicar sublinhado", e1);
		    }
		}
	    });
	    // The footnote button and its separator exist only when the document info asks for
	    // footnotes; without them, the items that follow simply move left.
	    if (tabController.getDocumentInfo().isRodape()) {
		startSeparator = new ToolItem(toolBar, SWT.SEPARATOR);

		final ToolItem rodapeItem = new ToolItem(toolBar, SWT.PUSH);
		rodapeItem.setEnabled(enableToolItem);
		rodapeItem.setImage(imgRodape);
		rodapeItem.setToolTipText("Rodapé");
		rodapeItem.addSelectionListener(new SelectionListener() {
		    @Override
		    public void widgetDefaultSelected(SelectionEvent e) {
		    }

		    @Override
		    public void widgetSelected(SelectionEvent e) {
			if (log.isInfoEnabled()) {
			    log.info("Adicionando nota de rodapé");
			}
			try {
			    unoWrapper.inserirNotaRodape();
			} catch (BeanUnoWrapperException e1) {
			    log.error("Erro ao inserir nota de rodapé", e1);
			}
		    }
		});
	    }
	    // Added with no separator before it, so it sits right after the footnote button, or after
	    // underline when there is no footnote.
	    final ToolItem sublinharSomentePalavrasItem = new ToolItem(toolBar, SWT.PUSH);
	    sublinharSomentePalavrasItem.setEnabled(enableToolItem);
	    sublinharSomentePalavrasItem.setImage(imgSublinharSomentePalavras);
	    sublinharSomentePalavrasItem.setToolTipText("Sublinhar somente palavras");
	    sublinharSomentePalavrasItem.addSelectionListener(new SelectionListener() {
		@Override
		public void widgetDefaultSelected(SelectionEvent e) {
		}

		@Override
		public void widgetSelected(SelectionEvent e) {
		    if (log.isInfoEnabled()) {
			log.info("Sublinhando somente as palavras...");
		    }
		    try {
			unoWrapper.sublinharSomentePalavras();
		    } catch (BeanUnoWrapperException e1) {
			log.error("Erro ao sublinhar somente as palavras!", e1);
		    }
		}
	    });
	    startSeparator = new ToolItem(toolBar, SWT.SEPARATOR);

	    // Highlight and no-fill are a pair of CHECK items, each calling its own wrapper action.
	    // Their pressed looks are independent, so both can look pressed at once.
	    final ToolItem realcarItem = new ToolItem(toolBar, SWT.CHECK);
	    realcarItem.setEnabled(enableToolItem);
	    realcarItem.setImage(imgRealcar);
	    realcarItem.setToolTipText("Realçar");
	    realcarItem.addSelectionListener(new SelectionListener() {
		@Override
		public void widgetDefaultSelected(SelectionEvent arg0) {
		}

		@Override
		public void widgetSelected(SelectionEvent arg0) {
		    if (log.isInfoEnabled()) {
			log.info("Aplicando realce");
		    }
		    try {
			unoWrapper.realcarTexto();
		    } catch (BeanUnoWrapperException e) {
			log.error("Erro ao aplicar realce", e);
		    }
		}
	    });

	    final ToolItem semPreenchimentoItem = new ToolItem(toolBar, SWT.CHECK);
	    semPreenchimentoItem.setEnabled(enableToolItem);
	    semPreenchimentoItem.setImage(imgSemPreenchimento);
	    semPreenchimentoItem.setToolTipText("Sem realce (preenchimento))");
	    semPreenchimentoItem.addSelectionListener(new SelectionListener() {
		@Override
		public void widgetDefaultSelected(SelectionEvent arg0) {
		}

		@Override
		public void widgetSelected(SelectionEvent arg0) {
		    if (log.isInfoEnabled()) {
			log.info("Retirando preenchimento");
		    }
		    try {
			unoWrapper.semPreenchimento();
		    } catch (BeanUnoWrapperException e) {
			log.error("Erro ao retirar preenchimento", e);
		    }
		}
	    });

	    startSeparator = new ToolItem(toolBar, SWT.SEPARATOR);

	    // Small caps on and off are two separate CHECK items, each running its own document macro
	    // through executeDispatch rather than a wrapper method.
	    final ToolItem caixaAltaItem = new ToolItem(toolBar, SWT.CHECK);
	    caixaAltaItem.setEnabled(enableToolItem);
	    caixaAltaItem.setImage(imgCaixaAlta);
	    caixaAltaItem.setToolTipText("Caixa alta (versalete)");
	    caixaAltaItem.addSelectionListener(new SelectionListener() {
		@Override
		public void widgetDefaultSelected(SelectionEvent arg0) {
		}

		@Override
		public void widgetSelected(SelectionEvent arg0) {
		    if (log.isInfoEnabled()) {
			log.info("Aplicando caixa alta");
		    }
		    // The document's macro that its Ctrl+Shift+V binding runs (atalhos.xml), dispatched to the
		    // document's frame, so it reaches the document wherever the keyboard focus is.
		    unoWrapper.executeDispatch("vnd.sun.star.script:Standard.Module1.Versalete?language=Basic&location=document", null);
		}
	    });

	    final ToolItem semCaixaAltaItem = new ToolItem(toolBar, SWT.CHECK);
	    semCaixaAltaItem.setEnabled(enableToolItem);
	    semCaixaAltaItem.setImage(imgSemCaixaAlta);
	    semCaixaAltaItem.setToolTipText("Sem caixa alta (versalete)");
	    semCaixaAltaItem.addSelectionListener(new SelectionListener() {
		@Override
		public void widgetDefaultSelected(SelectionEvent arg0) {
		}

		@Override
		public void widgetSelected(SelectionEvent arg0) {
		    if (log.isInfoEnabled()) {
			log.info("Retirando caixa alta");
		    }
		    // Likewise the macro of Ctrl+Shift+S.
		    unoWrapper.executeDispatch("vnd.sun.star.script:Standard.Module1.SemVersalete?language=Basic&location=document", null);
		}
	    });

	    startSeparator = new ToolItem(toolBar, SWT.SEPARATOR);

	    // Find and replace changes nothing by itself opening, so it is not tied to the view-only
	    // flag.
	    final ToolItem localizarSubstituirItem = new ToolItem(toolBar, SWT.PUSH);
	    // abilita sempre
	    localizarSubstituirItem.setEnabled(true);
	    localizarSubstituirItem.setImage(imgBinoculo);
	    localizarSubstituirItem.setToolTipText("Localizar e substituir");
	    localizarSubstituirItem.addSelectionListener(new SelectionListener() {

		@Override
		public void widgetDefaultSelected(SelectionEvent arg0) {
		}

		@Override
		public void widgetSelected(SelectionEvent arg0) {
		    if (log.isInfoEnabled()) {
			log.info("Abrindo a caixa de Localizar e Substituir");
		    }
		    try {
			unoWrapper.localizarSubstituir();
		    } catch (BeanUnoWrapperException e) {
			log.error("Erro ao abrir a caixa de Localizar e Substituir", e);
		    }
		}
	    });

	    final ToolItem zoomItem = new ToolItem(toolBar, SWT.PUSH);
	    // Enabled regardless of the view-only flag, because zoom only changes the view.
	    zoomItem.setEnabled(true);
	    zoomItem.setImage(imgZoom);
	    zoomItem.setToolTipText("Zoom");
	    zoomItem.addSelectionListener(new SelectionListener() {

		@Override
		public void widgetDefaultSelected(SelectionEvent arg0) {
		}

		@Override
		public void widgetSelected(SelectionEvent arg0) {

		    if (log.isInfoEnabled()) {
			log.info("Abrindo a caixa de Zoom");
		    }
		    try {
			// Focus must move to the document first, because Robot sends operating-system key
			// events to whatever window has focus. The keys are pressed Control, Shift, N and
			// released in reverse, so the document receives the single chord Ctrl+Shift+N.
			unoWrapper.setFoco();
			// A new Robot is made on each click; its constructor throws AWTException where the
			// platform does not allow synthetic input, and that failure is logged below.
			Robot robot = new Robot();
			robot.keyPress(KeyEvent.VK_CONTROL);
			robot.keyPress(KeyEvent.VK_SHIFT);
			robot.keyPress(KeyEvent.VK_N);
			robot.keyRelease(KeyEvent.VK_N);
			robot.keyRelease(KeyEvent.VK_SHIFT);
			robot.keyRelease(KeyEvent.VK_CONTROL);
		    } catch (AWTException e) {
			log.error("Erro ao abrir a caixa de Zoom", e);
		    } catch (BeanUnoWrapperException e) {
			log.error("Erro ao setar o foco no documento", e);
		    }
		}
	    });

	    startSeparator = new ToolItem(toolBar, SWT.SEPARATOR);

	    // Cut changes the document, so it follows the view-only flag, while copy just after it is
	    // always enabled.
	    final ToolItem recortarItem = new ToolItem(toolBar, SWT.PUSH);
	    recortarItem.setEnabled(enableToolItem);
	    recortarItem.setImage(imgTesoura);
	    recortarItem.setToolTipText("Recortar");
	    recortarItem.addSelectionListener(new SelectionListener() {
		@Override
		public void widgetDefaultSelected(SelectionEvent arg0) {
		}

		@Override
		public void widgetSelected(SelectionEvent arg0) {
		    if (log.isInfoEnabled()) {
			log.info("Recortando");
		    }
		    try {
			unoWrapper.recortar();
		    } catch (BeanUnoWrapperException e) {
			log.error("Erro ao recortar", e);
		    }
		}
	    });
	    final ToolItem copiarItem = new ToolItem(toolBar, SWT.PUSH);
	    copiarItem.setEnabled(true);
	    copiarItem.setImage(imgCopiar);
	    copiarItem.setToolTipText("Copiar");
	    copiarItem.addSelectionListener(new SelectionListener() {
		@Override
		public void widgetDefaultSelected(SelectionEvent arg0) {
		}

		@Override
		public void widgetSelected(SelectionEvent arg0) {
		    if (log.isInfoEnabled()) {
			log.info("Copiando");
		    }
		    try {
			unoWrapper.copiar();
		    } catch (BeanUnoWrapperException e) {
			log.error("Erro ao copiar", e);
		    }
		}
	    });

	    // Paste and paste special change the document, so both follow the view-only flag.
	    final ToolItem colarItem = new ToolItem(toolBar, SWT.PUSH);
	    colarItem.setEnabled(enableToolItem);
	    colarItem.setImage(imgColar);
	    colarItem.setToolTipText("Colar");
	    colarItem.addSelectionListener(new SelectionListener() {
		@Override
		public void widgetDefaultSelected(SelectionEvent arg0) {
		}

		@Override
		public void widgetSelected(SelectionEvent arg0) {
		    if (log.isInfoEnabled()) {
			log.info("Colando");
		    }
		    try {
			unoWrapper.colar();
		    } catch (BeanUnoWrapperException e) {
			log.error("Erro ao colar", e);
		    }
		}
	    });

	    final ToolItem colarEspecialItem = new ToolItem(toolBar, SWT.PUSH);
	    colarEspecialItem.setEnabled(enableToolItem);
	    colarEspecialItem.setImage(imgcolarEspecial);
	    colarEspecialItem.setToolTipText("Colar especial");
	    colarEspecialItem.addSelectionListener(new SelectionListener() {
	        @Override
	        public void widgetDefaultSelected(SelectionEvent arg0) {
	        }

	        @Override
	        public void widgetSelected(SelectionEvent arg0) {
	            if (log.isInfoEnabled()) {
	                log.info("Colando especial");
	            }
	            try {
	                unoWrapper.colarEspecial();
	            } catch (BeanUnoWrapperException e) {
	                log.error("Erro ao colar especial", e);
	            }
	        }
	    });

	    final ToolItem selecionarTudoItem = new ToolItem(toolBar, SWT.PUSH);
	    selecionarTudoItem.setEnabled(true);
	    selecionarTudoItem.setImage(imgSelecionarTudo);
	    selecionarTudoItem.setToolTipText("Selecionar tudo");
	    selecionarTudoItem.addSelectionListener(new SelectionListener() {
		@Override
		public void widgetDefaultSelected(SelectionEvent arg0) {
		}

		@Override
		public void widgetSelected(SelectionEvent arg0) {
		    if (log.isInfoEnabled()) {
			log.info("Selecionando tudo");
		    }
		    try {
			unoWrapper.selecionarTudo();
		    } catch (BeanUnoWrapperException e) {
			log.error("Erro ao selecionar tudo", e);
		    }
		}
	    });

	    // Undo and redo each call their own wrapper method; a wrapper failure is logged and the
	    // click has no other effect.
	    final ToolItem desfazerItem = new ToolItem(toolBar, SWT.PUSH);
	    desfazerItem.setEnabled(enableToolItem);
	    desfazerItem.setImage(imgDesfazer);
	    desfazerItem.setToolTipText("Desfazer");
	    desfazerItem.addSelectionListener(new SelectionListener() {
		@Override
		public void widgetDefaultSelected(SelectionEvent arg0) {
		}

		@Override
		public void widgetSelected(SelectionEvent arg0) {
		    if (log.isInfoEnabled()) {
			log.info("Desfazendo");
		    }
		    try {
			unoWrapper.desfazer();
		    } catch (BeanUnoWrapperException e) {
			log.error("Erro ao desfazer", e);
		    }
		}
	    });

	    final ToolItem refazerItem = new ToolItem(toolBar, SWT.PUSH);
	    refazerItem.setEnabled(enableToolItem);
	    refazerItem.setImage(imgRefazer);
	    refazerItem.setToolTipText("Refazer");
	    refazerItem.addSelectionListener(new SelectionListener() {
		@Override
		public void widgetDefaultSelected(SelectionEvent arg0) {
		}

		@Override
		public void widgetSelected(SelectionEvent arg0) {
		    if (log.isInfoEnabled()) {
			log.info("Refazendo");
		    }
		    try {
			unoWrapper.refazer();
		    } catch (BeanUnoWrapperException e) {
			log.error("Erro ao refazer", e);
		    }
		}
	    });
            final ToolItem padronizarFormatacaoItem = new ToolItem(toolBar, SWT.PUSH);
            padronizarFormatacaoItem.setEnabled(enableToolItem);
            padronizarFormatacaoItem.setImage(imgPadronizarFormatacao);
            padronizarFormatacaoItem.setToolTipText("Padronizar formatação");
            padronizarFormatacaoItem.addSelectionListener(new SelectionListener() {
                @Override
                public void widgetDefaultSelected(SelectionEvent arg0) {
                }

                @Override
                public void widgetSelected(SelectionEvent arg0) {
                    if (log.isInfoEnabled()) {
                        log.info("Padronizando a formatação...");
                    }
                    try {
                        // Passes the document bean from the wrapper to the shared formatting
                        // helper; only ValidacaoEstiloException is caught, so any other exception
                        // from the helper leaves the listener.
                        DocumentoUtil.padronizarFormatacao(unoWrapper.getBean());
                    } catch (ValidacaoEstiloException e) {
                        log.error("Erro ao padronizar a formatação!", e);
                    }
                }
            });
            
            final ToolItem contarPalavras = new ToolItem(toolBar, SWT.PUSH);
            contarPalavras.setEnabled(enableToolItem);
            contarPalavras.setImage(imgContarPalavras);
            contarPalavras.setToolTipText("Contar palavras");
            contarPalavras.addSelectionListener(new SelectionListener() {
                @Override
                public void widgetDefaultSelected(SelectionEvent arg0) {
                }

                @Override
                public void widgetSelected(SelectionEvent arg0) {
                    if (log.isInfoEnabled()) {
                        log.info("Abrindo a caixa de contagem de palavras.");
                    }
                    try {
                        // Same focus-then-Robot approach as zoom, but with two steps: a lone F9
                        // press and release, then the Ctrl+Shift+W chord. They reach the focused
                        // document in that order.
                        unoWrapper.setFoco();
                        Robot robot = new Robot();
                        robot.keyPress(KeyEvent.VK_F9);
                        robot.keyRelease(KeyEvent.VK_F9);
                        robot.keyPress(KeyEvent.VK_CONTROL);
                        robot.keyPress(KeyEvent.VK_SHIFT);
                        robot.keyPress(KeyEvent.VK_W);
                        robot.keyRelease(KeyEvent.VK_W);
                        robot.keyRelease(KeyEvent.VK_SHIFT);
                        robot.keyRelease(KeyEvent.VK_CONTROL);
                    } catch (AWTException e) {
                        log.error("Erro ao abrir a caixa de contagem de palavras", e);
                    } catch (BeanUnoWrapperException e) {
                        log.error("Erro ao setar o foco no documento", e);
                    }
                }
            });

            final ToolItem converterTabelaTexto = new ToolItem(toolBar, SWT.PUSH);
            converterTabelaTexto.setEnabled(enableToolItem);
            converterTabelaTexto.setImage(imgConverterTabelaTexto);
            converterTabelaTexto.setToolTipText("Converter tabela em texto");
            converterTabelaTexto.addSelectionListener(new SelectionListener() {
                @Override
                public void widgetDefaultSelected(SelectionEvent arg0) {
                }

                @Override
                public void widgetSelected(SelectionEvent arg0) {
                    if (log.isInfoEnabled()) {
                        log.info("Convertendo tabela em texto.");
                    }
                    try {
                        // Delegates to the wrapper; as with the other wrapper actions, a failure
                        // is only logged.
                        unoWrapper.converterTabelaTexto();
                    } catch (BeanUnoWrapperException e) {
                        log.error("Erro ao converter tabela em texto.", e);
                    }
                }
            });
            
            startSeparator = new ToolItem(toolBar, SWT.SEPARATOR);

	    final ToolItem uppercase = new ToolItem(toolBar, SWT.PUSH);
            uppercase.setEnabled(enableToolItem);
            uppercase.setImage(imgUppercase);
            uppercase.setToolTipText("Iniciais em maíucula");
            uppercase.addSelectionListener(new SelectionListener() {
                @Override
                public void widgetDefaultSelected(SelectionEvent arg0) {
                }

                @Override
                public void widgetSelected(SelectionEvent arg0) {
                    if (log.isInfoEnabled()) {
                        log.info("Convertendo iniciais para maiúscula.");
                    }
                    // Standard office dispatch command that rewrites the selected text in title
                    // case; no exception is caught here.
                    unoWrapper.executeDispatch(".uno:ChangeCaseToTitleCase", null);
                }
            });
            
	    final ToolItem lowercase = new ToolItem(toolBar, SWT.PUSH);
            lowercase.setEnabled(enableToolItem);
            lowercase.setImage(imgLowercase);
            lowercase.setToolTipText("Iniciais em minúscula");
            lowercase.addSelectionListener(new SelectionListener() {
                @Override
                public void widgetDefaultSelected(SelectionEvent arg0) {
                }

                @Override
                public void widgetSelected(SelectionEvent arg0) {
                    if (log.isInfoEnabled()) {
                        log.info("Convertendo iniciais para minúscula.");
                    }
                    // Standard dispatch command that turns the whole selection to lower case.
                    unoWrapper.executeDispatch(".uno:ChangeCaseToLower", null);
                }
            });
	} catch (Exception e) {
	    log.error("Erro ao carregar modelo", e);
	}

	// Runs whether or not the try finished. The toolbar is packed before the composite, so the
	// composite computes its size from the toolbar's packed size.
	toolBar.setBackgroundImage(imgBarBack);
	toolBar.pack();
	composite.pack();

	// Built after the try, so the save button gets its dispatcher even when building the other
	// items failed partway. Clicks on it reach this listener through the field read in the save
	// listener.
	salvarDispatch = new PluginDispatchSelectionListener(tabController, DecisaoActions.ACAO_SALVAR_DOCUMENTO);

    }

}
