/*
 * Compares what the properties manager reports with what is actually on disk in its local file,
 * read and written directly with java.util.Properties. The tests cover default values, activating
 * and deactivating keys, defaults for absent keys, file handles left open, and the fallback for
 * the auto-save interval. Every test shares the one file, so a change made by one stays visible to
 * the rest.
 */
package br.jus.stf.stfoffice.support;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The build points user.home at its target folder (see the pom's Surefire settings).
 */
class STFOfficePropertiesFileManagerTest {

	private static STFOfficePropertiesFileManager manager;

	@BeforeAll
	static void criaArquivoPadrao() throws Exception {
		manager = STFOfficePropertiesFileManager.getInstancia();
	}

	/**
	 * Reads the file afresh on each call, bypassing the manager, so assertions see what was really
	 * written.
	 */
	private static Properties le() throws IOException {
		Properties propriedades = new Properties();
		try (FileInputStream in = new FileInputStream(manager.getArquivoDePropriedades())) {
			propriedades.load(in);
		}
		return propriedades;
	}

	private static void grava(Properties propriedades) throws IOException {
		try (FileOutputStream out = new FileOutputStream(manager.getArquivoDePropriedades())) {
			propriedades.store(out, null);
		}
	}

	@Test
	void arquivoNovoTemOsValoresPadrao() throws Exception {
		assertEquals(new File(STFOfficeFileManager.getInstancia().getDiretorioSTFOffice(), "stfoffice-local.properties"),
				manager.getArquivoDePropriedades());
		Properties propriedades = le();
		assertEquals("true", propriedades.getProperty(STFOfficePropertiesFileManager.CONFERIR_PRE_REQUISITOS));
		assertEquals("false", propriedades.getProperty(STFOfficePropertiesFileManager.NAO_MOSTRAR_TELA_QUANDO_OK));
		assertEquals("5", propriedades.getProperty(STFOfficePropertiesFileManager.INTERVALO_AUTO_SALVAMENTO));
		assertEquals("true", propriedades.getProperty(STFOfficePropertiesFileManager.SOBRESCREVER_CONFIG_BROFFICE));
	}

	@Test
	void ativaEDesativaGravandoNoArquivoSemPerderAsOutrasChaves() throws Exception {
		manager.ativaPropriedade("teste");
		assertTrue(manager.isPropriedadeAtivada("teste"));
		// Activation reaches the file at once as the text 'true'.
		assertEquals("true", le().getProperty("teste"));

		manager.desativaPropriedade("teste");
		assertFalse(manager.isPropriedadeAtivada("teste"));
		assertEquals("false", le().getProperty("teste"));
		// Writing one key leaves the others, here the interval, untouched.
		assertEquals("5", le().getProperty(STFOfficePropertiesFileManager.INTERVALO_AUTO_SALVAMENTO));

		assertFalse(manager.isPropriedadeAtivada("ausente"));
		// An absent key counts as off; the two-argument form supplies the value to use instead,
		// here 'true'.
		assertTrue(manager.isPropriedadeAtivada("ausente", "true"));
	}

	@Test
	void consultasEAlteracoesNaoDeixamOArquivoAberto() throws Exception {
		// Skipped where /proc/self/fd is missing; on Linux each entry there is a link to what an
		// open descriptor refers to.
		assumeTrue(new File("/proc/self/fd").isDirectory(), "sem /proc");
		manager.ativaPropriedade("teste");
		manager.isPropriedadeAtivada("teste");
		manager.getIntervaloMinutosAutoSalvamento();

		// Canonical path, because the /proc links point at resolved paths; any descriptor still on
		// the file after the calls makes the count nonzero.
		Path arquivo = manager.getArquivoDePropriedades().getCanonicalFile().toPath();
		try (Stream<Path> descritores = Files.list(Paths.get("/proc/self/fd"))) {
			assertEquals(0, descritores.filter(fd -> {
				try {
					return Files.readSymbolicLink(fd).equals(arquivo);
				} catch (IOException e) {
					return false;
				}
			}).count());
		}
	}

	@Test
	void intervaloDeAutoSalvamentoAusenteOuInvalidoVale5() throws Exception {
		Properties propriedades = le();
		propriedades.setProperty(STFOfficePropertiesFileManager.INTERVALO_AUTO_SALVAMENTO, "2");
		grava(propriedades);
		assertEquals(2, manager.getIntervaloMinutosAutoSalvamento());

		propriedades.setProperty(STFOfficePropertiesFileManager.INTERVALO_AUTO_SALVAMENTO, "5min");
		grava(propriedades);
		// '5min' does not parse, so 5 is returned, but the file keeps the invalid text as it was.
		assertEquals(5, manager.getIntervaloMinutosAutoSalvamento());
		assertEquals("5min", le().getProperty(STFOfficePropertiesFileManager.INTERVALO_AUTO_SALVAMENTO));

		propriedades.remove(STFOfficePropertiesFileManager.INTERVALO_AUTO_SALVAMENTO);
		grava(propriedades);
		assertEquals(5, manager.getIntervaloMinutosAutoSalvamento());
		// Unlike the invalid case, a missing key is written back to the file with the default '5'.
		assertEquals("5", le().getProperty(STFOfficePropertiesFileManager.INTERVALO_AUTO_SALVAMENTO));
	}
}
