/*
 * A dialog that shows the HTML signing report in a read-only pane and lets the user e-mail it.
 * initialize, which both constructors call, creates the pane, so setRelatorio only works after
 * construction. On Enviar, the typed text is split on semicolons and every address is checked
 * against a regex. If all of them pass, a RequisicaoHttpEnviarEmail holding the recipients and the
 * pane's HTML is sent to the servlet URL with the cookie from AssinadorObjects.
 * setAssinadorObjects must therefore be called before the user can send.
 */
package br.jus.stf.assinadorweb.client.ui;

import br.jus.stf.assinadorweb.api.requisicao.RequisicaoHttpEnviarEmail;
import br.jus.stf.assinadorweb.client.negocio.AssinadorObjects;
import br.jus.stf.assinadorweb.client.util.AssinadorUIUtils;
import br.jus.stf.assinadorweb.client.util.HTTPUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.text.html.HTMLEditorKit;

public class AssinadorReportGUI extends JDialog {
	
	private JTextPane pnlRelatorio;
	private JTextArea txtEmail;
	private AssinadorObjects assinadorObjects;
	
	public void setAssinadorObjects(AssinadorObjects assinadorObjects) {
		this.assinadorObjects = assinadorObjects;
	}

	/**
	 * Recupera o conteúdo HTML do relatório gerado.
	 * @return String com o conteúdo HTML do relatório.
	 */
	public String getRelatorio() {
		// Returns the HTML re-serialized by the HTMLEditorKit from its parsed document, which can
		// differ in form from the string given to setRelatorio.
		return pnlRelatorio.getText();
	}
	
