/*
 * Reads an OpenDocument file and collects every style in its office:styles section whose name
 * starts with STF-. Each match becomes an Estilo pairing the full name with the name stripped of
 * the prefix. All the work happens in the constructor, so getEstilos just returns that list.
 */
package br.jus.stf.stfoffice.client.uno;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.xpath.XPath;
import org.jopendocument.dom.ODSingleXMLDocument;

public class StyleLoader {

	public static final String STYLE_PREFIX = "STF-";

	private List<Estilo> estilos = new LinkedList<Estilo>();

	public List<Estilo> getEstilos() {
		return estilos;
	}

	public StyleLoader(File modelFile) throws Exception {
		ODSingleXMLDocument document = ODSingleXMLDocument.createFromFile(modelFile);
		// Only the style:name attributes are selected, so each node is an Attribute.
		String xPath = "/*/office:styles/style:style[starts-with(@style:name,'" + STYLE_PREFIX + "')]/@style:name";
		@SuppressWarnings("rawtypes")
		XPath p = document.getXPath(xPath);
		@SuppressWarnings("unchecked")
		List<Attribute> nodes = p.selectNodes(document.getDocument());
		for (Attribute attr : nodes) {
			// replace removes every occurrence of the prefix, not only the leading one: STF-Titulo
			// gives Titulo.
			estilos.add(new Estilo(attr.getValue(), attr.getValue().replace(STYLE_PREFIX, "")));
		}
	}

	public static void main(String[] args) throws Exception {
		new StyleLoader(new File("d:\\modelo.ott"));
	}
}
