/*
 * Shows a small window listing certificate aliases in a combo box, with an Assinar button.
 * Clicking it stores the selected alias through the static AbstractAssinador.setAlias and disposes
 * the window. The whole window is built and shown from the constructor, which returns right after
 * it becomes visible and does not wait for the choice. Aliases set later through setAliases do not
 * change the list on screen.
 */
package br.jus.stf.assinadorweb.client.ui;

import br.jus.stf.assinadorweb.client.assinador.AbstractAssinador;
import br.jus.stf.assinadorweb.client.util.AssinadorUIUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.UnsupportedLookAndFeelException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EscolhaCertificadoDialog {

	private static final long serialVersionUID = -8917508272510018476L;
	private JFrame frame;
	private JComboBox cbCertificados;
	private JButton bAssinar;
	private Set<String> aliases;
	
	private static final Logger log = LoggerFactory.getLogger(EscolhaCertificadoDialog.class);
	
	/**
	 * Cria um seletor de certificados para assinatura
	 * 
	 * @param aliases
	 */
	public EscolhaCertificadoDialog(Set<String> aliases){
		try {
			this.aliases = aliases;
			montaJanela();
		} catch (Exception e) {
			log.error("Erro ao iniciar janela de escolha de certificados", e);
			// frame may still be null here if the failure happened before it was created, for
			// example during the look-and-feel setup.
			AssinadorUIUtils.mostraErro(frame, "Não foi possível iniciar a janela de escolha de certificados!");
		} 
	}
	
	private void montaJanela() throws ClassNotFoundException, InstantiationException, 
		IllegalAccessException, UnsupportedLookAndFeelException {
		
		log.info("Montando janela do Assinador");
		
		AssinadorUIUtils.inicializaLookAndFeel();

		//Inicializa janela principal
		frame = new JFrame("Escolha um certificado:");
		frame.setPreferredSize(new Dimension(450, 70));
		frame.setSize(new Dimension(450, 70));
		// Closing the window with its close box ends the whole JVM, and no alias is stored.
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
				
		// Inicializa painel de certificados
		cbCertificados = new JComboBox();
		cbCertificados.setSize(new Dimension(450, 20));
		// In BorderLayout.CENTER the combo box is stretched to the frame's width, whatever its
		// preferred width is.
		cbCertificados.setPreferredSize(new Dimension(29, 20));
		
		// Items appear in the set's iteration order; with an empty set, clicking Assinar stores a
		// null alias, because getSelectedItem then returns null.
		for (String alias : aliases) {
			log.info("Adicionando alias: " + alias);
			cbCertificados.addItem(alias);
		}
		
		frame.getContentPane().setLayout(new BorderLayout());
		frame.getContentPane().add(cbCertificados, BorderLayout.CENTER);
		
		
		// Monta painel sul
		JButton btnAssinar = new JButton("Assinar");
		btnAssinar.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				String alias = (String)cbCertificados.getSelectedItem();
				// The alias is stored before the window is disposed.
				AbstractAssinador.setAlias(alias);
				frame.dispose();
			}
		});
		frame.getContentPane().add(btnAssinar, BorderLayout.SOUTH);
		
		
		
		// Exibição da tela
		frame.pack();
		AssinadorUIUtils.centralizaComponenteNaTela(frame);
		frame.setVisible(true);
		
		log.info("Janela pronta");
	}

	public JComboBox getCbCertificados() {
		return cbCertificados;
	}

	public void setCbCertificados(JComboBox cbCertificados) {
		this.cbCertificados = cbCertificados;
	}

	public JButton getBAssinar() {
		return bAssinar;
	}

	public void setBAssinar(JButton assinar) {
		bAssinar = assinar;
	}

	public Set<String> getAliases() {
		return aliases;
	}

	public void setAliases(Set<String> aliases) {
		this.aliases = aliases;
	}

}
