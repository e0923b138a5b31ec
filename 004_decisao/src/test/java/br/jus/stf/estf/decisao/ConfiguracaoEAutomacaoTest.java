package br.jus.stf.estf.decisao;

import static br.jus.stf.estf.decisao.EditorDeTeste.naUI;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.jus.stf.stfoffice.client.util.BrOfficeConfigurationEditor;
import br.jus.stf.stfoffice.client.util.BrOfficeConfigurator;
import br.jus.stf.stfoffice.client.util.OpenOfficeUtil;
import br.jus.stf.stfoffice.support.STFOfficeFileManager;
import br.jus.stf.stfoffice.support.STFOfficePropertiesFileManager;

import com.sun.star.awt.Key;
import com.sun.star.awt.KeyEvent;
import com.sun.star.awt.KeyModifier;
import com.sun.star.beans.XHierarchicalPropertySet;
import com.sun.star.lang.XMultiServiceFactory;
import com.sun.star.style.CaseMap;
import com.sun.star.text.XTextRange;
import com.sun.star.ui.XUIConfigurationManagerSupplier;
import com.sun.star.uno.UnoRuntime;

import java.io.File;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.jupiter.api.Test;

/**
 * The office configuration the client applies once (macros allowed in the documents of the STFOffice
 * folder only, no automatic numbering), and
 * the key bindings and Basic macro that OpenOfficeUtil writes into a document: the office reads
 * the binding of the small-caps chord (Ctrl+Shift+V), whose macro the toolbar's buttons run.
 */
class ConfiguracaoEAutomacaoTest {

	private static final String MACRO = "vnd.sun.star.script:Standard.Module1.Versalete?language=Basic&location=document";

	/** The key bindings and Basic module that the plugin writes into each document it opens. */
	private static byte[] recurso(String nome) throws Exception {
		return IOUtils.toByteArray(ConfiguracaoEAutomacaoTest.class.getClassLoader().getResource(nome));
	}

	private static Object valor(String caminho, String propriedade) throws Exception {
		XMultiServiceFactory provedor = UnoRuntime.queryInterface(XMultiServiceFactory.class, EditorDeTeste.novoBean()
				.getMultiServiceFactory().createInstance("com.sun.star.configuration.ConfigurationProvider"));
		Object vista = provedor.createInstanceWithArguments("com.sun.star.configuration.ConfigurationAccess",
				new Object[] { EditorDeTeste.propriedades("nodepath", caminho)[0] });
		return UnoRuntime.queryInterface(XHierarchicalPropertySet.class, vista).getHierarchicalPropertyValue(propriedade);
	}

	@Test
	void aConfiguracaoEAplicadaUmaVezEAMacroDoDocumentoRodaPeloAtalho() throws Exception {
		String seguranca = "/org.openoffice.Office.Common/Security/Scripting";
		STFOfficePropertiesFileManager.getInstancia().ativaPropriedade("sobrescreverConfigBrOffice");
		BrOfficeConfigurator.configuraBrOffice(EditorDeTeste.unoUrl());
		assertEquals(2, valor(seguranca, "MacroSecurityLevel"));
		File pasta = STFOfficeFileManager.getInstancia().getDiretorioArquivosTemporarios();
		assertEquals(Arrays.asList(pasta.toURI().toString().replaceFirst("file:", "file://")),
				Arrays.asList((String[]) valor(seguranca, "SecureURL")));
		assertEquals(false, valor("/org.openoffice.Office.Writer/AutoFunction/Format/ByInput/ApplyNumbering", "Enable"));
		assertEquals(false, STFOfficePropertiesFileManager.getInstancia().isPropriedadeAtivada("sobrescreverConfigBrOffice"));
		// once only: a later start leaves the user's choice alone
		new BrOfficeConfigurationEditor(EditorDeTeste.unoUrl()).alteraValorDaConfiguracao(seguranca, "MacroSecurityLevel", 3);
		BrOfficeConfigurator.configuraBrOffice(EditorDeTeste.unoUrl());
		assertEquals(3, valor(seguranca, "MacroSecurityLevel"));
		new BrOfficeConfigurationEditor(EditorDeTeste.unoUrl()).alteraValorDaConfiguracao(seguranca, "MacroSecurityLevel", 2);

		// the plugin's documents are in that folder
		File documento = EditorDeTeste.documento();
		File naPasta = new File(pasta, documento.getName());
		FileUtils.copyFile(documento, naPasta);
		documento = OpenOfficeUtil.incluiArquivosDeAutomacao(naPasta, recurso("atalhos.xml"), recurso("macros.xml"));
		EditorDeTeste.Aba aba = EditorDeTeste.abre(documento, false);
		KeyEvent atalho = new KeyEvent();
		atalho.KeyCode = Key.V;
		atalho.Modifiers = KeyModifier.MOD1 | KeyModifier.SHIFT;
		assertEquals(MACRO, UnoRuntime.queryInterface(XUIConfigurationManagerSupplier.class, aba.bean.getDocument())
				.getUIConfigurationManager().getShortCutManager().getCommandByKeyEvent(atalho));

		XTextRange primeiro = UnoRuntime.queryInterface(XTextRange.class, aba.paragrafos().get(0));
		// the toolbar's buttons run the chords' macros on the document, also with the focus elsewhere in
		// the window (the tabs) before each click
		aba.seleciona(primeiro);
		assertTrue(naUI(() -> EditorDeTeste.ui.getTabFolder().setFocus()));
		aba.clica("Caixa alta (versalete)");
		EditorDeTeste.espera("versalete", () -> aba.propriedades(primeiro).getPropertyValue("CharCaseMap").equals(CaseMap.SMALLCAPS));
		assertTrue(naUI(() -> EditorDeTeste.ui.getTabFolder().setFocus()));
		aba.clica("Sem caixa alta (versalete)");
		EditorDeTeste.espera("sem versalete", () -> aba.propriedades(primeiro).getPropertyValue("CharCaseMap").equals(CaseMap.NONE));
	}
}
