package br.jus.stf.assinadorweb;

import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import stubs.assinadorweb.ServidorAssinador;
import sun.security.mscapi.SunMSCAPI;

/**
 * Ambiente dos testes: os arquivos feitos por stubs/assinadorweb/gera-certificados.sh, o servidor
 * stand-in numa pasta própria de cada teste e a procura de janelas e botões como o usuário os vê.
 */
public final class AmbienteDeTeste {

	public static final Path PASTA = Path.of(System.getProperty("assinadorweb.teste", "target/teste"));

	public static final String PROVIDER = "br.jus.stf.assinadorweb.client.assinador.provider.AssinadorSunMSCapi";

	private AmbienteDeTeste() {
	}

	/** Inicia o servidor stand-in em <tt>pasta</tt>, com os PDFs, a LCR e a chave do carimbo do tempo. */
	public static ServidorAssinador servidor(Path pasta) throws Exception {
		for (String arquivo : new String[] {"pdfs/doc1.pdf", "pdfs/doc2.pdf", "lcr/icp-brasil-teste.crl", "tsa.p12"}) {
			Files.createDirectories(pasta.resolve(arquivo).getParent());
			Files.copy(PASTA.resolve(arquivo), pasta.resolve(arquivo));
		}
		return new ServidorAssinador(pasta, 0);
	}

	/** Põe no repositório "Windows-MY" os certificados dos arquivos PKCS#12 dados. */
	public static void repositorioWindows(String... arquivos) {
		List<String> caminhos = new ArrayList<>();
		for (String arquivo : arquivos) {
			caminhos.add(PASTA.resolve(arquivo).toString());
		}
		System.setProperty(SunMSCAPI.ARQUIVOS, String.join(java.io.File.pathSeparator, caminhos));
		System.setProperty(SunMSCAPI.SENHA, "1234");
	}

	/** Argumentos como a página web os passa, para os documentos dados (descrição "Despacho N"). */
	public static String[] argumentos(ServidorAssinador servidor, int threads, String... documentos) {
		List<String> args = new ArrayList<>(List.of("cookie-::-JSESSIONID=sessao-de-teste", "provider-::-" + PROVIDER,
				"urlServlet-::-" + servidor.getUrl(), "execucaoDeTeste-::-false", "numeroThreadsAssinatura-::-" + threads));
		for (int i = 0; i < documentos.length; i++) {
			args.add("documento" + (i + 1) + "-::-" + documentos[i]);
			args.add(documentos[i] + "-::-Despacho%20" + (i + 1));
		}
		return args.toArray(new String[0]);
	}

	public static <T> T espera(Supplier<T> valor) throws InterruptedException {
		for (int i = 0; i < 600; i++) {
			T resultado = valor.get();
			if (resultado != null && !Boolean.FALSE.equals(resultado)) {
				return resultado;
			}
			Thread.sleep(100);
		}
		return fail("Tempo esgotado");
	}

	/** O botão visível com o texto dado, em qualquer janela aberta. */
	public static AbstractButton botao(String texto) throws InterruptedException {
		return espera(() -> procura(AbstractButton.class, b -> texto.equals(b.getText()) && b.isShowing()));
	}

	public static void clica(String texto) throws Exception {
		AbstractButton botao = botao(texto);
		SwingUtilities.invokeLater(botao::doClick);
	}

	/** Espera a mensagem (JOptionPane) aberta, fecha-a e devolve o seu texto. */
	public static String fechaMensagem() throws Exception {
		JOptionPane mensagem = espera(() -> procura(JOptionPane.class, JOptionPane::isShowing));
		JDialog dialogo = (JDialog) SwingUtilities.getWindowAncestor(mensagem);
		SwingUtilities.invokeAndWait(dialogo::dispose);
		return String.valueOf(mensagem.getMessage());
	}

	public static void fechaJanelas() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			for (Window janela : Window.getWindows()) {
				janela.dispose();
			}
		});
	}

	public static <T extends Component> T procura(Class<T> tipo, java.util.function.Predicate<T> filtro) {
		for (Window janela : Window.getWindows()) {
			T achado = procura(janela, tipo, filtro);
			if (achado != null) {
				return achado;
			}
		}
		return null;
	}

	private static <T extends Component> T procura(Component componente, Class<T> tipo, java.util.function.Predicate<T> filtro) {
		if (tipo.isInstance(componente) && filtro.test(tipo.cast(componente))) {
			return tipo.cast(componente);
		}
		if (componente instanceof Container) {
			for (Component filho : ((Container) componente).getComponents()) {
				T achado = procura(filho, tipo, filtro);
				if (achado != null) {
					return achado;
				}
			}
		}
		return null;
	}
}
