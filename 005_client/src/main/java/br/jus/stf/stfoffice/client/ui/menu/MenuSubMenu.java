/*
 * Represents a labelled submenu: its child elements in order, plus a full and a short label.
 * Elements added through addSubElement or addSubElements drop a separator that directly follows
 * another separator, while the constructors copy their list unchanged. accept dispatches to the
 * visitor's submenu case.
 */
package br.jus.stf.stfoffice.client.ui.menu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MenuSubMenu extends MenuElement{
    private final List<MenuElement> subElements = new ArrayList<MenuElement>();
    private final String label;
    private final String smallLabel;

    public MenuSubMenu(String label,String smallLabel,List<MenuElement> c){
        super(MenuElement.SUBMENU);
        this.label = label;
        this.smallLabel = smallLabel;
        // The given list is copied as-is, with no collapsing of repeated separators.
        this.subElements.addAll(c);
    }

    public MenuSubMenu(String label,List<MenuElement> c) {
        this(label, label, c);
    }
    
    public MenuSubMenu(String label ,String smallLabel){
        // Starts with no children; they can be added afterwards through addSubElement.
        this(label, smallLabel, Collections.EMPTY_LIST);
    }

    public MenuSubMenu(String label){
        this(label, (List<MenuElement>)Collections.EMPTY_LIST);
    }
    
    public List<MenuElement> getSubElements(){
        // Read-only view, so changes must go through the add methods.
        return Collections.unmodifiableList(subElements);
    }
    

    public String getLabel(){
        return this.label;
    }
    /**
     * Extrai o label menor do item de menu, presentÃ¡vel ao usuÃ¡rio
     */
    public String getSmallLabel(){
        return this.smallLabel;
    }
    
    /**
     * For example, with children [item, separator], adding another separator leaves the size at 2.
     * In an empty submenu the separator is kept, since only the last element is checked.
     */
    public void addSubElement(MenuElement el){
        // two separators in a row are collapsed into one
        if(el.type == MenuElement.SEPARATOR && subElements.size()>0
                && subElements.get(subElements.size()-1).type == MenuElement.SEPARATOR){
            return;
        }
        subElements.add(el);
    }
    
    public void addSubElements(List<MenuElement> l){
        for(MenuElement e : l){
            addSubElement(e);
        }
    }
    

    @Override
    public <T> T accept(MenuElementVisitor<T> visitor) {
        return visitor.visit(this);
    }
}
