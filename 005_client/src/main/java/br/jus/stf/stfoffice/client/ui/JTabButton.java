/*
 * Builds a tab header as a transparent panel, laid out left to right, with an icon label, a title
 * label and a clickable label whose image is read from the classpath resource tabButton.png. The
 * constructor must run init before setting the title, because init creates the labels. Clicks on
 * the image label reach listeners as action events whose source is the whole panel.
 */
package br.jus.stf.stfoffice.client.ui;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Representa um componente de aba.
 *
 */
public class JTabButton extends JPanel {
	
	private static final long serialVersionUID = 143901631266007903L;
	private JLabel button;
	private JLabel label;
	private JLabel tabIcon;
	
	private final Log log = LogFactory.getLog(JTabButton.class);
	
	private void init() {
		try {
			setOpaque(false);
			setLayout(new FlowLayout());
			tabIcon = new JLabel();
			add(tabIcon);
			label = new JLabel();
			label.setOpaque(false);
			label.setBackground(null);
			add(label);
			button = new JLabel();
			final InputStream is =  JTabButton.class.getClassLoader().getResourceAsStream("tabButton.png");
			final byte[] bytesImg = IOUtils.toByteArray(is);
			is.close();
			button.setIcon(new ImageIcon(bytesImg));
			button.setSize(new Dimension(16,16));
			add(button);
		} catch (IOException e) {
			// On a read failure the error is only logged and the image label is left out of the
			// panel, while the icon and title labels stay.
			log.error(e,e);
		} 
	}
	
	/**
	 * Inicia uma aba com um título.
	 * @param titulo
	 */
	public JTabButton(String titulo) {
		init();
		label.setText(titulo);
	}
	
	/**
	 * Expressa a ACTION.
	 * @param actionListener
	 */
	public void addActionListener(final ActionListener actionListener) {
		// Each call adds one more mouse listener, so a listener registered twice runs twice per
		// click.
		button.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				actionListener.actionPerformed(new ActionEvent(JTabButton.this, 0, ""));
			}
		});
	}
}
