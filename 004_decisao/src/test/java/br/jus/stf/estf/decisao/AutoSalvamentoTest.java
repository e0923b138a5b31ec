package br.jus.stf.estf.decisao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.jus.stf.stfoffice.client.util.OOoBeanAutoSaveThread;
import br.jus.stf.stfoffice.support.STFOfficeFileManager;
import br.jus.stf.stfoffice.support.STFOfficePropertiesFileManager;

import com.sun.star.text.XTextRange;
import com.sun.star.uno.UnoRuntime;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

import org.jopendocument.dom.ODPackage;
import org.junit.jupiter.api.Test;

/**
 * Auto-save of a document open in the client, every intervaloAutoSalvamento minutes, into the
 * auto-save folder: a numbered copy only when the text changed, nine copies kept in turn. The tab's
 * own thread waits its first interval (the default 5 minutes); a second one on the same bean runs
 * with 0 minutes, so that its cycles follow each other.
 */
class AutoSalvamentoTest {

	private static void intervalo(String minutos) throws Exception {
		File arquivo = STFOfficePropertiesFileManager.getInstancia().getArquivoDePropriedades();
		Properties p = new Properties();
		if (arquivo.isFile()) {
			try (FileInputStream in = new FileInputStream(arquivo)) {
				p.load(in);
			}
		}
		p.setProperty(STFOfficePropertiesFileManager.INTERVALO_AUTO_SALVAMENTO, minutos);
		try (FileOutputStream out = new FileOutputStream(arquivo)) {
			p.store(out, null);
		}
	}

	private static String conteudo(File odt) throws Exception {
		return new ODPackage(odt).getContent().asString();
	}

	@Test
	void cadaAlteracaoGanhaUmaCopiaNumeradaENoveFicamEmRodizio() throws Exception {
		File documento = EditorDeTeste.documento();
		String nome = documento.getName().replace(".odt", "");
		File pasta = STFOfficeFileManager.getInstancia().getDiretorioAutoSalvamento();
		EditorDeTeste.Aba aba = EditorDeTeste.abre(documento, false);
		intervalo("0");
		OOoBeanAutoSaveThread salvamento = new OOoBeanAutoSaveThread(aba.bean);
		salvamento.start();
		try {
			XTextRange primeiro = UnoRuntime.queryInterface(XTextRange.class, aba.paragrafos().get(0));
			File[] copias = new File[11];
			for (int i = 1; i <= 10; i++) {
				File copia = new File(pasta, nome + "_" + (i > 9 ? i - 9 : i) + ".odt");
				final String marca = " alteracao" + i;
				if (i > 1) {
					aba.texto().getText().insertString(primeiro.getEnd(), marca, false);
				}
				EditorDeTeste.espera("a cópia " + copia.getName(), () -> copia.isFile()
						&& (marca.equals(" alteracao1") || conteudo(copia).contains(marca)));
				copias[i] = copia;
			}
			// the tenth change took the place of the first copy; the document stays modified for the user
			assertTrue(conteudo(copias[1]).contains("alteracao10"));
			salvamento.setAtivo(false);
			salvamento.join(30000);
			assertTrue(aba.servico().isModified());
			File[] numeradas = pasta.listFiles((d, n) -> n.matches(nome + "_[0-9]+\\.odt"));
			assertEquals(9, numeradas.length);
		} finally {
			salvamento.setAtivo(false);
			intervalo("5");
		}
	}
}
