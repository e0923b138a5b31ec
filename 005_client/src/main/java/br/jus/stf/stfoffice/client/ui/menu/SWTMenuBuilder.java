/*
 * Builds SWT menu widgets by visiting a tree of menu elements, and records each push item's
 * command URI in an SWTMenuData for later setup. A stack holds the menu that new widgets go into.
 * The root menu from the constructor sits at the bottom. Each submenu visit pushes its new
 * drop-down menu, visits the children, then pops it, so every item lands under the submenu being
 * walked.
 */
package br.jus.stf.stfoffice.client.ui.menu;

import br.jus.stf.stfoffice.client.ui.DocumentTabController;

import java.util.Deque;
import java.util.LinkedList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;

public class SWTMenuBuilder implements MenuElementVisitor<Void> {
	
	private static final Log log = LogFactory.getLog(SWTMenuBuilder.class);
	
	private final Deque<Menu> stack = new LinkedList<Menu>();	
	private final SWTMenuData swtMenuData;
	private final DocumentTabController controller;
	
	public SWTMenuData getSwtMenuData() {
		return swtMenuData;
	}
	
	public SWTMenuBuilder(
		DocumentTabController controller,
		Menu menu
	)
	{
		assert (controller != null);
		assert (menu != null);
		
		this.controller = controller;
		swtMenuData = new SWTMenuData(menu);
		stack.push(menu);		
	}
	
	@Override
	public Void visit(br.jus.stf.stfoffice.client.ui.menu.MenuSeparator menuSeparator) {
		int style = SWT.SEPARATOR;
		
		if (log.isTraceEnabled())
			log.trace("visit: creating separator with parent = " + stack.peek());
		new org.eclipse.swt.widgets.MenuItem(stack.peek(), style);
		
		return null;
	}
	
	@Override
	public Void visit(br.jus.stf.stfoffice.client.ui.menu.MenuItem el) {
		int style = SWT.PUSH;
		
		if (log.isTraceEnabled())
			log.trace("visit: creating item (" + el.getLabel() + ") with parent = " + stack.peek());
		org.eclipse.swt.widgets.MenuItem item = new org.eclipse.swt.widgets.MenuItem(stack.peek(), style);
			
		item.setText(el.getLabel());

		// Only push items are recorded, so separators and submenu headers never get a command URI
		// entry.
		swtMenuData.add(new SWTMenuItemData(el.getCommandURI(), el, item, controller));
				
		return null;
	}
	
	@Override
	public Void visit(br.jus.stf.stfoffice.client.ui.menu.MenuSubMenu mel) {
		int style = SWT.CASCADE;
		
		if (log.isTraceEnabled())
			log.trace("visit: creating menu item (" + mel.getLabel() + ") with parent = " + stack.peek());
		org.eclipse.swt.widgets.MenuItem item = new org.eclipse.swt.widgets.MenuItem(stack.peek(), style);
		
		item.setText(mel.getLabel());
		// The drop-down is created on the shell rather than on the parent menu; setMenu on the
		// cascade item is what attaches it.
		Menu menu = new Menu(controller.getUIController().getShell(), SWT.DROP_DOWN);
		item.setMenu(menu);
		
		if (log.isTraceEnabled())
			log.trace("visit: created submenu = " + menu);
		
		stack.push(menu);
		
		for (MenuElement el : mel.getSubElements()) {
			el.accept(this);
		}
			
		stack.pop();
					
		return null;
	}


}
