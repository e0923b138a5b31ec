/*
 * A leaf menu entry bound to XML by JAXB. Field access maps each field straight to an attribute of
 * the Item element, so the setters are not used during unmarshalling. It is one of the three kinds
 * of child held by MenuType and SubMenuType.
 */
package br.jus.stf.stfoffice.client.ui.menu.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ItemType")
public class ItemType {
    @XmlAttribute(required = true)
    @XmlSchemaType(name = "anyURI")
    protected String url;
    @XmlAttribute(required = true)
    protected String label;
    /**
     * This attribute is optional, so the field stays null when a menu entry omits it, unlike url
     * and label, which the schema marks as required.
     */
    @XmlAttribute
    protected String smallLabel;

    public String getUrl() {
        return url;
    }

    public void setUrl(String value) {
        this.url = value;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String value) {
        this.label = value;
    }

    public String getSmallLabel() {
        return smallLabel;
    }

    public void setSmallLabel(String value) {
        this.smallLabel = value;
    }

}
