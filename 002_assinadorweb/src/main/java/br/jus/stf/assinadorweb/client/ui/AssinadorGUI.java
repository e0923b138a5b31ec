package br.jus.stf.assinadorweb.client.ui;

import br.jus.stf.assinadorweb.api.requisicao.RequisicaoHttpFinalizaAssinatura;
import br.jus.stf.assinadorweb.api.requisicao.RequisicaoHttpReportarErro;
import br.jus.stf.assinadorweb.api.util.AssinadorIOUtils;
import br.jus.stf.assinadorweb.client.exception.FalhaAoCriarAssinadorException;
import br.jus.stf.assinadorweb.client.negocio.AssinadorObjects;
import br.jus.stf.assinadorweb.client.negocio.AssinadorObjectsBuilder;
import br.jus.stf.assinadorweb.client.negocio.AssinaturaObservable;
import br.jus.stf.assinadorweb.client.negocio.AssinaturaResult;
import br.jus.stf.assinadorweb.client.negocio.ItemAssinatura;
import br.jus.stf.assinadorweb.client.negocio.StatusAssinatura;
import br.jus.stf.assinadorweb.client.report.AssinadorReportBuilder;
import br.jus.stf.assinadorweb.client.util.AssinadorFileManager;
import br.jus.stf.assinadorweb.client.util.AssinadorUIUtils;
import br.jus.stf.assinadorweb.client.util.HTTPUtil;
import br.jus.stf.assinadorweb.cliente.launcher.ParametrosAssinador;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Classe que contém a interface gráfica de apresentação do processo de leitura
 * dos documentos e execução da assinatura digital.
 * 
 */
public class AssinadorGUI implements Observer {

	/**
	 * Quantidade mínima de linhas do painel de documentos.
	 */
	private static final int QUANTIDADE_LINHAS_PAINEL = 3;
	
	/**
	 * Mensagem para quando ocorrer um erro de criação do relatório da aplicação.
	 */
	private static final String MSG_ERRO_CRIAR_RELATORIO = "Ocorreu um erro ao criar o relatório da aplicação!";

	/**
	 * Logger desta classe.
	 */
	private static Logger logger = LoggerFactory.getLogger(AssinadorGUI.class);
	
	/**
	 * Data de inicialização do processamento.
	 */
	private static final Date dataInicioProcessamento = new Date();
	
	/**
	 * Objetos necessários para o processo de assinatura.
	 */
	private AssinadorObjects assinadorObjects;
	
	/**
	 * Número total de documentos na requisição.
	 */
	private int totalDeDocumentos = 0;
	
	/**
	 * Número total de documentos processados até o momento.
	 */
	private int documentosProcessados = 0;

	/**
	 * Lista de documentos assinados com sucesso.
	 */
	private List<AssinaturaResult> documentosAssinadosComSucesso = new ArrayList<>();
	
	/**
	 * Lista de documentos que apresentaram erros na assinatura.
	 */
	private List<AssinaturaResult> documentosComFalhaNaAssinatura = new ArrayList<>();
	
	/**
	 * Lista de documentos que não foram assinados em função do cancelamento.
	 */
	private List<AssinaturaResult> documentosNaoProcessadosPorCancelamento = new ArrayList<>();
	
	/**
	 * <tt>true</tt> caso o processamento tenha sido cancelado pelo usuário.
	 */
	private boolean cancelar = false;
	
	/**
	 * <tt>true</tt> caso a execução seja de teste.
	 */
	private boolean execucaoDeTeste = false;
	
	/**
	 * Cor de fundo azul para painéis de documentos.
	 */
	private static final Color COR_DE_FUNDO_AZUL = new Color(231, 237, 250);
	
	/**
	 * Cor de fundo branca para painéis de documentos.
	 */
	private static final Color COR_BRANCA = new Color(255, 255, 255);
	
	/**
	 * Cor de fundo atual para painéis de documento.
	 */
	private Color corAtual = COR_BRANCA;

	// ATRIBUTOS PARA OS COMPONENTES DA TELA //
	
	private JFrame frmAssinadorDigital;
	private JScrollPane scrDocumentos;
	private JLabel lblDocumentosSucesso;
	private JLabel lblDocumentosErro;
	private JLabel lblProgresso;
	private JButton btnOK;
	private JButton btnRelatorio;
	private JLabel lblMensagem;
	private JProgressBar prbDocumentosProcessados;
	private JPanel pnlDocumentos;
	private JCheckBox chkVerDetalhes;
	private JPanel pnlPrincipal;
	private JButton btnCancelar;
	private String mensagemDeFalhaNaAssinatura;
	private boolean inicializadoComSucesso = false;
	private JButton btnReportarErro;
	private JLabel lblAguarde;
	
	/**
	 * Executa a aplicação a partir da entrada em linha de comando.
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		// The window is built on the Swing event thread. This constructor leaves totalDeDocumentos
		// at 0 and assinadorObjects null, so no signing takes place.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					AssinadorGUI window = new AssinadorGUI();
					window.frmAssinadorDigital.setVisible(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Construtor simples para efeito de teste da interface.
	 * 
	 */
	public AssinadorGUI() {
		initialize();
	}
	
