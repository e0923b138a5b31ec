package br.jus.stf.stfoffice.bootstrap.startup;

import br.jus.stf.stfoffice.bootstrap.exception.STFOfficePropertiesFileException;
import br.jus.stf.stfoffice.bootstrap.startup.checker.BrOfficeChecker;
import br.jus.stf.stfoffice.bootstrap.startup.checker.DirectoryPermissionChecker;
import br.jus.stf.stfoffice.bootstrap.startup.checker.IChecker;
import br.jus.stf.stfoffice.bootstrap.startup.checker.JavaVersionChecker;
import br.jus.stf.stfoffice.bootstrap.startup.checker.Severidade;
import br.jus.stf.stfoffice.bootstrap.startup.tabela.TabelaRequisito;
import br.jus.stf.stfoffice.bootstrap.startup.util.SwingUtils;
import br.jus.stf.stfoffice.support.STFOfficePropertiesFileManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

import org.apache.log4j.Logger;

/**
 * Caixa de diálogo de verificação dos pré-requisitos para a inicialização do STFOffice
 */
public class STFOfficeStartupDialog {

	private JFrame frmPrincipal = null;

	private JPanel jContentPane = null;
	private JPanel painelSuperior = null;
	private JPanel painelInferior = null;
	private JPanel painelCentral = null;
	private JLabel lblTitulo = null;
	private JScrollPane jScrollPane = null;
	private TabelaRequisito tabelaRequisitos = null;
	private JButton btnOk = null;
	private JButton btnFechar = null;
	private JLabel lblMensagem = null;
	private Severidade maiorSeveridade = Severidade.SUCESSO;
	private Collection<IChecker> requisitosDeValidacao;
	private boolean bloqueado = true;
	private boolean fecharAplicacao = false;
	
	private static final Logger logger = Logger.getLogger(STFOfficeStartupDialog.class);
	private JCheckBox chkNaoMostrarTelaQuandoOk = null;
	
	/**
	 * Retorna true se o sistema deverá ser fechado, a pedido do usuário
	 * pelo botão Fechar
	 * 
	 * @return true, se a aplicação deve ser fechada
	 */
	private boolean isFecharAplicacao() {
		return fecharAplicacao;
	}

	/**
	 * Indica se a aplicação deve ser fechada
	 * 
	 * @param fecharAplicacao
	 */
	private void setFecharAplicacao(boolean fecharAplicacao) {
		this.fecharAplicacao = fecharAplicacao;
	}
	
	/**
	 * Define se o sistema deve ou não ficar bloqueado
	 * 
	 * @param bloqueado
	 */
	private synchronized void setBloqueado(boolean bloqueado) {
	
		this.bloqueado = bloqueado;
		
		// Retira a suspensão do wait de mostrar(), para permitir a continuação do STFOffice
		if (!bloqueado) {
			notify();
		}
		
	}

	/**
	 * Requisitos de validação
	 * 
	 * @return Requisitos de validação
	 */
	private Collection<IChecker> getRequisitosDeValidacao() {
		
		if (requisitosDeValidacao == null) {
			
			requisitosDeValidacao = new ArrayList<>();
			inicializaRequisitosDeValidacao(requisitosDeValidacao);

		}
		return requisitosDeValidacao;
	}

	/**
	 * Inicializa os requisitos de validação
	 * 
	 * @param requisitosDeValidacao Requisitos de validação
	 */
	private void inicializaRequisitosDeValidacao(Collection<IChecker> requisitosDeValidacao) {
		
		// Requisito Java
		requisitosDeValidacao.add(new JavaVersionChecker());
		
		// Requisito BrOffice
		requisitosDeValidacao.add(new BrOfficeChecker());
		
		// Requisito Pastas STFOffice
		requisitosDeValidacao.add(new DirectoryPermissionChecker());
		
	}

	/**
	 * Recupera a maior severidade
	 * 
	 * @return maior severidade
	 */
	private Severidade getMaiorSeveridade() {
		return maiorSeveridade;
	}

	/**
	 * Define a maior severidade. Somente atualiza o valor
	 * se for maior que o existente
	 * 
	 * @param maiorSeveridade
	 */
	private void setMaiorSeveridade(Severidade maiorSeveridade) {
		if (this.maiorSeveridade.compareTo(maiorSeveridade) < 0) {
			this.maiorSeveridade = maiorSeveridade;
		}
	}

