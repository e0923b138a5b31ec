/*
 * Edits two office-suite registry XML files in place: one method sets the macro security level to
 * the interface's low value, and the other turns off automatic bullets and numbering. Each method
 * parses its file with external entities switched off and searches the DOM for the setting by its
 * literal oor:name attribute. It overwrites the first matching value element, or appends a new
 * nested node chain under the root when no match exists, and then serializes the whole document
 * back over the same file. File paths come from STFOfficeFileManager, and every exception is
 * logged and swallowed, so callers never learn of a failure.
 */
package br.jus.stf.stfoffice.bootstrap.config;

import br.jus.stf.stfoffice.support.STFOfficeFileManager;

import com.sun.org.apache.xml.internal.serialize.XMLSerializer;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Estratégia de configuração para o OpenOffice
 */
public class BrOfficeConfigurationStrategy implements OfficeConfigurationStrategy {

	private static final Logger logger = Logger.getLogger(BrOfficeConfigurationStrategy.class);
	
	@Override
	public void habilitarMacros() {
		
		try {
			
			logger.info("Habilitando macros...");
			
			boolean contemNodoMacroSecurityLevel = false;
			// Unlike the Writer method, this one never creates the file; a null or absent path
			// only produces the warning in the else branch.
			File docFile = STFOfficeFileManager.getInstancia().getCaminhoArquivoSegurancaMacro();
			
			if (docFile != null && docFile.exists()) {
				
				Document doc = null;
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				// Turning off external general and parameter entities keeps the parser from
				// resolving entity references to other files or URLs.
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				DocumentBuilder db = dbf.newDocumentBuilder();
				doc = db.parse(docFile);
				Element root = doc.getDocumentElement();
				// getElementsByTagName walks all descendants in document order, not just the
				// root's children, so a prop at any depth is found.
				NodeList props = root.getElementsByTagName("prop");
				
				// Interrompe a busca somente quando o valor do nível de segurança for alterado
				busca:
				for (int i = 0; i < props.getLength(); i++) {
					
					Node prop = props.item(i);
					NamedNodeMap atts = prop.getAttributes();
					// The factory is left non-namespace-aware, so the prefixed name "oor:name" is
					// matched as a literal string.
					Node att = atts.getNamedItem("oor:name");
					
					if (att != null && att.getNodeValue().equals("MacroSecurityLevel")) {
						
						// The flag is set on the name match alone; if such a prop has no value
						// child, the search goes on and no new node is appended later.
						contemNodoMacroSecurityLevel = true;
						
						NodeList filhos = prop.getChildNodes();
						
						for (int j = 0; j < filhos.getLength(); j++) {

							Node filho = filhos.item(j);
							
							if (filho.getNodeName().equals("value")) {
								filho.setTextContent(CONFIG_NIVEL_SEGURANCA_MACRO_BAIXA);
								// The labeled break leaves both loops, so only the first value
								// element found is changed.
								break busca;
							}
							
						}
						
					}
					
				}
				
				// With no MacroSecurityLevel prop anywhere, a
				// Security/Scripting/MacroSecurityLevel chain holding value "0" is built and
				// attached as the root's last child.
				if (!contemNodoMacroSecurityLevel) {

					Element childElementSecurity = doc.createElement("node");
					childElementSecurity.setAttribute("oor:name", "Security");
					
					Element childElementScripting = doc.createElement("node");
					childElementScripting.setAttribute("oor:name", "Scripting");
					
					Element childElementMacroSecurityLevel = doc.createElement("prop");
					childElementMacroSecurityLevel.setAttribute("oor:name", "MacroSecurityLevel");
					childElementMacroSecurityLevel.setAttributeNS("oor:type", "oor:type", "xs:int");
					
					Element childElementValue = doc.createElement("value");
					childElementValue.setTextContent(CONFIG_NIVEL_SEGURANCA_MACRO_BAIXA);
					
					childElementMacroSecurityLevel.appendChild(childElementValue);
					childElementScripting.appendChild(childElementMacroSecurityLevel);
					childElementSecurity.appendChild(childElementScripting);
					
					root.appendChild(childElementSecurity);
					
				}

				// Grava o arquivo alterado
				try (FileOutputStream saida = new FileOutputStream(docFile)) {
					XMLSerializer serial = new XMLSerializer();
					serial.setOutputByteStream(saida);
					serial.serialize(doc);
				}
					
				logger.info("Macros habilitadas!");
				
			} else {
				logger.warn("As Macros n\u00e3o foram habilitadas, pois n\u00e3o foi poss\u00edvel definir o arquivo Commons.xcu");
			}
			
		} catch (Exception e) {
			// Parser, I/O and serializer errors all end here, so the method returns normally
			// whatever happened.
			logger.error("Falha ao tentar habilitar macros!", e);
		}
		
	}
	