	/**
	 * Cria a aplicação a partir dos parâmetros da requisição.
	 * 
	 */
	public AssinadorGUI(ParametrosAssinador parametros) {
		this.execucaoDeTeste = parametros.isExecucaoDeTeste();
		this.totalDeDocumentos = parametros.getDocumentos().size();
		// totalDeDocumentos and execucaoDeTeste must be set before initialize. They size the
		// document grid and set the window title. initialize also creates the labels and progress
		// bar that the catch block below writes to.
		this.initialize();
		try {
			logger.info("Abrindo a tela de progresso da assinatura...");
			this.inicializaPropriedadesDaAssinatura(parametros);
			this.insereDocumentosParaAssinatura(parametros);
		}
		catch (Exception e) {
			logger.error("Erro ao iniciar o Assinador.", e);
			lblProgresso.setText("Ocorreu um erro ao iniciar o Assinador Digital!");
			prbDocumentosProcessados.setValue(0);
			lblAguarde.setIcon(AssinadorIconsFactory.getInstance().getIcon(AssinadorIconsFactory.ERRO));
			// Stored first so that processaResultadoDaAssinatura will not replace it with the
			// generic failure text.
			mensagemDeFalhaNaAssinatura = e.getMessage();
			// Initialization failed, so no result will ever arrive. The end screen is shown
			// directly. inicializadoComSucesso stays false unless the failure came after it was
			// set, so the failure screen is shown. assinadorObjects may not be assigned here;
			// notificaFinalizacao catches any exception itself.
			finalizaAssinatura();
		}
	}

	/**
	 * Adiciona os documentos na interface para serem assinados.
	 * 
	 * @param parametros
	 */
	private void insereDocumentosParaAssinatura(ParametrosAssinador parametros) {
		for (ItemAssinatura itemAssinatura : parametros.getDocumentos()) {
			this.adicionaDocumentoParaAssinatura(itemAssinatura);
		}
	}

	/**
	 * Inicializa a barra de progresso, os objetos de assinatura 
	 * e monta parte da sua interface de acordo com os parâmetros 
	 * da requisição.
	 * 
	 * @param parametros
	 */
	private void inicializaPropriedadesDaAssinatura(ParametrosAssinador parametros) throws FalhaAoCriarAssinadorException {
		
		this.atualizarProgressoInicializacao("Documentos a serem assinados: " + this.totalDeDocumentos);
		this.atualizarProgressoInicializacao("Criando os objetos necessários para assinatura...");
		
		this.assinadorObjects = AssinadorObjectsBuilder.build(parametros, this.totalDeDocumentos);
		// The builder returns its creation failure instead of throwing it. Rethrowing it here
		// sends it to the constructor's catch block.
		if (assinadorObjects.getExcecaoAoCriar() != null) {
			throw assinadorObjects.getExcecaoAoCriar();
		}
		
		this.atualizarProgressoInicializacao("Objetos criados com sucesso!");
		this.atualizarProgressoInicializacao("Iniciando assinador...");
	
		// Set only after the objects were built without error. It gates the Relatório button and
		// the success check in isTextosAssinadosComSucesso.
		this.inicializadoComSucesso = true;
		this.montaComponentesDoAssinadorInicializado();
	}

	/**
	 * Dá o display na interface de acordo com a inicialização com sucesso 
	 * do assinador.
	 */
	private void montaComponentesDoAssinadorInicializado() {
		this.chkVerDetalhes.setVisible(true);
		
		prbDocumentosProcessados.setMinimum(0);
		// The bar's maximum equals the document count, so each processed result moves it one step.
		// With zero documents, the minimum and maximum are both 0.
		prbDocumentosProcessados.setMaximum(this.totalDeDocumentos);
		prbDocumentosProcessados.setValue(0);
		prbDocumentosProcessados.setVisible(true);
		
		// The spinner is hidden only on successful initialization. On failure, the constructor
		// swaps it for a warning icon instead.
		lblAguarde.setVisible(false);
		
		lblProgresso.setText(this.getTextoLabelProgresso());
	}
	
	/**
	 * Inicializa o conteúdo do frame.
	 */
	private void initialize() {
		AssinadorUIUtils.inicializaLookAndFeel();
		this.criaJanelaAssinador();
		this.dimensionaJanela(AssinadorUIUtils.ALTURA_JANELA);
		this.montaPainelPrincipal();
		this.montaPainelDeAndamento();
		this.montaPainelSul();
		// The check box starts unselected, so the window opens collapsed with the document panel
		// hidden. This replaces the 500-pixel height set just above.
		this.mostrarOcultarPainelDeDetalhes();
		AssinadorUIUtils.centralizaComponenteNaTela(this.frmAssinadorDigital);
		// The frame is already visible when the constructor returns. The constructor with
		// parameters fills it in while it is on screen.
		this.frmAssinadorDigital.setVisible(true);
	}

	/**
	 * Cria a janela do Assinador.
	 */
	private void criaJanelaAssinador() {
		this.frmAssinadorDigital = new JFrame();
		this.frmAssinadorDigital.setResizable(false);
		this.frmAssinadorDigital.setTitle(this.getTituloDaJanela());
		this.frmAssinadorDigital.setIconImage(AssinadorIconsFactory.getInstance().getIcon(AssinadorIconsFactory.ASSINATURA).getImage());
		// Closing the window ends the whole JVM, even if signatures are still running.
		this.frmAssinadorDigital.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		this.frmAssinadorDigital.getContentPane().setLayout(new BorderLayout(0, 0));
	}

	/**
	 * @return o título da janela do Assinador.
	 */
	private String getTituloDaJanela() {
		String titulo = "Assinador Digital";
		if (execucaoDeTeste) {
			titulo += " [Teste de execução]";
		}
		return titulo;
	}
	
