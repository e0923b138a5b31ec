/*
 * Each test reopens the same document through EditorDeTeste, clicks toolbar buttons by their
 * labels with aba.clica, and then reads the result back through UNO. It reads character and
 * paragraph properties, text strings, footnote and table collections, or the view cursor. The work
 * on SWT widgets runs inside naUI. The style-menu test catches the popup menu with a display
 * filter, because the toolbar gives the test no handle on the menu it shows.
 */
package br.jus.stf.estf.decisao;

import static br.jus.stf.estf.decisao.EditorDeTeste.naUI;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.star.awt.FontSlant;
import com.sun.star.awt.FontUnderline;
import com.sun.star.awt.FontWeight;
import com.sun.star.container.XIndexAccess;
import com.sun.star.container.XNameAccess;
import com.sun.star.style.ParagraphAdjust;
import com.sun.star.table.XCellRange;
import com.sun.star.text.XFootnotesSupplier;
import com.sun.star.text.XText;
import com.sun.star.text.XTextCursor;
import com.sun.star.text.XTextRange;
import com.sun.star.text.XTextTablesSupplier;
import com.sun.star.text.XTextViewCursorSupplier;
import com.sun.star.uno.UnoRuntime;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The decisao toolbar's buttons clicked on a document open in the client (three paragraphs and a
 * table), each checked on the document.
 */
class BarraDeFerramentasTest {

	private EditorDeTeste.Aba aba;
	/**
	 * Both ranges are taken before any test runs. Each assertion therefore reads their current
	 * text and properties after the buttons have changed the document.
	 */
	private XTextRange primeiro;
	private XTextRange segundo;

	@BeforeEach
	void abre() throws Exception {
		aba = EditorDeTeste.abre(EditorDeTeste.documento(), true);
		primeiro = paragrafo(0);
		segundo = paragrafo(1);
	}

	/**
	 * Index i is the position in the list that aba.paragrafos() returns for this document. Index 0
	 * is "Primeiro paragrafo da decisao." and index 3 is the range ending in "Ultimo paragrafo.".
	 */
	private XTextRange paragrafo(int i) throws Exception {
		return UnoRuntime.queryInterface(XTextRange.class, aba.paragrafos().get(i));
	}

	private Object propriedade(Object objeto, String nome) throws Exception {
		return aba.propriedades(objeto).getPropertyValue(nome);
	}

	@Test
	void oMenuDeEstilosTrazOsEstilosSTFDoDocumentoEAplicaOEscolhido() throws Exception {
		// The lambda can only write to an effectively final variable, so the captured menu is held
		// in a one-element array.
		final Menu[] menu = new Menu[1];
		final Listener aoMostrar = e -> {
			if (e.widget instanceof Menu) {
				menu[0] = (Menu) e.widget;
			}
		};
		// The display filter sees every SWT.Show event, so the first Menu shown after the click is
		// taken as the styles menu. The filter must be added before the click.
		naUI(() -> {
			EditorDeTeste.ui.getDisplay().addFilter(SWT.Show, aoMostrar);
			return null;
		});
		aba.seleciona(primeiro.getStart());
		aba.clica("Alterar estilo");
		EditorDeTeste.espera("o menu de estilos", () -> menu[0] != null);
		// The filter is removed in the same UI-thread call, before the menu is touched, so that
		// later menus do not overwrite menu[0].
		List<String> itens = naUI(() -> {
			EditorDeTeste.ui.getDisplay().removeFilter(SWT.Show, aoMostrar);
			List<String> textos = new ArrayList<String>();
			for (MenuItem item : menu[0].getItems()) {
				textos.add(item.getText());
			}
			// Item 1 is "Citacao". Sending SWT.Selection runs the menu's handler as if the user
			// had chosen it, and the paragraph is expected to get the "STF-Citacao" style.
			menu[0].getItem(1).notifyListeners(SWT.Selection, new Event());
			menu[0].setVisible(false);
			return textos;
		});

		assertEquals(List.of("Ementa", "Citacao"), itens);
		assertEquals("STF-Citacao", propriedade(primeiro, "ParaStyleName"));
	}