	/**
	 * This method initializes frmPrincipal	
	 * 	
	 * @return javax.swing.JFrame	
	 */
	private JFrame getFramePrincipal() {
		if (frmPrincipal == null) {
			frmPrincipal = new JFrame();
			frmPrincipal.setSize(new Dimension(600, 320));
			frmPrincipal.setTitle("Inicializa\u00e7\u00e3o do STFOffice");
			frmPrincipal.setIconImage(Toolkit.getDefaultToolkit().getImage(getClass().getResource("/images/stfoffice.png")));
			frmPrincipal.setContentPane(getJContentPane());
			
			// Quando o frame for fechado (clicando no X), o frame é liberado e a aplicação é fechada
			frmPrincipal.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			frmPrincipal.addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					setFecharAplicacao(true);
					setBloqueado(false);
				}
			});
		}
		return frmPrincipal;
	}

	/**
	 * This method initializes jContentPane	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			BorderLayout borderLayout = new BorderLayout();
			jContentPane = new JPanel();
			jContentPane.setLayout(borderLayout);
			jContentPane.add(getPainelSuperior(), BorderLayout.NORTH);
			jContentPane.add(getPainelCentral(), BorderLayout.CENTER);
			jContentPane.add(getPainelInferior(), BorderLayout.SOUTH);
		}
		return jContentPane;
	}

	/**
	 * This method initializes painelSuperior	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getPainelSuperior() {
		if (painelSuperior == null) {
			lblTitulo = new JLabel();
			lblTitulo.setText("Verifica\u00e7\u00e3o de pr\u00e9-requisitos para usar o STFOffice");
			lblTitulo.setFont(new Font("Tahoma", Font.BOLD, 12));
			painelSuperior = new JPanel();
			painelSuperior.setLayout(new FlowLayout());
			painelSuperior.setPreferredSize(new Dimension(600, 25));
			painelSuperior.add(lblTitulo);
		}
		return painelSuperior;
	}

	/**
	 * This method initializes painelInferior	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getPainelInferior() {
		if (painelInferior == null) {
			painelInferior = new JPanel();
			painelInferior.setLayout(new FlowLayout(FlowLayout.CENTER));
			painelInferior.setPreferredSize(new Dimension(600, 35));
			painelInferior.add(getBtnOk());
			painelInferior.add(getBtnFechar());
		}
		return painelInferior;
	}

	/**
	 * This method initializes painelCentral	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getPainelCentral() {
		if (painelCentral == null) {
			painelCentral = new JPanel();
			painelCentral.setLayout(new BorderLayout());
			painelCentral.setPreferredSize(new Dimension(600, 200));
			painelCentral.add(getJScrollPane(), BorderLayout.NORTH);
			lblMensagem = new JLabel();
			lblMensagem.setText("Posi\u00e7\u00e3o");
			lblMensagem.setPreferredSize(new Dimension(600, 40));
			lblMensagem.setFont(new Font("Tahoma", Font.PLAIN, 12));
			painelCentral.add(lblMensagem, BorderLayout.CENTER);
			painelCentral.add(getChkNaoMostrarTelaQuandoOk(), BorderLayout.SOUTH);
		}
		return painelCentral;
	}

	/**
	 * This method initializes jScrollPane	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getJScrollPane() {
		if (jScrollPane == null) {
			jScrollPane = new JScrollPane();
			jScrollPane.setPreferredSize(new Dimension(600, 150));
			jScrollPane.setViewportView(getTabelaRequisitos());
		}
		return jScrollPane;
	}

	/**
	 * This method initializes tabelaRequisitos	
	 * 	
	 * @return br.jus.stf.stfoffice.bootstrap.startup.tabela.TabelaRequisito	
	 */
	private TabelaRequisito getTabelaRequisitos() {
		if (tabelaRequisitos == null) {
			tabelaRequisitos = new TabelaRequisito();
		}
		return tabelaRequisitos;
	}

	/**
	 * This method initializes btnOk	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getBtnOk() {
		if (btnOk == null) {
			btnOk = new JButton();
			btnOk.setAlignmentX(Component.CENTER_ALIGNMENT);
			btnOk.setHorizontalAlignment(SwingConstants.CENTER);
			btnOk.setPreferredSize(new Dimension(90, 25));
			btnOk.setIcon(new ImageIcon(getClass().getResource("/images/tick.png")));
			btnOk.setText("OK");
			btnOk.addActionListener(new ActionListener() {

				/**
				 * Libera a continuação, caso o usuário aceite as pendências de requisitos
				 */
				@Override
				public void actionPerformed(ActionEvent e) {
					atualizaPropriedadeNaoMostrarQuandoOk();
					setBloqueado(false);
				}

				/**
				 * Atualiza o valor da propriedade 'não mostrar tela quando OK'
				 * no arquivo de configuração do STFOffice
				 */
				private void atualizaPropriedadeNaoMostrarQuandoOk() {
					
					try {
						if (getChkNaoMostrarTelaQuandoOk().isSelected()) {
							STFOfficePropertiesFileManager.getInstancia().ativaPropriedade("naoMostrarTelaQuandoOk");
						}
					} catch (STFOfficePropertiesFileException e) {
						logger.error("N\u00e3o foi poss\u00edvel atualizar a propriedade no arquivo do disco. Deixando o valor padr\u00e3o...", e);
					}
					
				}
			});
		}
		return btnOk;
	}

	/**
	 * This method initializes btnFechar	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getBtnFechar() {
		if (btnFechar == null) {
			btnFechar = new JButton();
			btnFechar.setText("Fechar");
			btnFechar.setIcon(new ImageIcon(getClass().getResource("/images/cancel.png")));
			btnFechar.setPreferredSize(new Dimension(90, 25));
			btnFechar.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					setFecharAplicacao(true);
					setBloqueado(false);
					getFramePrincipal().dispose();
				}
			});
		}
		return btnFechar;
	}

	/**
	 * Adiciona a validação dos requisitos e mostra a caixa de diálogo
	 */
	public synchronized void mostrar() {
		
		preparaTela();
		
		adicionaRequisitosDeValidacao();

		defineFluxoDeExecucao();

		// Fica suspenso enquanto bloqueado não for definido para false
		while (bloqueado) {
			try {
				wait();
			} catch (InterruptedException e) {
				logger.error("Erro ao suspender a caixa de di\u00e1logo do STFOffice!",e);
				throw new RuntimeException(e);
			}
		}

	}

	/**
	 * Define o fluxo de execução
	 */
	private void defineFluxoDeExecucao() {
		
		// caso algum requisito possua severidade de erro não é possível continuar
		if (getMaiorSeveridade().equals(Severidade.ERRO)) {
			
			lblMensagem.setText("<html>Existem pr\u00e9-requisitos n\u00e3o satisfeitos que impedem a execu\u00e7\u00e3o do STFOffice! " +
					"Entre em contato com o Helpdesk, informando os dados que aparecem nessa tela.<html>");
			lblMensagem.setForeground(Color.RED);
		
			mostraControlesDeAlerta(false);

			getFramePrincipal().setVisible(true);
		
		} else if (getMaiorSeveridade().equals(Severidade.ALERTA)) {
			
			if (naoMostrarTelaQuandoOk()) {
				
				setBloqueado(false);
				
			} else {
				
				lblMensagem.setText("<html>Existem pr\u00e9-requisitos n\u00e3o satisfeitos, " +
						"mas que n\u00e3o impedem a execu\u00e7\u00e3o do STFOffice. " +
						"Caso queira continuar, pressione o bot\u00e3o <b>OK</b>.</html>");
				mostraControlesDeAlerta(true);
				
				getFramePrincipal().setVisible(true);
				
			}
			
		} else {
			setBloqueado(false);
		}
		
	}

	/**
	 * Exibe, ou não, os controles de tela de alerta
	 * 
	 * @param mostrar
	 */
	private void mostraControlesDeAlerta(boolean mostrar) {
		getBtnOk().setVisible(mostrar);
		getChkNaoMostrarTelaQuandoOk().setVisible(mostrar);
	}

	/**
	 * Retorna verdadeiro, se a propriedade 'não mostrar tela quando OK'
	 * estiver setada no arquivo de configuração
	 * 
	 * @return true, se a propriedade 'não mostrar tela quando OK' estiver setada no arquivo de configuração
	 */
	private boolean naoMostrarTelaQuandoOk() {
		
		try {
			return STFOfficePropertiesFileManager.getInstancia().isPropriedadeAtivada("naoMostrarTelaQuandoOk");
				
		} catch (STFOfficePropertiesFileException e) {
			logger.error("Erro ao recuperar a propriedade de mostrar a tela do arquivo de propriedades. " +
					"Executando a\u00e7\u00e3o padr\u00e3o [Mostrar tela]...", e);
			return false;
			
		}
		
	}

	/**
	 * Inicializa o look and feel e centraliza a tela
	 */
	private void preparaTela() {
		SwingUtils.inicializaLookAndFeel();
		SwingUtils.centralizaComponenteNaTela(getFramePrincipal());
	}

	/**
	 * Executa cada requisito de validação,
	 * recuperando a severidade
	 */
	private void adicionaRequisitosDeValidacao() {
		
		for (IChecker requisitoDeValidacao : getRequisitosDeValidacao()) {
			
			setMaiorSeveridade(getTabelaRequisitos().adicionaRequisitoParaValidacao(requisitoDeValidacao));
		}
		
	}

	/**
	 * Informa se a instalação está OK.
	 * O retorno será true, se houver severidade diferente de ERRO
	 * e a aplicação não tiver sido fechada.
	 *  
	 * @return true, se a instalação estiver OK
	 */
	public boolean isInstalacaoOK() {
		return !getMaiorSeveridade().equals(Severidade.ERRO) && !isFecharAplicacao();
	}

	/**
	 * Libera o frame se estiver exibido
	 */
	public void dispose() {
		if (getFramePrincipal().isDisplayable()) {
			getFramePrincipal().dispose();
		}
	}
	
	/**
	 * This method initializes chkNaoMostrarTelaQuandoOk	
	 * 	
	 * @return javax.swing.JCheckBox	
	 */
	private JCheckBox getChkNaoMostrarTelaQuandoOk() {
		if (chkNaoMostrarTelaQuandoOk == null) {
			chkNaoMostrarTelaQuandoOk = new JCheckBox();
			chkNaoMostrarTelaQuandoOk.setText("Marque a caixa ao lado para que a tela n\u00e3o apare\u00e7a quando for poss\u00edvel rodar o STFOffice");
		}
		return chkNaoMostrarTelaQuandoOk;
	}
	
}
