/*
 * Tests, on a real office started by EditorDeTeste, what the user gets and what is kept from them
 * in a tab: the window's SWT menu built from the office's menubar and kept in step with command
 * state, plugin: commands dispatched through the document, and the hidden office bars, the
 * excluded commands and the refused configuration dialog. Each test opens a fresh ODT in a new tab
 * in abre. Tabs are never closed, so they pile up across tests. abre waits until the shell's menu
 * bar changes, so the menu checked here belongs to the tab just opened.
 */
package br.jus.stf.estf.decisao;

import static br.jus.stf.estf.decisao.EditorDeTeste.naUI;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.jus.stf.stfoffice.client.ui.menu.SWTMenuItemData;
import br.jus.stf.stfoffice.client.uno.urlfilter.ToolbarTool;

import com.sun.star.awt.FontWeight;
import com.sun.star.beans.PropertyValue;
import com.sun.star.beans.XPropertySet;
import com.sun.star.container.XIndexAccess;
import com.sun.star.frame.XLayoutManager;
import com.sun.star.text.XTextRange;
import com.sun.star.ui.XUIElementSettings;
import com.sun.star.uno.UnoRuntime;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The window's menu built from the office's menubar, and what the client keeps from the user: the
 * office's own bars, the excluded commands (from the bars and the menu), the configuration dialog.
 */
class MenusEBloqueiosTest {

	private EditorDeTeste.Aba aba;
	/**
	 * First element of the body as a text range, used as the insertion point and the selection
	 * target; in the test document it is the first paragraph.
	 */
	private XTextRange primeiro;

	@BeforeEach
	void abre() throws Exception {
		// A new copy per test, so edits and undo history from one test never reach another; false
		// leaves the footer flag off.
		aba = EditorDeTeste.abre(EditorDeTeste.documento(), false);
		primeiro = UnoRuntime.queryInterface(XTextRange.class, aba.paragrafos().get(0));
	}

	/** The item of the window's menu whose text starts with the label, at any depth. */
	private static MenuItem item(Menu menu, String rotulo) {
		// Depth-first: an item whose label matches wins before its own submenu is searched.
		for (MenuItem item : menu.getItems()) {
			// Mnemonic markers are stripped, and a prefix match lets labels followed by extra
			// text, such as the tab and accelerator, still match.
			if (item.getText().replace("&", "").startsWith(rotulo)) {
				return item;
			}
			if (item.getMenu() != null) {
				MenuItem achado = item(item.getMenu(), rotulo);
				if (achado != null) {
					return achado;
				}
			}
		}
		// Null when nothing matches; callers here dereference it at once, so a missing item
		// surfaces as a NullPointerException.
		return null;
	}

	/**
	 * Reads the office's standard toolbar as it is now, through the frame's layout manager, and
	 * collects each button's CommandURL in order; getSettings(false) asks for a read-only view.
	 */
	private List<String> comandosDaBarraPadrao() throws Exception {
		XLayoutManager leiaute = UnoRuntime.queryInterface(XLayoutManager.class,
				UnoRuntime.queryInterface(XPropertySet.class, aba.bean.getFrame()).getPropertyValue("LayoutManager"));
		XIndexAccess botoes = UnoRuntime.queryInterface(XIndexAccess.class, UnoRuntime.queryInterface(
				XUIElementSettings.class, leiaute.getElement("private:resource/toolbar/standardbar")).getSettings(false));
		List<String> comandos = new ArrayList<String>();
		for (int i = 0; i < botoes.getCount(); i++) {
			// Each entry is the PropertyValue array of one toolbar item; entries without a
			// CommandURL add nothing.
			for (PropertyValue pv : (PropertyValue[]) botoes.getByIndex(i)) {
				if (pv.Name.equals("CommandURL")) {
					comandos.add((String) pv.Value);
				}
			}
		}
		return comandos;
	}

	@Test
	void oMenuDaJanelaVemDoEscritorioESegueOEstadoDosComandos() throws Exception {
		// SWT widgets may only be touched on the display thread, hence naUI.
		List<String> principais = naUI(() -> {
			List<String> textos = new ArrayList<String>();
			for (MenuItem item : EditorDeTeste.ui.getShell().getMenuBar().getItems()) {
				textos.add(item.getText().replace("&", ""));
			}
			return textos;
		});
		// containsAll, not equality, so menus the client or plugin add beside the office's do not
		// fail the check.
		assertTrue(principais.containsAll(Arrays.asList("File", "Edit", "Format", "Table")), principais.toString());

		// A freshly loaded document has nothing to undo, so Undo starts disabled; enabling it
		// after the UNO insert shows the office's state updates reach the SWT item, which happens
		// asynchronously, hence espera.
		assertFalse(naUI(() -> item(EditorDeTeste.ui.getShell().getMenuBar(), "Undo").getEnabled()));
		aba.texto().getText().insertString(primeiro.getEnd(), " Alterado.", false);
		EditorDeTeste.espera("Desfazer habilitado", () -> naUI(() -> item(EditorDeTeste.ui.getShell().getMenuBar(), "Undo")
				.getEnabled()));

		// The selection is set through the view's controller so the menu command acts on this
		// range.
		aba.seleciona(primeiro);
		naUI(() -> {
			item(EditorDeTeste.ui.getShell().getMenuBar(), "Bold").notifyListeners(SWT.Selection, new Event());
			return null;
		});
		// CharWeight is a Float and FontWeight.BOLD a float, so the unboxed comparison holds once
		// the Bold item has dispatched its office command.
		EditorDeTeste.espera("o negrito do menu", () -> (Float) aba.propriedades(primeiro).getPropertyValue("CharWeight") == FontWeight.BOLD);
	}

