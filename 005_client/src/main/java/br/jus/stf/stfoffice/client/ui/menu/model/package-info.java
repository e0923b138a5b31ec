/**
 * Local elements such as Item and SubMenu are treated as namespace-qualified.
 */
@XmlSchema(elementFormDefault = XmlNsForm.QUALIFIED)
package br.jus.stf.stfoffice.client.ui.menu.model;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
