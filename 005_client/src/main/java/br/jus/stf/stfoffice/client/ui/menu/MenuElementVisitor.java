/*
 * Lets callers handle each of the three element kinds with one typed result.
 */
package br.jus.stf.stfoffice.client.ui.menu;

public interface MenuElementVisitor<T> {
    T visit(MenuSeparator el);

    T visit(MenuItem el);

    T visit(MenuSubMenu el);
}
