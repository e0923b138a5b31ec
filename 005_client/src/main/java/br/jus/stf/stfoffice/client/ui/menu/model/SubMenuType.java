/*
 * A nested, labelled menu. Its child list takes the same three element kinds as MenuType,
 * including further SubMenu elements, so menus can nest to any depth. Only the declared order of
 * the element mappings differs, and that does not change how children are read.
 */
package br.jus.stf.stfoffice.client.ui.menu.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SubMenuType", propOrder = { "itemOrSeparatorOrSubMenu" })
public class SubMenuType {

    @XmlElements({ @XmlElement(name = "SubMenu", type = SubMenuType.class), @XmlElement(name = "Item", type = ItemType.class),
            @XmlElement(name = "Separator", type = SeparatorType.class) })
    protected List<Object> itemOrSeparatorOrSubMenu;
    @XmlAttribute(required = true)
    protected String label;

    // The list is created lazily and returned live, as in MenuType. An empty SubMenu element
    // yields an empty list, not null.
    public List<Object> getItemOrSeparatorOrSubMenu() {
        if (itemOrSeparatorOrSubMenu == null) {
            itemOrSeparatorOrSubMenu = new ArrayList<Object>();
        }
        return this.itemOrSeparatorOrSubMenu;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String value) {
        this.label = value;
    }

}