	/**
	 * Dimensiona o tamanho da janela em pixel.
	 */
	private void dimensionaJanela(int alturaDaJanela) {
		Dimension dimensao = new Dimension(AssinadorUIUtils.LARGURA_JANELA, alturaDaJanela);
		this.frmAssinadorDigital.setSize(dimensao);
		this.frmAssinadorDigital.getContentPane().setPreferredSize(dimensao);
		this.frmAssinadorDigital.getContentPane().setSize(dimensao);
		this.frmAssinadorDigital.setPreferredSize(dimensao);
	}
	
	/**
	 * Monta o painel onde serão apresentados todos os documentos que estão 
	 * sendo assinados.
	 */
	private void montaPainelPrincipal() {
		this.pnlPrincipal = new JPanel();
		int alturaPainelNorte = this.getAlturaPainelPrincipal();
		this.pnlPrincipal.setSize(new Dimension(AssinadorUIUtils.LARGURA_JANELA, alturaPainelNorte));
		this.pnlPrincipal.setPreferredSize(new Dimension(AssinadorUIUtils.LARGURA_JANELA, alturaPainelNorte));
		this.frmAssinadorDigital.getContentPane().add(this.pnlPrincipal, BorderLayout.CENTER);
		
		this.pnlDocumentos = new JPanel();
		// The grid has at least QUANTIDADE_LINHAS_PAINEL rows. One document gets a 3-row grid, so
		// its panel takes a third of the height instead of filling it. Ten documents get ten rows.
		this.pnlDocumentos.setLayout(new GridLayout(this.getQuantidadeDeLinhas(), 1));
		
		this.scrDocumentos = new JScrollPane(this.pnlDocumentos);
		this.scrDocumentos.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		this.scrDocumentos.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		this.pnlPrincipal.add(this.scrDocumentos);
		
		this.scrDocumentos.setPreferredSize(new Dimension(AssinadorUIUtils.LARGURA_JANELA, this.getAlturaScrollDocumentos()));
	}

	/**
	 * @return a quantidade de linhas do painel de documentos.
	 */
	private int getQuantidadeDeLinhas() {
		if (this.totalDeDocumentos > QUANTIDADE_LINHAS_PAINEL){
			return totalDeDocumentos;
		}
		else {
			return QUANTIDADE_LINHAS_PAINEL;
		}
	}

	/**
	 * @return o tamanho do painel SCROLL de documentos.
	 */
	private int getAlturaScrollDocumentos() {
		// 30 pixels less than the main panel, so the scroll pane fits inside it.
		return this.getAlturaPainelPrincipal() - AssinadorUIUtils.OFFSET_SCROLL_PANEL;
	}

	/**
	 * @return o tamanho do painel Norte (Principal).
	 */
	private int getAlturaPainelPrincipal() {
		return AssinadorUIUtils.getAlturaProporcional(50);
	}