	/**
	 * Define o HTML que será usado para gerar o conteúdo do relatório.
	 * @param relatorio a ser exibido.
	 */
	public void setRelatorio(String relatorio) {
		pnlRelatorio.setText(relatorio);
	}
	
	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		// Opens the dialog on its own, on the event thread; assinadorObjects stays unset in this
		// path.
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				try {
					AssinadorReportGUI frame = new AssinadorReportGUI();
					frame.setVisible(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Initialize the contents of the frame.
	 */
	public void initialize() {
		setTitle("Relatório de documentos assinados");
		setIconImage(AssinadorIconsFactory.getInstance().getIcon(AssinadorIconsFactory.ASSINATURA).getImage());
		// The dialog is 800x600 and the report pane asks for 700x500, so the scroll pane shows
		// scrollbars when the content is larger.
		Dimension dimensao = new Dimension(800, 600);
		setSize(dimensao);
		setPreferredSize(dimensao);
		
		Dimension dimensaoInterna = new Dimension(700, 500);
		JScrollPane scrollPane = new JScrollPane();
		getContentPane().add(scrollPane, BorderLayout.CENTER);
		scrollPane.setBackground(Color.WHITE);
		scrollPane.setSize(new Dimension(600, 500));
		scrollPane.setPreferredSize(new Dimension(600, 500));
		
		pnlRelatorio = new JTextPane();
		pnlRelatorio.setEditorKit(new HTMLEditorKit());
		pnlRelatorio.setPreferredSize(dimensaoInterna);
		pnlRelatorio.setEditable(false);
		scrollPane.setViewportView(pnlRelatorio);
		
		JPanel pnlSul = new JPanel();
		pnlSul.setBorder(new BevelBorder(BevelBorder.LOWERED, null, null, null, null));
		// The south strip is 100 px high, and its FlowLayout wraps the hint label, the e-mail
		// label, the text area and the button onto separate rows as needed.
		pnlSul.setPreferredSize(new Dimension(790, 100));
		getContentPane().add(pnlSul, BorderLayout.SOUTH);
		pnlSul.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
		
		JLabel lblOrientacao = new JLabel();
		lblOrientacao.setText(getTextoDeOrientacao());
		lblOrientacao.setIcon(AssinadorIconsFactory.getInstance().getIcon(AssinadorIconsFactory.LAMPADA));
		lblOrientacao.setHorizontalAlignment(SwingConstants.CENTER);
		lblOrientacao.setSize(new Dimension(790, 25));
		lblOrientacao.setPreferredSize(new Dimension(790, 25));
		pnlSul.add(lblOrientacao);
		
		JLabel lblEmail = new JLabel("E-mail:");
		lblEmail.setHorizontalAlignment(SwingConstants.RIGHT);
		lblEmail.setSize(new Dimension(100, AssinadorUIUtils.ALTURA_LABEL));
		lblEmail.setPreferredSize(new Dimension(100, AssinadorUIUtils.ALTURA_LABEL));
		pnlSul.add(lblEmail);
		
		txtEmail = new JTextArea();
		txtEmail.setRows(2);
		txtEmail.setFont(new Font("Tahoma", Font.PLAIN, 11));
		txtEmail.setSize(new Dimension(650, 20));
		txtEmail.setPreferredSize(new Dimension(650, 20));
		pnlSul.add(txtEmail);
		
		JButton btnEnviar = new JButton("Enviar");
		btnEnviar.setIcon(AssinadorIconsFactory.getInstance().getIcon(AssinadorIconsFactory.EMAIL));
		// The send runs from the event-dispatch thread, inside enviarRelatorioPorEmail.
		btnEnviar.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				enviarRelatorioPorEmail();
			}
		});
		Dimension tamanhoDoBotao = new Dimension(AssinadorUIUtils.LARGURA_BOTAO, AssinadorUIUtils.ALTURA_BOTAO);
		btnEnviar.setSize(tamanhoDoBotao);
		btnEnviar.setPreferredSize(tamanhoDoBotao);
		pnlSul.add(btnEnviar);
	
	}

	private String getTextoDeOrientacao() {
		return AssinadorUIUtils.montaTextoParaLabel("É possível enviar o relatório gerado por e-mail. " +
				"Para isso, basta colocar os endereços dos destinatários, separados por " +
				"<b>\";\"</b>, e clicar em <b>Enviar</b>.");
	}
	
	protected void enviarRelatorioPorEmail() {
		if (txtEmail.getText()!=null) {
			String[] emails = txtEmail.getText().trim().split("\\s*;\\s*");
			try {
				// Nothing is sent unless every address passes; isEmailsValidos has already shown
				// the error for the first bad one.
				if (isEmailsValidos(emails)) {
					RequisicaoHttpEnviarEmail requisicao = criaRequisicaoEnvioEmail(emails);
					HTTPUtil.enviarRequisicao(assinadorObjects.getUrlServlet(), 
							requisicao, 
							assinadorObjects.getCookie());
					AssinadorUIUtils.mostraSucesso(null, "O relatório foi enviado com sucesso!");	
				}
			} catch (Exception e) {
				AssinadorUIUtils.mostraErro(null, 
						"Ocorreu um erro ao enviar o e-mail! Contate o HelpDesk.");
			}
		}
	}

	private RequisicaoHttpEnviarEmail criaRequisicaoEnvioEmail(String[] emails) {
		RequisicaoHttpEnviarEmail requisicao = new RequisicaoHttpEnviarEmail();
		requisicao.setDestinatarios(Arrays.asList(emails));
		requisicao.setMensagem(getRelatorio());
		return requisicao;
	}

	private boolean isEmailsValidos(String[] emails) {
		// Stops at the first invalid address, so only that one is reported even when several are
		// wrong.
		boolean sucesso = true;
		for (String email: emails) {
			if (!isValidEmailAddress(email)) {
				AssinadorUIUtils.mostraErro(null, 
						MessageFormat.format("O e-mail [{0}] não é um endereço de e-mail válido!", email));
				sucesso = false;
				break;
			}
		}
		return sucesso;
	}

	/**
	 * Create the frame.
	 */
	public AssinadorReportGUI() {
		initialize();
	}
	
	/**
	 * The owner constructor builds the contents and then makes the dialog application-modal, which
	 * takes effect when it is shown.
	 */
	public AssinadorReportGUI(Frame owner) {
		super(owner);
		initialize();
		setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
	}
	
	private boolean isValidEmailAddress(String emailAddress){
		String expression = "\\b[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,4}\\b";
		Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(emailAddress);
		return matcher.matches();
	}
}
