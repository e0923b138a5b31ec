/*
 * Static Swing helpers for the bootstrap: centring a window on the screen, applying the system
 * look and feel, wrapping label text in HTML so Swing renders markup and line breaks, and showing
 * an error dialog that has no parent window.
 */
package br.jus.stf.stfoffice.bootstrap.startup.util;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

import org.apache.commons.lang.StringUtils;

/**
 * Utilitário para operações do Swing.
 * 
 *
 */
public class SwingUtils {
	public static void centralizaComponenteNaTela(Component componente) {
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        // Each offset is half the screen minus half the component, so the component must already
        // have its size; e.g. a 300x150 dialog on a 1920x1080 screen lands at (810, 465).
        componente.setLocation(dim.width / 2 - componente.getWidth() / 2,
                dim.height / 2 - componente.getHeight() / 2);
    }

    public static void inicializaLookAndFeel() {
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
            // Não se preocupa com isso, em especial porque ele já busca
            // colocar o Look&Feel do sistema operacional.
        }
    }

    public static String montaTextoParaLabel(String texto) {
        // Null, empty or whitespace-only text is returned unchanged rather than wrapped.
        if (StringUtils.isNotBlank(texto)) {
        	return String.format("<html>%s</html>", texto);
        } else {
        	return texto;
        }
    }
    
    public static void reportarErro(String erro, String titulo) {
    	JOptionPane.showMessageDialog(null, erro, titulo, JOptionPane.ERROR_MESSAGE);
    }
}
