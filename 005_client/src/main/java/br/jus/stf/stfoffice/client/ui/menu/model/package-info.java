/**
 * The menu elements (Menu, and the local Item, Separator and SubMenu) are in the menu namespace of
 * ObjectFactory.
 */
@XmlSchema(namespace = "http://www.stf.jus.br/sti/csis/ssgj/stfoffice/menu", elementFormDefault = XmlNsForm.QUALIFIED)
package br.jus.stf.stfoffice.client.ui.menu.model;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