	/**
	 * Monta o painel que apresenta o resumo do andamento da assinatura.
	 */
	private void montaPainelDeAndamento() {
		JPanel pnlAndamento = new JPanel();
		pnlAndamento.setBorder(new BevelBorder(BevelBorder.LOWERED, null, null, null, null));
		int alturaPainelAndamento = AssinadorUIUtils.getAlturaProporcional(25);
		pnlAndamento.setSize(new Dimension(AssinadorUIUtils.LARGURA_JANELA, alturaPainelAndamento));
		pnlAndamento.setPreferredSize(new Dimension(AssinadorUIUtils.LARGURA_JANELA, alturaPainelAndamento));
		pnlAndamento.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
		this.frmAssinadorDigital.getContentPane().add(pnlAndamento, BorderLayout.NORTH);
		
		this.criaLabelProgresso();
		this.criaBarraDeProgresso();
		this.criaLabelDocumentosSucesso();
		this.criaLabelDocumentosComErro();
		
		pnlAndamento.add(this.lblProgresso);
		this.lblAguarde = new JLabel("");
		this.lblAguarde.setHorizontalAlignment(JLabel.CENTER);
		this.lblAguarde.setPreferredSize(new Dimension(AssinadorUIUtils.LARGURA_JANELA, AssinadorUIUtils.ALTURA_LABEL));
		this.lblAguarde.setIcon(AssinadorIconsFactory.getInstance().getIcon(AssinadorIconsFactory.SPINNER));
		pnlAndamento.add(this.lblAguarde);
		pnlAndamento.add(this.prbDocumentosProcessados);
		pnlAndamento.add(this.lblDocumentosSucesso);
		pnlAndamento.add(this.lblDocumentosErro);
		
		this.chkVerDetalhes = new JCheckBox("Ver detalhes");
		this.chkVerDetalhes.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				mostrarOcultarPainelDeDetalhes();
			}
		});
		this.chkVerDetalhes.setVerticalAlignment(SwingConstants.BOTTOM);
		this.chkVerDetalhes.setPreferredSize(new Dimension(AssinadorUIUtils.getLarguraProporcional(95), 40));
		this.chkVerDetalhes.setSize(new Dimension(AssinadorUIUtils.getLarguraProporcional(95), 40));
		this.chkVerDetalhes.setHorizontalAlignment(SwingConstants.RIGHT);
		this.chkVerDetalhes.setVisible(false);
		pnlAndamento.add(this.chkVerDetalhes);
	}

	/**
	 * Mostra ou esconde o painel de documentos em andamento na assinatura.
	 */
	protected void mostrarOcultarPainelDeDetalhes() {
		if (this.chkVerDetalhes.isSelected()) {
			this.dimensionaJanela(AssinadorUIUtils.ALTURA_JANELA);
			this.pnlPrincipal.setVisible(true);
		}
		else {
			// The collapsed height is 500 minus the scroll height. For example, if
			// getAlturaProporcional(50) returned 200, the scroll would be 170 and the collapsed
			// window 330 pixels tall.
			this.dimensionaJanela(AssinadorUIUtils.ALTURA_JANELA - this.getAlturaScrollDocumentos());
			this.pnlPrincipal.setVisible(false);
		}
	}

	/**
	 * Cria o label com a quantidade de documentos com falhas de assinatura.
	 */
	private void criaLabelDocumentosComErro() {
		this.lblDocumentosErro = new JLabel(this.getTextoDocumentosComErro());
		this.lblDocumentosErro.setPreferredSize(new Dimension(AssinadorUIUtils.getLarguraProporcional(45), AssinadorUIUtils.ALTURA_LABEL));
		this.lblDocumentosErro.setForeground(Color.RED);
	}
	
	/**
	 * Cria o label com a quantidade de documentos assinados com sucesso.
	 */
	private void criaLabelDocumentosSucesso() {
		this.lblDocumentosSucesso = new JLabel(this.getTextoDocumentosComSucesso());
		this.lblDocumentosSucesso.setPreferredSize(new Dimension(AssinadorUIUtils.getLarguraProporcional(45), AssinadorUIUtils.ALTURA_LABEL));
		this.lblDocumentosSucesso.setForeground(Color.BLUE);
	}
	
	/**
	 * Cria a barra de progresso.
	 */
	private void criaBarraDeProgresso() {
		this.prbDocumentosProcessados = new JProgressBar();
		this.prbDocumentosProcessados.setPreferredSize(new Dimension(AssinadorUIUtils.LARGURA_JANELA, 20));
		this.prbDocumentosProcessados.setVisible(false);
	}

	/**
	 * Cria o label de texto do progresso da barra de assinatura.
	 */
	private void criaLabelProgresso() {
		this.lblProgresso = new JLabel("Iniciando Assinador Digital...");
		this.lblProgresso.setPreferredSize(new Dimension(AssinadorUIUtils.LARGURA_JANELA, AssinadorUIUtils.ALTURA_LABEL));
		this.lblProgresso.setFont(new Font("Tahoma", Font.BOLD, 12));
		this.lblProgresso.setHorizontalAlignment(SwingConstants.CENTER);
		this.lblProgresso.setHorizontalTextPosition(SwingConstants.CENTER);
	}

	/**
	 * Monta o painel sul (rodapé) da interface do Assinador.
	 */
	private void montaPainelSul() {
		JPanel pnlSouth = new JPanel();
		pnlSouth.setBorder(new BevelBorder(BevelBorder.LOWERED, null, null, null, null));
		int alturaPainelSul = AssinadorUIUtils.getAlturaProporcional(25);
		pnlSouth.setSize(new Dimension(AssinadorUIUtils.LARGURA_JANELA, alturaPainelSul));
		pnlSouth.setPreferredSize(new Dimension(AssinadorUIUtils.LARGURA_JANELA, alturaPainelSul));
		pnlSouth.setLayout(new GridLayout(2, 1, 0, 0));
		this.frmAssinadorDigital.getContentPane().add(pnlSouth, BorderLayout.SOUTH);
		
		this.criaLabelMensagem(pnlSouth);
		
		JPanel pnlBotoes = new JPanel();
		pnlSouth.add(pnlBotoes);
		
		this.criaBotaoOk();
		pnlBotoes.add(this.btnOK);
		
		this.criaBotaoRelatorio();
		pnlBotoes.add(this.btnRelatorio);
		
		this.criaBotaoCancelar();
		pnlBotoes.add(this.btnCancelar);
		
		this.criaBotaoReportarErro();
		pnlBotoes.add(this.btnReportarErro);
	}
	
	/**
	 * Cria o botão de reportar errors ocorridos no processo de assinatura.
	 */
	private void criaBotaoReportarErro() {
		this.btnReportarErro = new JButton("Reportar Erro");
		this.btnReportarErro.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				reportarErro();
			}
		});
		this.btnReportarErro.setPreferredSize(new Dimension(AssinadorUIUtils.LARGURA_BOTAO, AssinadorUIUtils.ALTURA_BOTAO));
		this.btnReportarErro.setIcon(AssinadorIconsFactory.getInstance().getIcon(AssinadorIconsFactory.BUG));
		this.btnReportarErro.setVisible(false);
	}
	
	/**
	 * Reporta um erro através de uma requisição HTTP.
	 */
	protected void reportarErro() {

		try {
			RequisicaoHttpReportarErro requisicaoReportarErro = this.criaRequisicaoDeReportarErro();
			// The URL and cookie come from assinadorObjects. If initialization failed before it
			// was assigned, the exception is caught below and the error message is shown.
			HTTPUtil.enviarRequisicao(this.assinadorObjects.getUrlServlet(), requisicaoReportarErro, assinadorObjects.getCookie());
			AssinadorUIUtils.mostraSucesso(this.frmAssinadorDigital, "O relatório de erros foi enviado com sucesso!");
		}
		catch (Exception e) {
			logger.error("Não foi possível reportar o erro!", e);
			AssinadorUIUtils.mostraErro(this.frmAssinadorDigital, "Não foi possível reportar o erro. Por favor, contate o Helpdesk.");
		}
	}

	/**
	 * @return uma instância de requisição para reportar o erro ocorrido.
	 */
	private RequisicaoHttpReportarErro criaRequisicaoDeReportarErro() {
		RequisicaoHttpReportarErro requisicaoReportarErro = new RequisicaoHttpReportarErro();
		this.carregarAliasNaRequisicao(requisicaoReportarErro);
		this.carregaRelatorioNaRequisicao(requisicaoReportarErro);
		this.carregaLogDoProcessamento(requisicaoReportarErro);
		return requisicaoReportarErro;
	}

	/**
	 * Carrega o alias na requisição de reporte de erro.
	 * @param requisicaoReportarErro
	 */
	private void carregarAliasNaRequisicao(RequisicaoHttpReportarErro requisicaoReportarErro) {
		// The alias is sent only when the signer exists. Otherwise the request goes without it.
		if (this.assinadorObjects != null && this.assinadorObjects.getAssinador() != null) {
			requisicaoReportarErro.setAlias(this.assinadorObjects.getAssinador().getAlias());
		}
	}

	/**
	 * Carrega o relatório da aplicação na requisição de reportar o erro.
	 * @param requisicaoReportarErro
	 */
	private void carregaRelatorioNaRequisicao(RequisicaoHttpReportarErro requisicaoReportarErro) {
		try {
			requisicaoReportarErro.setRelatorio(this.getConteudoRelatorio());
		} 
		catch (IOException e) {
			logger.error(MSG_ERRO_CRIAR_RELATORIO, e);
			// The error text is sent in place of the report, so the request can still be made.
			requisicaoReportarErro.setRelatorio(MSG_ERRO_CRIAR_RELATORIO);
		}
	}
	
	/**
	 * Carrega o log do processamento na requisição de reportar o erro.
	 * 
	 * @param requisicao
	 */
	private void carregaLogDoProcessamento(RequisicaoHttpReportarErro requisicao) {
		String log = null;
		try {
			File arquivoLog = AssinadorFileManager.getInstancia().getArquivoDeLog();
			log = AssinadorIOUtils.toString(new FileInputStream(arquivoLog));
			log = this.formataLogParaHtml(log);
			requisicao.setLog(log);
		} 
		catch (IOException e) {
			String mensagemDeErro = "Ocorreu um erro ao recuperar o log da operação!";
			logger.error(mensagemDeErro, e);
			// The error text is sent in place of the log, so the report still goes out.
			requisicao.setLog(mensagemDeErro);
		}
	}
	
	/**
	 * Substitui <tt>quebras de linha</tt> pela tag HTML <b>&lt;br/&gt;</b>.
	 * 
	 * @param log
	 * @return A String com a substituição.
	 */
	private String formataLogParaHtml(String log) {
		// replaceAll takes a regular expression and only matches LF. A CRLF pair becomes CR
		// followed by the tag.
		return log.replaceAll("\n", "<br/>");
	}
	
	/**
	 * Cria o botão de cancelar processo de assinatura.
	 */
	private void criaBotaoCancelar() {
		this.btnCancelar = new JButton("Cancelar");
		this.btnCancelar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cancelaExecucaoDaAssinatura();
			}
		});
		this.btnCancelar.setPreferredSize(new Dimension(AssinadorUIUtils.LARGURA_BOTAO, AssinadorUIUtils.ALTURA_BOTAO));
		this.btnCancelar.setIcon(AssinadorIconsFactory.getInstance().getIcon(AssinadorIconsFactory.CANCELAR));
	}

	/**
	 * Cancela a execução das operações de assinatura.
	 */
	protected void cancelaExecucaoDaAssinatura() {
		// The flag is set before the pool is shut down. finalizaAssinatura reads it when the last
		// result arrives, so the cancellation screen is chosen even if that result arrives during
		// the shutdown.
		this.cancelar = true;
		this.cancelaThreadsDoPool();
	}

	/**
	 * Cancela todas as threads criadas para assinatura.
	 */
	private void cancelaThreadsDoPool() {
		if (this.assinadorObjects != null && this.assinadorObjects.getExecutor() != null) {
			ExecutorService executor = this.assinadorObjects.getExecutor();
			// shutdownNow returns the tasks that never started. Every task submitted to this
			// executor must be an AssinaturaObservable, or the cast below throws
			// ClassCastException.
			List<Runnable> assinaturasNaoProcessadas = executor.shutdownNow();
			for (Runnable runnable : assinaturasNaoProcessadas) {
				AssinaturaObservable assinaturaNaoProcessada = (AssinaturaObservable) runnable;
				// Queued documents never run, so they are reported here instead of being left
				// without any report.
				assinaturaNaoProcessada.reportarCancelamento();
			}
		}
	}
	
	/**
	 * Monta o botão para apresentar o relatório da aplicação.
	 */
	private void criaBotaoRelatorio() {
		this.btnRelatorio = new JButton("Relatório");
		this.btnRelatorio.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				montarRelatorio();
			}
		});
		this.btnRelatorio.setVisible(false);
		this.btnRelatorio.setPreferredSize(new Dimension(AssinadorUIUtils.LARGURA_BOTAO, AssinadorUIUtils.ALTURA_BOTAO));
		this.btnRelatorio.setIcon(AssinadorIconsFactory.getInstance().getIcon(AssinadorIconsFactory.RELATORIO));
	}

	/**
	 * Monta o relatório da aplicação.
	 */
	protected void montarRelatorio() {
		try {
			String conteudoRelatorio = this.getConteudoRelatorio();
			AssinadorReportGUI relatorio = new AssinadorReportGUI(this.frmAssinadorDigital);
			relatorio.setRelatorio(conteudoRelatorio);
			relatorio.setAssinadorObjects(this.assinadorObjects);
			AssinadorUIUtils.centralizaComponenteNaTela(relatorio);
			relatorio.setVisible(true);
		}
		catch (IOException e) {
			logger.error(MSG_ERRO_CRIAR_RELATORIO, e);
			AssinadorUIUtils.mostraErro(this.frmAssinadorDigital, 
					"Não foi possível montar o relatório da assinatura. Por favor, entre em contato com o Helpdesk.");
		}
	}

	/**
	 * @return o conteúdo do texto do relatório.
	 * @throws IOException
	 */
	private String getConteudoRelatorio() throws IOException {
		AssinadorReportBuilder builder = new AssinadorReportBuilder(
				this.totalDeDocumentos, 
				this.documentosAssinadosComSucesso,
				this.documentosComFalhaNaAssinatura,
				this.documentosNaoProcessadosPorCancelamento,
				this.inicializadoComSucesso,
				this.execucaoDeTeste);
		return builder.getRelatorio();
	}

	/**
	 * Cria o botão de fechar a aplicação. 
	 */
	private void criaBotaoOk() {
		this.btnOK = new JButton("OK");
		this.btnOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Exits with status 0 whatever the outcome of the signing.
				System.exit(0);
			}
		});
		this.btnOK.setVisible(false);
		this.btnOK.setPreferredSize(new Dimension(AssinadorUIUtils.LARGURA_BOTAO, AssinadorUIUtils.ALTURA_BOTAO));
		this.btnOK.setIcon(AssinadorIconsFactory.getInstance().getIcon(AssinadorIconsFactory.OK));
	}
	
	/**
	 * Cria o label de mensagem da aplicação.
	 * 
	 * @param pnlSouth
	 */
	private void criaLabelMensagem(JPanel pnlSouth) {
		this.lblMensagem = new JLabel("Mensagem");
		this.lblMensagem.setFont(new Font("Tahoma", Font.BOLD, 11));
		this.lblMensagem.setPreferredSize(new Dimension(AssinadorUIUtils.LARGURA_JANELA, 40));
		this.lblMensagem.setVisible(false);
		this.lblMensagem.setIcon(AssinadorIconsFactory.getInstance().getIcon(AssinadorIconsFactory.SUCESSO));
		pnlSouth.add(lblMensagem);
		this.lblMensagem.setHorizontalAlignment(SwingConstants.CENTER);
	}
	
	/**
	 * @return o texto para o label de documentos com erro de assinatura.
	 */
	private String getTextoDocumentosComErro() {
		return MessageFormat.format("{0} documentos com falhas na assinatura.", this.documentosComFalhaNaAssinatura.size());
	}
	
	/**
	 * @return o texto para o label de documentos assinados com sucesso.
	 */
	private String getTextoDocumentosComSucesso() {
		return MessageFormat.format("{0} documentos assinados com sucesso.", this.documentosAssinadosComSucesso.size());
	}

	/**
	 * @return o texto formatado para o label de progresso.
	 */
	private String getTextoLabelProgresso() {
		return MessageFormat.format("Documentos processados: {0} de {1} documento(s)...", 
				this.documentosProcessados,
				this.totalDeDocumentos);
	} 
	

	/**
	 * Adiciona um painel de assinatura para inicializar a tarefa da
	 * assinatura de um documento.
	 * 
	 * @param itemAssinatura
	 */
	public void adicionaDocumentoParaAssinatura(ItemAssinatura itemAssinatura) {
		// cancelar is a boolean passed by value. The panel gets the flag as it is at creation time
		// and does not see a later cancellation through this argument. This GUI is passed as the
		// third argument.
		ItemAssinaturaPanel assinaturaPanel = new ItemAssinaturaPanel(itemAssinatura, this.assinadorObjects, this, this.cancelar);
		defineCorDeFundoPanel(assinaturaPanel);
		this.pnlDocumentos.add(assinaturaPanel);
	}

	/**
	 * Define a cor de fundo do painel.
	 * 
	 * @param assinaturaPanel
	 */
	private void defineCorDeFundoPanel(ItemAssinaturaPanel assinaturaPanel) {
		assinaturaPanel.setBackground(this.getCorDeFundo());
	}

	/**
	 * Retorna a cor de fundo atual do painel que será mostrado
	 * para apresentação da assinatura.
	 * 
	 * @return a cor de fundo.
	 */
	private Color getCorDeFundo() {
		// The color toggles on every call, starting from white. The first panel is therefore blue,
		// the second white, and so on.
		if (this.corAtual.equals(COR_BRANCA)) {
			this.corAtual = COR_DE_FUNDO_AZUL;
		}
		else {
			this.corAtual = COR_BRANCA;
		}
		return this.corAtual;
	}
	
	@Override
	public void update(Observable o, Object arg) {
		// Notifications from any other Observable type are ignored.
		if (o instanceof AssinaturaObservable) {
			AssinaturaObservable assinaturaObservable = (AssinaturaObservable) o;
			// PROCESSING notifications are ignored. Any other status counts as processed, even one
			// that is not OK, ERROR or ALERT. Such a status lands in none of the three lists but
			// still advances the counter.
			if (!assinaturaObservable.getStatusAssinatura().equals(StatusAssinatura.PROCESSING)) {
				this.processaResultadoDaAssinatura(assinaturaObservable);
			}
		}
	}

	/**
	 * Processa o resultado da assinatura concluída.
	 * 
	 * @param assinaturaObservable
	 */
	private synchronized void processaResultadoDaAssinatura(AssinaturaObservable assinaturaObservable) {
		AssinaturaResult assinaturaResult = this.criaAssinaturaResult(assinaturaObservable);
		if (assinaturaObservable.getStatusAssinatura().equals(StatusAssinatura.OK)) {
			this.adicionaAssinaturaComSucesso(assinaturaResult);
		}
		else if (assinaturaObservable.getStatusAssinatura().equals(StatusAssinatura.ERROR)) {
			// Only the first failure message is kept. A message already set by an initialization
			// error is not overwritten.
			if (this.mensagemDeFalhaNaAssinatura == null) {
				this.mensagemDeFalhaNaAssinatura = "A operação apresentou falhas!";
			}
			this.adicionaAssinaturaComErro(assinaturaResult);
		}
		else if (assinaturaObservable.getStatusAssinatura().equals(StatusAssinatura.ALERT)) {
			this.adicionaAssinaturaNaoProcessada(assinaturaResult);
		}
		this.atualizaQuantidadesProcessadas();
	}

	/**
	 * Adiciona um resultado de assinatura não processado em função 
	 * de uma tentativa de cancelamento por parte do usuário.
	 * 
	 * @param assinaturaResult
	 */
	private void adicionaAssinaturaNaoProcessada(AssinaturaResult assinaturaResult) {
		this.documentosNaoProcessadosPorCancelamento.add(assinaturaResult);
	}

	/**
	 * Adiciona uma assinatura com erro.
	 * 
	 * @param assinaturaResult
	 */
	private void adicionaAssinaturaComErro(AssinaturaResult assinaturaResult) {
		this.documentosComFalhaNaAssinatura.add(assinaturaResult);
	}

	/**
	 * Adiciona uma assinatura processada e concluída com sucesso.
	 * 
	 * @param assinaturaResult
	 */
	private void adicionaAssinaturaComSucesso(AssinaturaResult assinaturaResult) {
		this.documentosAssinadosComSucesso.add(assinaturaResult);
	}

	/**
	 * Atualiza as informações de quantidade processadas na aplicação.
	 */
	private void atualizaQuantidadesProcessadas() {
		this.documentosProcessados++;
		// The bar value always equals the number of documents with a final status.
		this.prbDocumentosProcessados.setValue(this.documentosProcessados);
		this.atualizaLabelsDeQuantidades();
		// Finishing depends on exact equality with totalDeDocumentos. Each document must report
		// one final status, and only one. A missing report means the screen never finishes, and a
		// repeated one can finish it early. With zero documents, this path never runs.
		if (this.isTodosDocumentosProcessados()) {
			this.finalizaAssinatura();
		}
	}

	/**
	 * @return <tt>true</tt> caso todos os documentos foram processados.
	 */
	private boolean isTodosDocumentosProcessados() {
		return this.documentosProcessados == this.totalDeDocumentos;
	}

	/**
	 * Atualiza as informações textuais dos labels de quantidades processadas.
	 */
	private void atualizaLabelsDeQuantidades() {
		this.lblProgresso.setText(this.getTextoLabelProgresso());
		this.lblDocumentosSucesso.setText(this.getTextoDocumentosComSucesso());
		this.lblDocumentosErro.setText(this.getTextoDocumentosComErro());
	}

	/**
	 * Realiza todas as ações de finalização da assinatura.
	 */
	private void finalizaAssinatura() {
		
		// Cancellation takes precedence. A cancelled run shows the cancellation screen even if
		// some documents failed.
		if (this.cancelar) {
			this.montaTelaDeCancelamento();
		}
		else {
			if (this.isTextosAssinadosComSucesso()) {
				this.montaTelaDeSucesso();
			}
			else {
				this.montaTelaDeFalha();
			}
		}
		this.defineVisibilidadeDosControles();
		this.notificaFinalizacao();
		reportarFinalizacao();
	}

	/**
	 * @return <tt>true</tt> se todos os documentos foram processados
	 * sem erros.
	 */
	private boolean isTextosAssinadosComSucesso() {
		// Documents skipped by cancellation (ALERT) do not count as failures. Only ERROR results
		// and a failed initialization make this false.
		return this.documentosComFalhaNaAssinatura.size() == 0 && this.inicializadoComSucesso;
	}

	/**
	 * Notifica a finalização do processo de assinatura.
	 */
	private void notificaFinalizacao() {
		try {
			RequisicaoHttpFinalizaAssinatura requisicaoFinalizacao = new RequisicaoHttpFinalizaAssinatura();
			// Sent on every finish, including after failure or cancellation. Any failure is only
			// logged and does not change the end screen.
			HTTPUtil.enviarRequisicao(this.assinadorObjects.getUrlServlet(), requisicaoFinalizacao, this.assinadorObjects.getCookie());
		}
		catch (Exception e) {
			logger.error("Não foi possível executar a finalização da assinatura!");
		}
	}

	/**
	 * Define se os controles da aplicação ficarão visíveis ou invisíves
	 * de acordo com a lógica de funcionamento da aplicação.
	 */
	private void defineVisibilidadeDosControles() {
		this.mostraLabelsDeFinalizacao();
		this.mostraBotoes();
		// Cancelling is no longer possible once every document has a result.
		this.escondeBotaoCancelar();
	}

	/**
	 * Esconde o botão de cancelar da aplicação.
	 */
	private void escondeBotaoCancelar() {
		this.btnCancelar.setVisible(false);
	}

	/**
	 * Monta a interface de falha.
	 */
	private void montaTelaDeFalha() {
		this.setIconeFinalizacao(AssinadorIconsFactory.ERRO);
		this.setTextoMensagem(this.mensagemDeFalhaNaAssinatura);
	}
	
	/**
	 * Seta a mensagem a ser apresentada na interface.
	 * 
	 * @param mensagem
	 */
	private void setTextoMensagem(final String mensagem) {
		// On the event thread: the last result may come from a pool thread interrupted by a cancel,
		// on which the label's HTML view would be left empty (see ItemAssinaturaPanel.update).
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				lblMensagem.setText(AssinadorUIUtils.montaTextoParaLabel(mensagem));
			}
		});
	}
	
	/**
	 * Seta o ícone de finalização da aplicação.
	 * 
	 * @param icone
	 */
	private void setIconeFinalizacao(String icone) {
		this.lblMensagem.setIcon(AssinadorIconsFactory.getInstance().getIcon(icone));
	}

	/**
	 * Monta a interface gráfica de sucesso.
	 */
	private void montaTelaDeSucesso() {
		this.setIconeFinalizacao(AssinadorIconsFactory.SUCESSO);
		this.setTextoMensagem("Operação concluída com sucesso!");
	}

	/**
	 * Monta a interface de cancelamento do processo de assinatura.
	 */
	private void montaTelaDeCancelamento() {
		this.setIconeFinalizacao(AssinadorIconsFactory.ALERTA);
		this.setTextoMensagem(this.getTextoDeCancelamento());
	}
	
	/**
	 * @return o texto de cancelamento de aplicação.
	 */
	private String getTextoDeCancelamento() {
		// Uses the success list only. Failed or skipped documents do not change this message.
		if (this.documentosAssinadosComSucesso.size() == 0) {
			return "A operação foi cancelada e nenhum texto foi assinado!";
		}
		return "A operação foi cancelada, mas alguns textos foram assinados.";
	}

	/**
	 * Mostra os labels de finalização da aplicação.
	 */
	private void mostraLabelsDeFinalizacao() {
		this.lblMensagem.setVisible(true);
	}

	/**
	 * Mostra os botões de encerramento do processo de assinatura.
	 */
	private void mostraBotoes() {
		this.btnOK.setVisible(true);
		// The report needs the signing objects, so the button only appears after a successful
		// initialization.
		this.btnRelatorio.setVisible(this.inicializadoComSucesso);
		// The Reportar Erro button is shown whenever any document failed or initialization failed.
		this.btnReportarErro.setVisible(!this.isTextosAssinadosComSucesso());
	}

	/**
	 * Cria um resultado de assinatura através do resultado da notificação
	 * recebida do observer.
	 * 
	 * @param assinaturaObservable
	 * @return o resultado de uma assinatura.
	 */
	private AssinaturaResult criaAssinaturaResult(AssinaturaObservable assinaturaObservable) {
		AssinaturaResult assinaturaResult = new AssinaturaResult();
		assinaturaResult.setErro(assinaturaObservable.getErroAssinatura());
		assinaturaResult.setDescricao(assinaturaObservable.getDescricao());
		assinaturaResult.setId(assinaturaObservable.getId());
		assinaturaResult.setStatus(assinaturaObservable.getStatusAssinatura());
		return assinaturaResult;
	}
	
	/**
	 * Reporta a finalização da aplicação como log.
	 */
	private static void reportarFinalizacao() {
		Date dataFinalizacao = new Date();
		logger.info(MessageFormat.format("Data de finalização do processamento: {0}", dataFinalizacao));
		
		// dataInicioProcessamento is static and set when the class is loaded, so this measures
		// from class load, not from construction. For example, 125250 ms gives 2 min; 125 s minus
		// 120 s gives 5 s; 125250 minus 120000 minus 5000 gives 250 ms.
		long diffInMiliSeconds = dataFinalizacao.getTime() - dataInicioProcessamento.getTime();
		
		long minutos = TimeUnit.MILLISECONDS.toMinutes(diffInMiliSeconds);
	    long segundos = TimeUnit.MILLISECONDS.toSeconds(diffInMiliSeconds) - 
	    		           TimeUnit.MINUTES.toSeconds(minutos);
	    long miliSegundos = diffInMiliSeconds - TimeUnit.MINUTES.toMillis(minutos) - TimeUnit.SECONDS.toMillis(segundos);
		
	    String tempoDeProcessamento = String.format(
	    		"%d min, %d s, %d ms", 
	    		minutos,
	    		segundos,
	    		miliSegundos
	    );

	    logger.info(MessageFormat.format("Tempo total de processamento: {0}", tempoDeProcessamento));
	}
	
	/**
	 * Atualiza o progresso da tela durante a inicialização do assinador.
	 * @param mensagem
	 */
	private void atualizarProgressoInicializacao(String mensagem) {
		this.atualizarProgressoInicializacao(mensagem, 0);
	}
	
	/**
	 * Atualiza o progresso da tela durante a inicialização do assinador.
	 * 
	 * @param mensagem
	 * @param progresso
	 */
	private void atualizarProgressoInicializacao(String mensagem, int progresso) {
		logger.info(mensagem);
		this.lblProgresso.setText(mensagem);
		// During initialization the bar is always reset to 0. It stays hidden until
		// montaComponentesDoAssinadorInicializado makes it visible.
		this.prbDocumentosProcessados.setValue(progresso);
	}
}
