package br.jus.stf.stfoffice.client.ui.menu;

/**
 * Classe para compor a estrutura de menus de forma independente de UI Toolkit
 * especifica
 * 
 */
public abstract class MenuElement {
    /**
     * Set once by the subclass constructor, so callers can test the kind of element without
     * instanceof.
     */
    final public Type type;
    
    public enum Type {ITEM,SEPARATOR,SUBMENU};
    
    /**
     * Aliases so callers can write MenuElement.ITEM instead of MenuElement.Type.ITEM.
     */
    public static final Type ITEM = Type.ITEM;
    public static final Type SEPARATOR = Type.SEPARATOR;
    public static final Type SUBMENU = Type.SUBMENU;
    
    protected MenuElement(Type type){
        this.type = type;
    }
    
    protected abstract <T> T accept(MenuElementVisitor<T> visitor);
}
