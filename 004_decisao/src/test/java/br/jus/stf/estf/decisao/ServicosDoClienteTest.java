/*
 * Exercises the client services plugins call on open documents: saving through the tab's toolbar
 * to the in-memory server, PDF export and tab focus, RTF and ODT conversions with insertion into a
 * document, and a dispatch waited on with the progress dialog. Results are checked on what they
 * write: server bytes parsed as ODT, PDF and RTF headers, widget text. Each test opens its own
 * tabs in abre and keeps them in the fields. The conversion test swaps StfOfficeService's private
 * bean provider so the conversions connect to the office EditorDeTeste started.
 */
package br.jus.stf.estf.decisao;

import static br.jus.stf.estf.decisao.EditorDeTeste.naUI;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.jus.stf.stfoffice.ActivityListener;
import br.jus.stf.stfoffice.RtfOdfConverterException;
import br.jus.stf.stfoffice.StfOfficeService;
import br.jus.stf.stfoffice.client.ui.ProgressDialog;
import br.jus.stf.stfoffice.client.util.OOoBeanProvider;

import com.sun.star.comp.beans.OOoBean;
import com.sun.star.text.XTextRange;
import com.sun.star.uno.UnoRuntime;
import com.sun.star.view.XViewSettingsSupplier;

import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.swing.JWindow;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.jopendocument.dom.ODPackage;
import org.junit.jupiter.api.Test;

/**
 * The client's calls offered to plugins (DocumentService of a tab, StfOfficeService, BeanUnoWrapper,
 * the progress dialog) on documents open in the client, checked on the files they write.
 */
class ServicosDoClienteTest {

	private EditorDeTeste.Aba aba;
	private EditorDeTeste.Aba outra;

	/**
	 * Parses the ODT bytes with jOpenDocument and returns content.xml as a string, so assertions
	 * search the saved text itself.
	 */
	private static String conteudo(byte[] odt) throws Exception {
		return new ODPackage(new ByteArrayInputStream(odt)).getContent().asString();
	}

	/**
	 * Index i counts tables as well as paragraphs, since paragrafos returns both in body order.
	 */
	private XTextRange paragrafo(int i) throws Exception {
		return UnoRuntime.queryInterface(XTextRange.class, aba.paragrafos().get(i));
	}

	@Test
	void salvarPeloBotaoEnviaOArquivoAoServidorEMostraAData() throws Exception {
		aba = EditorDeTeste.abre(EditorDeTeste.documento(), false);
		long seq = Long.parseLong(aba.arquivo.getName().replace(".odt", ""));
		// A freshly opened document is unmodified; the UNO insert must flip the service's flag.
		assertFalse(aba.servico().isModified());
		aba.texto().getText().insertString(paragrafo(0).getEnd(), " Alterado.", false);
		assertTrue(aba.servico().isModified());

		// clica finds the toolbar item by its tool tip and fires Selection on the UI thread, as a
		// click would.
		aba.clica("Salvar");
		EditorDeTeste.espera("o documento no servidor", () -> EditorDeTeste.SERVIDOR.containsKey(seq));
		assertTrue(conteudo(EditorDeTeste.SERVIDOR.get(seq)).contains("Primeiro paragrafo da decisao. Alterado."));
		// A successful save must clear the modified flag.
		assertFalse(aba.servico().isModified());
		EditorDeTeste.espera("a data do servidor", () -> naUI(() -> {
			// The status label is the last child of the selected tab's composite; it must show the
			// text the fake server returned from salvarDocumento.
			Control[] filhos = ((org.eclipse.swt.widgets.Composite) EditorDeTeste.ui.getTabFolder().getSelection()
					.getControl()).getChildren();
			return ((Label) filhos[filhos.length - 1]).getText().equals("Salvo em: 17/12/2026 11:00:00");
		}));
	}

	@Test
	void gerarPdfDoDocumentoEFocalizarAAba() throws Exception {
		aba = EditorDeTeste.abre(EditorDeTeste.documento(), false);
		// Recorded before export so the check after gerarPDF shows the view setting comes back
		// unchanged.
		Object layout = UnoRuntime.queryInterface(XViewSettingsSupplier.class, aba.bean.getDocument().getCurrentController())
				.getViewSettings().getPropertyValue("ShowOnlineLayout");

		File pdf = aba.servico().gerarPDF();
		byte[] bytes = Files.readAllBytes(pdf.toPath());
		// ISO-8859-1 maps each byte to one char, so the first five bytes compare as the PDF magic
		// header; the size floor rejects an almost empty file.
		assertEquals("%PDF-", new String(bytes, 0, 5, StandardCharsets.ISO_8859_1));
		assertTrue(bytes.length > 2000);
		assertEquals(layout, UnoRuntime.queryInterface(XViewSettingsSupplier.class,
				aba.bean.getDocument().getCurrentController()).getViewSettings().getPropertyValue("ShowOnlineLayout"));

		// Opening a second tab brings it to the front; focaliza must bring the first back and show
		// the shell.
		outra = EditorDeTeste.abre(EditorDeTeste.documento(), false);
		aba.servico().focaliza();
		EditorDeTeste.espera("a primeira aba à frente", () -> naUI(() -> EditorDeTeste.ui.getTabFolder().getSelection()
				.getData() == aba.container && EditorDeTeste.ui.getShell().isVisible()));
	}

