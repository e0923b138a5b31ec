package br.jus.stf.stfoffice.client.util;

import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Shell;

/**
 * Utilitário para operações do SWT.
 */
public class SWTUtils {

	/**
	 * Centraliza a janela na área do monitor principal do seu display.
	 */
	public static void centerShell(Shell shell) {
		Rectangle tela = shell.getDisplay().getPrimaryMonitor().getBounds();
		Rectangle janela = shell.getBounds();
		shell.setLocation(tela.x + (tela.width - janela.width) / 2, tela.y + (tela.height - janela.height) / 2);
	}

}