	@Test
	void negritoItalicoSublinhadoDesfazerRefazerEIniciais() throws Exception {
		aba.seleciona(primeiro);
		aba.clica("Negrito");
		aba.clica("Itálico");
		aba.clica("Sublinhar");
		// CharWeight is a float, so it is compared with a tolerance instead of exact equality.
		assertEquals(FontWeight.BOLD, (Float) propriedade(primeiro, "CharWeight"), 0.1);
		assertEquals(FontSlant.ITALIC, propriedade(primeiro, "CharPosture"));
		assertEquals(FontUnderline.SINGLE, propriedade(primeiro, "CharUnderline"));

		// Undo reverts only the last action, the underline, so bold and italic are not asserted
		// again here.
		aba.clica("Desfazer");
		assertEquals(FontUnderline.NONE, propriedade(primeiro, "CharUnderline"));
		aba.clica("Refazer");
		assertEquals(FontUnderline.SINGLE, propriedade(primeiro, "CharUnderline"));

		aba.clica("Iniciais em maíucula");
		assertEquals("Primeiro Paragrafo Da Decisao.", primeiro.getString());
		aba.clica("Iniciais em minúscula");
		assertEquals("primeiro paragrafo da decisao.", primeiro.getString());
	}

	@Test
	void sublinharSomentePalavrasDeixaOsEspacos() throws Exception {
		aba.seleciona(primeiro);
		aba.clica("Sublinhar somente palavras");

		// The cursor selects the first 8 characters, "Primeiro". It then collapses and selects the
		// 1 character after them, the space, which must stay without underline.
		XTextCursor cursor = primeiro.getText().createTextCursorByRange(primeiro.getStart());
		cursor.goRight((short) 8, true);
		assertEquals("Primeiro", cursor.getString());
		assertEquals(FontUnderline.SINGLE, propriedade(cursor, "CharUnderline"));
		cursor.collapseToEnd();
		cursor.goRight((short) 1, true);
		assertEquals(FontUnderline.NONE, propriedade(cursor, "CharUnderline"));
	}

	@Test
	void rodapeTabelaEmTextoEPadronizacao() throws Exception {
		// The cursor sits at the end of the first paragraph, and exactly one footnote is expected.
		aba.seleciona(primeiro.getEnd());
		aba.clica("Rodapé");
		XIndexAccess notas = UnoRuntime.queryInterface(XFootnotesSupplier.class, aba.bean.getDocument()).getFootnotes();
		assertEquals(1, notas.getCount());

		XNameAccess tabelas = UnoRuntime.queryInterface(XTextTablesSupplier.class, aba.bean.getDocument()).getTextTables();
		// The cell at column 0, row 0 of "Tabela1" is selected so that the conversion acts on that
		// table. Afterwards no table is left, and the cells' text is in the body.
		Object celula = UnoRuntime.queryInterface(XCellRange.class, tabelas.getByName("Tabela1")).getCellByPosition(0, 0);
		aba.seleciona(UnoRuntime.queryInterface(XText.class, celula).getStart());
		aba.clica("Converter tabela em texto");
		assertEquals(0, tabelas.getElementNames().length);
		String texto = aba.texto().getText().getString();
		assertTrue(texto.contains("A1") && texto.contains("B1"), texto);

		// The assertions read the second paragraph after the button runs: its margin, size and
		// color have reverted, while the bold and the centered alignment remain.
		aba.clica("Padronizar formatação");
		assertEquals(0, propriedade(segundo, "ParaLeftMargin"));
		assertEquals(12f, (Float) propriedade(segundo, "CharHeight"), 0.01);
		assertEquals(-1, propriedade(segundo, "CharColor"));
		// bold is the user's and one of the four alignments of the standard stays
		assertEquals(FontWeight.BOLD, (Float) propriedade(segundo, "CharWeight"), 0.1);
		assertEquals((short) ParagraphAdjust.CENTER_value, propriedade(segundo, "ParaAdjust"));
	}

	@Test
	void selecionarTudoCopiarColarERecortar() throws Exception {
		XTextRange ultimo = paragrafo(3);
		aba.clica("Selecionar tudo");
		String selecao = UnoRuntime.queryInterface(XTextViewCursorSupplier.class, aba.bean.getDocument().getCurrentController())
				.getViewCursor().getString();
		assertTrue(selecao.startsWith("Primeiro paragrafo") && selecao.endsWith("Ultimo paragrafo."), selecao);

		aba.seleciona(primeiro);
		aba.clica("Copiar");
		aba.seleciona(ultimo.getEnd());
		aba.clica("Colar");
		// Pasting at the end of the last paragraph appends the copied text with no break between
		// them.
		assertEquals("Ultimo paragrafo.Primeiro paragrafo da decisao.", ultimo.getString());

		aba.seleciona(primeiro);
		aba.clica("Recortar");
		assertEquals("", primeiro.getString());
		aba.seleciona(ultimo.getStart());
		// The clipboard still holds the cut text, so "Colar especial" at the start of the last
		// paragraph puts it in front.
		aba.clica("Colar especial");
		assertEquals("Primeiro paragrafo da decisao.Ultimo paragrafo.Primeiro paragrafo da decisao.", ultimo.getString());
	}
}