	@Test
	void conversoesRtfOdtEInsercaoNoDocumento() throws Exception {
		StfOfficeService servico = EditorDeTeste.componente(StfOfficeService.class);
		// the conversions' beans come from this office, not from the product's fixed port
		Field provedor = servico.getClass().getDeclaredField("beanProvider");
		provedor.setAccessible(true);
		provedor.set(servico, new OOoBeanProvider() {
			public OOoBean provide() {
				try {
					return EditorDeTeste.novoBean();
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
		});
		File odt = EditorDeTeste.documento();
		// The one-argument form returns a file it chose; the two-argument form writes to the given
		// target.
		File rtf = servico.odtToRtf(odt);
		String textoRtf = new String(Files.readAllBytes(rtf.toPath()), StandardCharsets.ISO_8859_1);
		assertTrue(textoRtf.startsWith("{\\rtf") && textoRtf.contains("Primeiro paragrafo"));
		File rtf2 = new File(odt.getParentFile(), "convertido.rtf");
		servico.odtToRtf(odt, rtf2);
		assertTrue(new String(Files.readAllBytes(rtf2.toPath()), StandardCharsets.ISO_8859_1).contains("Ultimo paragrafo"));

		File deVolta = servico.rtfToOdt(rtf);
		assertTrue(conteudo(Files.readAllBytes(deVolta.toPath())).contains("Segundo paragrafo"));
		File deVolta2 = new File(odt.getParentFile(), "convertido.odt");
		servico.rtfToOdt(rtf2, deVolta2);
		assertTrue(conteudo(Files.readAllBytes(deVolta2.toPath())).contains("Ultimo paragrafo"));
		// a conversion that fails (no file given) leaves no window behind either
		assertThrows(RtfOdfConverterException.class, () -> servico.odtToRtf(null, rtf2));
		assertThrows(RtfOdfConverterException.class, () -> servico.rtfToOdt(null, deVolta2));
		// Every AWT window is checked: a JWindow still displayable after the failed conversions
		// would mean one was never disposed.
		for (Window janela : Window.getWindows()) {
			assertFalse(janela instanceof JWindow && janela.isDisplayable());
		}

		aba = EditorDeTeste.abre(EditorDeTeste.documento(), false);
		aba.seleciona(paragrafo(3).getEnd());
		aba.uno().inserirTextoRtf(rtf);
		aba.uno().inserirTextoOdt(deVolta2);
		String texto = aba.texto().getText().getString();
		// Splitting with limit -1 keeps trailing empties, so pieces minus one counts occurrences:
		// the document has one, the RTF and the ODT inserted at the end of element 3 add one each,
		// making 3.
		assertEquals(3, texto.split("Segundo paragrafo", -1).length - 1, texto);
	}

	@Test
	void umComandoEsperadoComOProgressoNaoDerrubaAJanela() throws Exception {
		aba = EditorDeTeste.abre(EditorDeTeste.documento(), false);
		// The root container caches a ProgressDialog as ActivityListener, so the cast holds.
		final ProgressDialog progresso = (ProgressDialog) EditorDeTeste.componente(ActivityListener.class);
		aba.uno().dispatchWaitResult(aba.uno().parseURL(".uno:SelectAll"), null, Object.class, progresso, 20);
		progresso.activityIsHappening("Gerando", 40);
		// Null when the shell has no progress bar; equals then fails and espera keeps polling.
		Callable<Integer> barra = () -> {
			for (Control c : progresso.shell.getChildren()) {
				if (c instanceof ProgressBar) {
					return ((ProgressBar) c).getSelection();
				}
			}
			return null;
		};
		EditorDeTeste.espera("a barra em 40%", () -> Integer.valueOf(40).equals(naUI(barra)));
		progresso.activityEnded();
		// After the activity ends, the test's tab must still be the selected one.
		assertSame(aba.container, naUI(() -> EditorDeTeste.ui.getTabFolder().getSelection().getData()));
	}
}
