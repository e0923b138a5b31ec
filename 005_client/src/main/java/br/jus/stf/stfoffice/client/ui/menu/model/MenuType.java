/*
 * The root Menu element, holding the menu's children in the order they appear in the XML. The one
 * list mixes three types: an element named Separator becomes a SeparatorType, Item becomes an
 * ItemType and SubMenu becomes a SubMenuType. Readers must test each child with instanceof.
 */
package br.jus.stf.stfoffice.client.ui.menu.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MenuType", propOrder = { "itemOrSeparatorOrSubMenu" })
@XmlRootElement(name = "Menu")
public class MenuType {
    @XmlElements({ @XmlElement(name = "Separator", type = SeparatorType.class), @XmlElement(name = "Item", type = ItemType.class),
            @XmlElement(name = "SubMenu", type = SubMenuType.class) })
    protected List<Object> itemOrSeparatorOrSubMenu;

    // The list is created on first call and the live list is returned. Building a menu in code
    // means adding to this list, because there is no setter.
    public List<Object> getItemOrSeparatorOrSubMenu() {
        if (itemOrSeparatorOrSubMenu == null) {
            itemOrSeparatorOrSubMenu = new ArrayList<Object>();
        }
        return this.itemOrSeparatorOrSubMenu;
    }

}
