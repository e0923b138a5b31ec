/*
 * Maps symbolic names to image paths on the classpath and turns a path into an ImageIcon on
 * request. Callers reach it through getInstance and pass one of the constants to getIcon.
 */
package br.jus.stf.assinadorweb.client.ui;

import javax.swing.ImageIcon;

/**
 * Fabrica para recupera de imagens da aplicação.
 */
public class AssinadorIconsFactory {
	
	public static final String CANCELAR = "images/cancel.png";
	public static final String RELATORIO = "images/report.png";
	public static final String OK = "images/tick.png";
	public static final String ASSINATURA = "images/text_signature.png";
	public static final String ALERTA = "images/error.png";
	public static final String ERRO = "images/exclamation.png";
	public static final String SUCESSO = "images/accept.png";
	public static final String SPINNER = "images/spinner.gif";
	public static final String BUG = "images/bug_go.png";
	public static final String EMAIL = "images/email_go.png";
	public static final String LAMPADA = "images/lightbulb.png";
	private static AssinadorIconsFactory instance = null;
	
	private AssinadorIconsFactory() {
		
	}
	
	/**
	 * The instance is created lazily on first use and holds no state of its own.
	 */
	public static AssinadorIconsFactory getInstance() {
		if (instance == null) {
			instance = new AssinadorIconsFactory();
		}
		return instance;
	}
	
	/**
	 * Each call resolves the path against the class loader's root and loads a new ImageIcon, so
	 * icons are not cached between calls.
	 */
	public ImageIcon getIcon(String imagem) {
		return new ImageIcon(getClass().getClassLoader().getResource(imagem));
	}
}
