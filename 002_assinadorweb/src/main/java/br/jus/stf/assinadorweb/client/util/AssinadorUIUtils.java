/*
 * Holds shared Swing helpers for the signer window: fixed sizes for the window, buttons and
 * labels; widths derived as percentages of the window; and helpers for centering, the look and
 * feel, HTML label text and error or success dialogs.
 */
package br.jus.stf.assinadorweb.client.util;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.text.MessageFormat;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

public class AssinadorUIUtils {
	
	public static final int LARGURA_BOTAO = 130;
	public static final int ALTURA_JANELA = 500;
	public static final int LARGURA_JANELA = 450;
	public static final int ALTURA_LABEL = 20;
	public static final int ALTURA_BOTAO = 25;
	public static final int ALTURA_ASSINATURA_PANEL = 80;
	/**
	 * Rounded up by getValorProporcional: 95% of 450 is 427.5, so 428; 90% of 450 gives exactly
	 * 405 for the component width below.
	 */
	public static final int LARGURA_PANEL = getLarguraProporcional(95);
	public static final int LARGURA_COMPONENTE_PANEL = getLarguraProporcional(90);
	public static final int OFFSET_SCROLL_PANEL = 30;

	public static int getLarguraProporcional(int porcentagem) {
		return getValorProporcional(porcentagem, LARGURA_JANELA);
	}
	
	public static int getAlturaProporcional(int porcentagem) {
		return getValorProporcional(porcentagem, ALTURA_JANELA);
	}
	
	public static int getValorProporcional(double porcentagem, double valorBase) {
		// Math.ceil rounds any fraction up, so a proportional size is never smaller than the exact
		// percentage.
		Double valor = Math.ceil(porcentagem * valorBase / 100);
		return valor.intValue();
	}
	
	public static void centralizaComponenteNaTela(Component componente){
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        // Uses the component's current size, so it centers correctly only after the component has
        // been sized.
        componente.setLocation(dim.width / 2 - componente.getWidth() / 2, dim.height / 2 - componente.getHeight() / 2);
	}
	
	public static void inicializaLookAndFeel(){
		try {
			// Falls back silently to the default look and feel if the system one cannot be loaded.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			// mantém o look and feel padrão
		}
	}
	
	public static String montaTextoParaLabel(final String texto) {
		// Wrapping in html lets a Swing label wrap long text; null or blank text is returned
		// unchanged.
		if(texto!=null && !texto.trim().equals("")){
			return MessageFormat.format("<html>{0}</html>",texto);
		}
		return texto;
	}
	
	public static void mostraErro(JFrame frame, String message){
		JOptionPane.showMessageDialog(frame, message, "Erro", JOptionPane.ERROR_MESSAGE);
	}
	
	public static void mostraSucesso(JFrame frame, String message){
		JOptionPane.showMessageDialog(frame, message, "Sucesso", JOptionPane.INFORMATION_MESSAGE);
	}
	
}
