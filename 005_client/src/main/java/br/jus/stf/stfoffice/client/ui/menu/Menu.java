/*
 * Holds an ordered list of toolkit-neutral menu elements and turns it into an SWT menu bar. It
 * does this by walking each element with an SWTMenuBuilder visitor.
 */
package br.jus.stf.stfoffice.client.ui.menu;

import br.jus.stf.stfoffice.client.ui.DocumentTabController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.SWT;

public class Menu {
    private final List<MenuElement> items = new ArrayList<MenuElement>();
    
    public Menu() {
    }
    
    public Menu(List<MenuElement> items){
        this.items.addAll(items);
    }
    
    public void addElement(MenuElement el){
        this.items.add(el);
    }
    
    public void addElement(List<MenuElement> l){
        this.items.addAll(l);
    }

    public List<MenuElement> getElements() {
        // Returns a read-only view, so later addElement calls show through but callers cannot
        // change the list.
        return Collections.unmodifiableList(this.items);
    }
    
    /**
     * style is ORed with SWT.BAR, so the result is always a bar menu on the controller's shell.
     * The builder visits the elements in list order and gathers what it builds into the returned
     * data.
     */
    public SWTMenuData createSWTMenu(DocumentTabController controller,int style){
        assert(controller != null);
        org.eclipse.swt.widgets.Menu swtMenu 
                = new org.eclipse.swt.widgets.Menu(controller.getUIController().getShell(),style|SWT.BAR);
        SWTMenuBuilder builder = new SWTMenuBuilder(controller, swtMenu);
        for(MenuElement me : items){
            me.accept(builder);
        }
        return builder.getSwtMenuData();
    }

}
