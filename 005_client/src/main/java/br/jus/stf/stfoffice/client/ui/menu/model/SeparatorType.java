/*
 * A Separator element, which carries no data; its presence in a child list is the whole meaning.
 */
package br.jus.stf.stfoffice.client.ui.menu.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SeparatorType")
public class SeparatorType {

}