	@Override
	public void desabilitarMarcadoresNumeracaoAutomatica() {
		
		logger.info("Desabilitando marcadores e numera\u00e7\u00e3o autom\u00e1tica...");
		
		try {
			
			// Unlike the macro method, a missing file is acceptable here; only a null path ends in
			// the warning.
			File docFile = STFOfficeFileManager.getInstancia().getCaminhoArquivoConfiguracaoWriter();
			
			if (docFile != null) {
				
				boolean contemNodoApplyNumbering = false;
				Document doc = null;
				
				// A missing file is seeded with an empty Writer component-data root that declares
				// the oor and xs namespaces, so the parse below has a valid document.
				if(!docFile.exists()) {
					
					StringBuffer xmlHeader = new StringBuffer("<?xml version=\"1.0\"?>");
                    xmlHeader.append("<oor:component-data oor:name=\"Writer\" oor:package=\"org.openoffice.Office\" xmlns:oor=\"http://openoffice.org/2001/registry\" xmlns:xs=\"http://www.w3.org/2001/XMLSchema\">");
                    xmlHeader.append("</oor:component-data>");

                    BufferedWriter criaArquivo = new BufferedWriter(new FileWriter(docFile));
                    criaArquivo.write(xmlHeader.toString());
                    criaArquivo.close();
					
				}
				
				if(docFile.exists()) {
					
					// The boolean results of setReadable and setWritable are not checked; if
					// access still fails, the parse or write throws into the outer catch.
					if(!docFile.canRead()) {
						docFile.setReadable(true);
					}
					
					if(!docFile.canWrite()) {
						docFile.setWritable(true);
					}
					
					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
					dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
					dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					DocumentBuilder db = dbf.newDocumentBuilder();
					doc = db.parse(docFile);
					Element root = doc.getDocumentElement();

					NodeList props = root.getElementsByTagName("node");
					
					// Interrompe a busca somente quando o valor da numeração automática for alterado
					busca:
					for (int i = 0; i < props.getLength(); i++) {
						
						Node prop = props.item(i);
						NamedNodeMap atts = prop.getAttributes();
						Node att = atts.getNamedItem("oor:name");
						
						// The match is a node element named ApplyNumbering; its prop children,
						// then their value children, are scanned, and the first value found
						// becomes "false" whatever the prop's name.
						if (att != null && att.getNodeValue().equals("ApplyNumbering")) {
							
							contemNodoApplyNumbering = true;
							NodeList filhos = prop.getChildNodes();
							
							for (int j = 0; j < filhos.getLength(); j++) {
								
								Node filho = filhos.item(j);
								
								if (filho.getNodeName().equals("prop")) {
									
									NodeList netos = filho.getChildNodes();
									
									for (int c = 0; c < netos.getLength(); c++) {
									
										Node neto = netos.item(c);
										
										if (neto.getNodeName().equals("value")) {
											
											neto.setTextContent("false");
											break busca;
											
										}
										
									}
									
								}
								
							}
							
						}
						
					}
					
					// The appended chain is AutoFunction/Format/ByInput/ApplyNumbering, holding
					// the boolean prop Enable with value "false", added under the root.
					if (!contemNodoApplyNumbering) {

						Element childElementAutoFunction = doc.createElement("node");
						childElementAutoFunction.setAttribute("oor:name", "AutoFunction");
					 	
						Element childElementFormat = doc.createElement("node");
						childElementFormat.setAttribute("oor:name", "Format");
					 	
						Element childElementByInput = doc.createElement("node");
						childElementByInput.setAttribute("oor:name", "ByInput");
					 	
						Element childElementApplyNumbering = doc.createElement("node");
						childElementApplyNumbering.setAttribute("oor:name", "ApplyNumbering");
					 	
						Element childElementPropEnable = doc.createElement("prop");
						childElementPropEnable.setAttribute("oor:name", "Enable");
						childElementPropEnable.setAttributeNS("oor:type", "oor:type", "xs:boolean");
					 	
						Element childElementValue = doc.createElement("value");
						childElementValue.setTextContent("false");
					 	
						childElementPropEnable.appendChild(childElementValue);
						childElementApplyNumbering.appendChild(childElementPropEnable);
						childElementByInput.appendChild(childElementApplyNumbering);
						childElementFormat.appendChild(childElementByInput);
						childElementAutoFunction.appendChild(childElementFormat);
					 	
						root.appendChild(childElementAutoFunction);
						
					}
					
					try (FileOutputStream saida = new FileOutputStream(docFile)) {
						XMLSerializer serial = new XMLSerializer();
						serial.setOutputByteStream(saida);
						serial.serialize(doc);
					}
				
				} 
				
				logger.info("Marcadores e numera\u00e7\u00e3o autom\u00e1tica desabilitados!");
				
			} else {
				logger.warn("N\u00e3o foi poss\u00edvel desabilitar os marcadores e numera\u00e7\u00e3o autom\u00e1tica!");
			}
			
		} catch (Exception e) {
			logger.error("Erro ao desabilitar os marcadores e numera\u00e7\u00e3o autom\u00e1tica!", e);
		}		
		
	}	
	
}
