/*
 * Marks a menu divider; it carries no label or command, only its type.
 */
package br.jus.stf.stfoffice.client.ui.menu;

public class MenuSeparator extends MenuElement{
    public MenuSeparator(){
        super(MenuElement.SEPARATOR);
    }

    @Override
    public <T> T accept(MenuElementVisitor<T> visitor) {
        return visitor.visit(this);
    }
}
