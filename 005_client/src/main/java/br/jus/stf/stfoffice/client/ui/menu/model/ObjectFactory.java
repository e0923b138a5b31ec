/*
 * The JAXB registry that lets a context built on this package create the menu types. createMenu
 * wraps a MenuType as a Menu element in the menu namespace.
 */
package br.jus.stf.stfoffice.client.ui.menu.model;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

    /**
     * This namespace matches the one package-info gives the package, so a wrapped Menu marshals
     * with the same qualified name that the root annotation declares.
     */
    private final static QName _Menu_QNAME = new QName("http://www.stf.jus.br/sti/csis/ssgj/stfoffice/menu", "Menu");

    public ObjectFactory() {
    }

    public SubMenuType createSubMenuType() {
        return new SubMenuType();
    }

    public MenuType createMenuType() {
        return new MenuType();
    }

    public SeparatorType createSeparatorType() {
        return new SeparatorType();
    }

    public ItemType createItemType() {
        return new ItemType();
    }

    @XmlElementDecl(name = "Menu")
    public JAXBElement<MenuType> createMenu(MenuType value) {
        // A null scope declares the element as global.
        return new JAXBElement<MenuType>(_Menu_QNAME, MenuType.class, null, value);
    }

}
