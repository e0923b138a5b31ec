package br.jus.stf.stfoffice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import br.jus.stf.stfoffice.bootstrap.STFOfficeContext;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * The start-up checks as a user meets them on a machine without the office (STFOFFICE_HOME unset):
 * the folder chooser, cancelled; the checks' table with the failures; Fechar, or the window's close
 * button, ends STFOffice before the office is started. The bootstrap ends its JVM, so it runs in a
 * JVM of its own, answered from inside by {@link Usuario}.
 */
class PreRequisitosTest {

	@ParameterizedTest
	@ValueSource(strings = { "Fechar", "janela" })
	void semInstalacaoDoOfficeATabelaMostraAFalhaEFecharEncerra(String fechar) throws Exception {
		assumeTrue(System.getenv("DISPLAY") != null, "sem display");
		File home = new File(new File(System.getProperty("user.home")).getParentFile(), "home-prerequisitos");
		FileUtils.deleteDirectory(home);
		home.mkdirs();
		ProcessBuilder bootstrap = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"--add-exports", "java.xml/com.sun.org.apache.xml.internal.serialize=ALL-UNNAMED", "-Duser.home=" + home,
				"-Dprerequisitos.fechar=" + fechar,
				"-cp", System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")),
				Usuario.class.getName()).redirectErrorStream(true).redirectOutput(new File(home, "saida.txt"));
		bootstrap.environment().remove("STFOFFICE_HOME");
		Process processo = bootstrap.start();
		boolean encerrou = processo.waitFor(1, TimeUnit.MINUTES);
		processo.destroyForcibly();
		String saida = FileUtils.readFileToString(new File(home, "saida.txt"), StandardCharsets.UTF_8);
		assertTrue(encerrou, saida);

		assertEquals(1, processo.exitValue(), saida);
		assertTrue(saida.contains("requisito: Versão instalada do BrOffice = Não foi possível encontrar uma versão do "
				+ "BrOffice instalada. [A falta desse requisito impede a utilização do STFOffice!]"), saida);
		assertTrue(saida.contains("requisito: Versão do Java = A versão instalada do Java"), saida);
		assertFalse(saida.contains("Iniciando processo do BrOffice"), saida);
	}

	/**
	 * Starts the bootstrap and answers its windows as the user: Cancelar on the folder chooser, and
	 * Fechar (or the window's close button, by prerequisitos.fechar) on the checks, after writing their
	 * table (requirement = result [severity]).
	 */
	public static class Usuario {

		public static void main(String[] args) throws Exception {
			Thread usuario = new Thread(() -> {
				while (true) {
					try {
						Thread.sleep(300);
						SwingUtilities.invokeAndWait(Usuario::responde);
					} catch (Exception e) {
						return;
					}
				}
			});
			usuario.setDaemon(true);
			usuario.start();
			STFOfficeContext.main(args);
		}

		private static void responde() {
			for (Window janela : Window.getWindows()) {
				if (janela.isShowing() && janela instanceof Dialog
						&& "Localização do BrOffice".equals(((Dialog) janela).getTitle())) {
					clica(janela, "Cancelar");
				} else if (janela.isShowing() && janela instanceof Frame
						&& "Inicialização do STFOffice".equals(((Frame) janela).getTitle())) {
					JTable tabela = componente(janela, JTable.class, null);
					for (int linha = 0; linha < tabela.getRowCount(); linha++) {
						System.out.println("requisito: " + tabela.getValueAt(linha, 1).toString().replaceAll("<[^>]*>", "")
								+ " = " + tabela.getValueAt(linha, 2) + " [" + tabela.getValueAt(linha, 0) + "]");
					}
					if ("janela".equals(System.getProperty("prerequisitos.fechar"))) {
						janela.dispatchEvent(new WindowEvent(janela, WindowEvent.WINDOW_CLOSING));
					} else {
						clica(janela, "Fechar");
					}
				}
			}
		}

		private static void clica(Container janela, String texto) {
			componente(janela, AbstractButton.class, texto).doClick();
		}

		private static <T> T componente(Container pai, Class<T> tipo, String texto) {
			for (Component filho : pai.getComponents()) {
				if (tipo.isInstance(filho) && (texto == null || texto.equals(((AbstractButton) filho).getText()))) {
					return tipo.cast(filho);
				}
				T achado = filho instanceof Container ? componente((Container) filho, tipo, texto) : null;
				if (achado != null) {
					return achado;
				}
			}
			return null;
		}
	}
}
