/*
 * Shows a small progress window driven by ActivityListener callbacks. Starting an activity resets
 * the bar, then centers and shows the window. Progress calls update the text and the percentage,
 * and either the end callback or the Fechar button disposes the window. The frame, panel, label,
 * bar and button are each built by their getter on first use and then reused, so one window object
 * serves every activity. Texts pass through SwingUtils.montaTextoParaLabel before they reach the
 * label.
 */
package br.jus.stf.stfoffice.support;

import br.jus.stf.stfoffice.ActivityListener;
import br.jus.stf.stfoffice.bootstrap.startup.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;

import org.apache.log4j.Logger;

/**
 * Classe utilizada para notificar ao usuário a respeito do andamento e das operações que estão sendo realizadas
 * 
 *
 */
public class NotificadorDeProgresso implements ActivityListener {
	private JFrame frameNotificador = null;
	private JPanel jContentPane = null;
	private JLabel lblAcao = null;
	private JProgressBar prbProgresso = null;
	private JButton btnFechar = null;
	private Logger logger = Logger.getLogger(getClass());


	@Override
	public void activityStarted(String description) {
		getLblAcao().setText(getTextoParaLabel(description));
		getPrbProgresso().setValue(0);
		SwingUtils.centralizaComponenteNaTela(getFrameNotificador());
		getFrameNotificador().setVisible(true);
	}

	@Override
	public void activityIsHappening(String detail) {
		getLblAcao().setText(getTextoParaLabel(detail));
		// setVisible is called again so that a window disposed earlier by Fechar reappears with
		// the new text.
		getFrameNotificador().setVisible(true);
	}

	@Override
	public void activityIsHappening(String detail, double percent) {
		getLblAcao().setText(getTextoParaLabel(detail));
		// The fraction is truncated, not rounded, so 42.9 shows as 42; the bar's range is 0 to
		// 100.
		getPrbProgresso().setValue(Double.valueOf(percent).intValue());
		getFrameNotificador().setVisible(true);
	}

	@Override
	public void activityEnded() {
		fecharDialogo();
	}

	@Override
	public void activityException(String reason, Exception e) {
		// Only the label changes: the window stays open and the bar keeps its last value, so the
		// user must close it with Fechar. The reason follows a <br> separator in the text.
		getLblAcao().setText(getTextoParaLabel("O seguinte erro aconteceu durante a execução da operação:<br>" + reason));

		// Passing only the exception logs it as the message object, without its stack trace.
		logger.error(e);
	}

	private String getTextoParaLabel(String texto) {
		return SwingUtils.montaTextoParaLabel(texto);
	}

	/**
	 * This method initializes frame	
	 * 	
	 * @return javax.swing.JFrame	
	 */
	private JFrame getFrameNotificador() {
		if (frameNotificador == null) {
			frameNotificador = new JFrame();
			frameNotificador.setSize(new Dimension(400, 150));
			frameNotificador.setIconImage(Toolkit.getDefaultToolkit().getImage(getClass().getResource("/images/stfoffice.png")));
			frameNotificador.setTitle("STFOffice");
			frameNotificador.setResizable(false);
			// The window's own close control is ignored; the window goes away only through Fechar
			// or activityEnded.
			frameNotificador.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
			frameNotificador.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			frameNotificador.setContentPane(getJContentPane());
		}
		return frameNotificador;
	}

	/**
	 * This method initializes jContentPane	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			jContentPane = new JPanel();
			// The label sits on top (70 px tall), the bar in the middle and the button at the
			// bottom, inside a fixed 400x150 frame.
			jContentPane.setLayout(new BorderLayout());
			jContentPane.add(getLblAcao(), BorderLayout.NORTH);
			jContentPane.add(getPrbProgresso(), BorderLayout.CENTER);
			jContentPane.add(getBtnFechar(), BorderLayout.SOUTH);
		}
		return jContentPane;
	}

	/**
	 * This method initializes lblAcao	
	 * 	
	 * @return javax.swing.JLabel	
	 */
	private JLabel getLblAcao() {
		if (lblAcao == null) {
			lblAcao = new JLabel();
			lblAcao.setText("");
			lblAcao.setFont(new Font("Tahoma", Font.BOLD, 12));
			lblAcao.setHorizontalAlignment(SwingConstants.CENTER);
			lblAcao.setPreferredSize(new Dimension(400, 70));
		}
		return lblAcao;
	}

	/**
	 * This method initializes prbProgresso	
	 * 	
	 * @return javax.swing.JProgressBar	
	 */
	private JProgressBar getPrbProgresso() {
		if (prbProgresso == null) {
			prbProgresso = new JProgressBar();
			prbProgresso.setPreferredSize(new Dimension(400, 20));
			prbProgresso.setMaximum(100);
		}
		return prbProgresso;
	}

	/**
	 * This method initializes btnFechar	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getBtnFechar() {
		if (btnFechar == null) {
			btnFechar = new JButton();
			btnFechar.setIcon(new ImageIcon(getClass().getResource("/images/cancel.png")));
			btnFechar.setText("Fechar");
			btnFechar.setVisible(true);
			btnFechar.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					fecharDialogo();
				}
			});
		}
		return btnFechar;
	}

	/**
	 * Fecha o diálogo que exibe as operacoes para o usuario
	 */
	private void fecharDialogo() {
		// dispose releases the native window but keeps the component tree, so the next
		// setVisible(true) shows the same frame again.
		getFrameNotificador().dispose();
	}
}
