/*
 * Tests two menu paths. One dumps a chain of classpath transformations in which one resource does
 * not exist. The other unmarshals a menu document in the menu namespace into MenuType, keeping
 * items, separators and submenus in document order.
 */
package br.jus.stf.stfoffice.client.ui.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;

import br.jus.stf.stfoffice.client.ui.menu.model.ItemType;
import br.jus.stf.stfoffice.client.ui.menu.model.MenuType;
import br.jus.stf.stfoffice.client.ui.menu.model.SubMenuType;

import java.io.StringReader;
import java.util.List;

import javax.xml.bind.JAXBContext;

import org.junit.jupiter.api.Test;

/**
 * The menus a plugin hands the client: its transformations (dumped to the log) and the menu
 * document read back into the model.
 */
class MenuTransformationsTest {

	@Test
	void dumpPassaPorUmRecursoQueNaoExiste() {
		// There is no assertion: the test passes as long as neither the missing resource nor dump
		// throws.
		new MenuTransformations(MenuTransformationsTest.class).addFromClasspath("nao-existe.xml")
				.addFromClasspath("base-menu-transform.xml").dump();
	}

	@Test
	void menuNoEspacoDeNomesDoMenuELidoComTodosOsItens() throws Exception {
		String xml = "<Menu xmlns='http://www.stf.jus.br/sti/csis/ssgj/stfoffice/menu'><Item url='.uno:Bold' label='Negrito'/>"
				+ "<Separator/><SubMenu label='Formatar'><Item url='.uno:Italic' label='Itálico'/></SubMenu></Menu>";
		MenuType menu = (MenuType) JAXBContext.newInstance(MenuType.class).createUnmarshaller().unmarshal(new StringReader(xml));
		List<Object> itens = menu.getItemOrSeparatorOrSubMenu();
		// The three entries are the Bold item, the separator and the submenu, and the nested
		// Italic item shows submenus are read too.
		assertEquals(3, itens.size());
		assertEquals(".uno:Bold", ((ItemType) itens.get(0)).getUrl());
		assertEquals(".uno:Italic", ((ItemType) ((SubMenuType) itens.get(2)).getItemOrSeparatorOrSubMenu().get(0)).getUrl());
	}
}