	@Test
	void comandosPluginPeloDespachoDoDocumentoChegamAoPlugin() throws Exception {
		// The file's number is the seqTexto abre registers, and the in-memory server stores saves
		// under that key.
		long seq = Long.parseLong(aba.arquivo.getName().replace(".odt", ""));
		aba.texto().getText().insertString(primeiro.getEnd(), " Pelo plugin.", false);
		// Sending a plugin: URL through the document's dispatch shows that the interceptor hands
		// it to the plugin's save handler rather than to the office.
		aba.uno().executeDispatch("plugin:salvarDocumento", null);
		EditorDeTeste.espera("o documento no servidor", () -> EditorDeTeste.SERVIDOR.containsKey(seq));
	}

	@Test
	void barrasDoEscritorioOcultasComandosExcluidosEConfiguracaoRecusada() throws Exception {
		assertNull(aba.uno().getDispatch(aba.uno().parseURL(".uno:ConfigureDialog")));

		XLayoutManager leiaute = UnoRuntime.queryInterface(XLayoutManager.class,
				UnoRuntime.queryInterface(XPropertySet.class, aba.bean.getFrame()).getPropertyValue("LayoutManager"));
		// None of the office's own menubar, standard, text-object or status bars may be visible;
		// the client shows its own.
		for (String barra : new String[] { "menubar/menubar", "toolbar/standardbar", "toolbar/textobjectbar",
				"statusbar/statusbar" }) {
			assertFalse(leiaute.isElementVisible("private:resource/" + barra), barra);
		}

		List<String> excluidos;
		try (InputStream is = getClass().getClassLoader().getResourceAsStream("urlExclude.txt")) {
			// Split on any whitespace, so the list may hold one command per line or several per
			// line.
			excluidos = Arrays.asList(new String(is.readAllBytes(), StandardCharsets.UTF_8).split("\\s+"));
		}
		List<String> comandos = comandosDaBarraPadrao();
		// Guards against a vacuous pass: an empty toolbar would satisfy every exclusion check
		// below.
		assertTrue(comandos.contains(".uno:Copy"), comandos.toString());
		for (String excluido : excluidos) {
			assertFalse(comandos.contains(excluido), excluido);
		}

		// nor the window's menu: File saves, closes and exits only through the plugin
		List<String> arquivo = naUI(() -> {
			List<String> textos = new ArrayList<String>();
			for (MenuItem item : item(EditorDeTeste.ui.getShell().getMenuBar(), "File").getMenu().getItems()) {
				// The tab and the accelerator text after it are dropped so labels compare exactly.
				textos.add(item.getText().replace("&", "").split("\t")[0]);
			}
			return textos;
		});
		// Print must remain, so an empty File menu cannot pass the exclusions.
		assertTrue(arquivo.contains("Print..."), arquivo.toString());
		for (String rotulo : new String[] { "Save", "Save As...", "Close", "Exit LibreOffice" }) {
			assertFalse(arquivo.contains(rotulo), rotulo);
		}
	}

	@Test
	void barraDeComandosTodosRecusadosFicaSemBotoesEItemRemovidoIgnoraOEstado() throws Exception {
		assertTrue(comandosDaBarraPadrao().contains(".uno:Copy"));
		// A filter that refuses every URL must leave the toolbar with no buttons at all.
		new ToolbarTool(aba.bean, url -> Boolean.FALSE, true).filterToolBars();
		assertEquals(new ArrayList<String>(), comandosDaBarraPadrao());

		// the office reports an item's state after the tab's menu removed it
		SWTMenuItemData dado = naUI(() -> new SWTMenuItemData(".uno:Bold", new br.jus.stf.stfoffice.client.ui.menu.MenuItem(
				".uno:Bold", "Bold"), new MenuItem(EditorDeTeste.ui.getShell().getMenuBar(), SWT.PUSH), aba.controlador));
		// The item is removed from the wrapper first; setEnabled afterwards must simply be
		// ignored, so the test passes when no exception is thrown.
		dado.remove(aba.uno());
		dado.setEnabled(true);
	}
}
