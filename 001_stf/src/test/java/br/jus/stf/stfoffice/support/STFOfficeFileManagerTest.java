/*
 * Exercises the file manager against a real user home, which the build redirects to its target
 * folder. The tests cover the folder layout and log file, the canonical, truncated and
 * digit-stamped names of temporary files, their uniqueness, and the cleanup of old files. All
 * tests share the singleton from getInstancia, so files made by one test stay for the others.
 */
package br.jus.stf.stfoffice.support;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.jus.stf.stfoffice.STFOfficeDocumentId;

import java.io.File;
import java.io.IOException;

import org.junit.jupiter.api.Test;

/**
 * The build points user.home at its target folder (see the pom's Surefire settings).
 */
class STFOfficeFileManagerTest {

	@Test
	void criaAsPastasDoStfofficeNoHomeDoUsuario() throws IOException {
		STFOfficeFileManager manager = STFOfficeFileManager.getInstancia();
		File stfoffice = new File(System.getProperty("user.home"), ".stfoffice");

		assertEquals(stfoffice, manager.getDiretorioSTFOffice());
		assertEquals(new File(stfoffice, "lib"), manager.getDiretorioLib());
		assertTrue(manager.getDiretorioLib().isDirectory());
		assertTrue(manager.getDiretorioAutoSalvamento().isDirectory());
		File log = manager.getArquivoDeLog();
		assertTrue(log.isFile());
		assertEquals(manager.getDiretorioLog(), log.getParentFile());
		assertTrue(log.getName().matches("stfoffice-\\d{8}\\.log"));
	}

	@Test
	void arquivoTemporarioTemNomeCanonizadoETruncado() throws IOException {
		STFOfficeDocumentId id = () -> "Voto nº 12/2010: relator.odt e um nome longo demais";

		File arquivo = STFOfficeFileManager.getInstancia().criaArquivoTemporario(id, "odt", "cópia 1");

		assertTrue(arquivo.isFile());
		assertEquals(STFOfficeFileManager.getInstancia().getDiretorioArquivosTemporarios(), arquivo.getParentFile());
		// Traced: spaces become '-' while '/', ':' and '.' are dropped, giving
		// 'Voto-nº-122010-relatorodt-e-um-nome-longo-demais'. That name is cut to its first 30
		// characters and followed by groups of 8 and 6 digits, then 'cópia-1', then the extension.
		assertTrue(arquivo.getName().matches("Voto-nº-122010-relatorodt-e-um-\\d{8}-\\d{6}-cópia-1\\.odt"),
				arquivo.getName());
		// The extension may come with or without its leading dot.
		File rtf = STFOfficeFileManager.getInstancia().criaArquivoTemporario(id, ".rtf");
		assertTrue(rtf.getName().matches("Voto-nº-122010-relatorodt-e-um-\\d{8}-\\d{6}\\.rtf"), rtf.getName());
	}

	@Test
	void doisPedidosDoMesmoDocumentoRecebemArquivosDistintos() throws IOException {
		STFOfficeDocumentId id = () -> "Voto 7";

		File primeiro = STFOfficeFileManager.getInstancia().criaArquivoTemporario(id, "odt");
		File segundo = STFOfficeFileManager.getInstancia().criaArquivoTemporario(id, "odt");

		// Two quick requests for the same id must still give two distinct, existing files.
		assertNotEquals(primeiro, segundo);
		assertTrue(primeiro.isFile() && segundo.isFile());
	}

	@Test
	void limpezaRemoveSoArquivosComMaisDeSeteDias() throws IOException {
		STFOfficeFileManager manager = STFOfficeFileManager.getInstancia();
		File antigo = new File(manager.getDiretorioLib(), "antigo.jar");
		File recente = new File(manager.getDiretorioAutoSalvamento(), "recente.odt");
		// Accepts a file left in the target folder by an earlier run.
		assertTrue(antigo.createNewFile() || antigo.exists());
		assertTrue(recente.createNewFile() || recente.exists());
		// Eight days back, one past the limit; only this file crosses it.
		assertTrue(antigo.setLastModified(System.currentTimeMillis() - 8L * 24 * 60 * 60 * 1000));

		manager.limpaArquivosAntigos();

		assertFalse(antigo.exists());
		assertTrue(recente.exists());
	}
}
