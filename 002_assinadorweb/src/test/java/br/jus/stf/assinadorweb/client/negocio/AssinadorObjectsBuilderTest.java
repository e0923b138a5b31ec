/*
 * Tests how AssinadorObjectsBuilder builds the signer from the web page's arguments in three
 * cases: each kind of invalid certificate in the Windows repository, several certificates where
 * the user picks one, and a provider class that does not exist. One test server serves the whole
 * class from a temporary folder and is stopped after the last test, once the open windows are
 * closed. Before each test the static alias on AbstractAssinador is cleared, so a choice made by
 * one test cannot reach the next.
 */
package br.jus.stf.assinadorweb.client.negocio;

import static br.jus.stf.assinadorweb.AmbienteDeTeste.argumentos;
import static br.jus.stf.assinadorweb.AmbienteDeTeste.clica;
import static br.jus.stf.assinadorweb.AmbienteDeTeste.espera;
import static br.jus.stf.assinadorweb.AmbienteDeTeste.procura;
import static br.jus.stf.assinadorweb.AmbienteDeTeste.repositorioWindows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.jus.stf.assinadorweb.AmbienteDeTeste;
import br.jus.stf.assinadorweb.client.assinador.AbstractAssinador;
import br.jus.stf.assinadorweb.cliente.launcher.ParametrosAssinador;

import java.awt.GraphicsEnvironment;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;

import javax.swing.JComboBox;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import stubs.assinadorweb.ServidorAssinador;

/**
 * Abertura do repositório, escolha e validação do certificado, como AssinadorGUI cria o assinador.
 */
class AssinadorObjectsBuilderTest {

	@TempDir
	static Path pasta;

	private static ServidorAssinador servidor;

	@BeforeAll
	static void inicia() throws Exception {
		servidor = AmbienteDeTeste.servidor(pasta);
	}

	@AfterAll
	static void encerra() throws Exception {
		AmbienteDeTeste.fechaJanelas();
		servidor.para();
	}

	@BeforeEach
	void semAliasEscolhido() {
		// The alias is static state that survives between tests; with null, the builder must
		// choose or validate the certificate again.
		AbstractAssinador.setAlias(null);
	}

	private static AssinadorObjects constroi() {
		// The arguments point at the test server, ask for 2 signing threads and list the single
		// document "doc1".
		return AssinadorObjectsBuilder.build(ParametrosAssinador.criaInstanciaComArgumentos(argumentos(servidor, 2, "doc1")), 1);
	}

	@ParameterizedTest
	@CsvSource(delimiter = '|', value = {
			"expirado.p12       | O certificado se encontra expirado!",
			"sem-assinatura.p12 | Certificado não habilitado para assinatura de documentos.",
			"sem-uso.p12        | Certificado não habilitado para assinatura de documentos.",
			"outra-raiz.p12     | Certificado não pertencente a cadeia da ICP-Brasil",
			"revogado.p12       | Certificado revogado!",
			"''                 | Não foi encontrado nenhum certificado próprio para assinatura! Verifique se seu cartão ou token está inserido corretamente!"})
	void certificadoInvalidoEhRecusadoComSuaMensagem(String arquivo, String mensagem) {
		// The CSV value '' arrives as an empty string, so the repository is left with no
		// certificate and the "no certificate found" message is expected.
		repositorioWindows(arquivo.isEmpty() ? new String[0] : new String[] {arquivo});

		AssinadorObjects objetos = constroi();

		assertNull(objetos.getAssinador());
		// The expected message may sit on a wrapped cause, so every throwable in the cause chain
		// is checked; on failure the full stack trace is shown.
		assertTrue(ExceptionUtils.getThrowableList(objetos.getExcecaoAoCriar()).stream()
				.anyMatch(e -> mensagem.equals(((Throwable) e).getMessage())), () -> ExceptionUtils.getStackTrace(objetos.getExcecaoAoCriar()));
	}

	@Test
	void comVariosCertificadosOUsuarioEscolheUm() throws Exception {
		// The certificate choice is a Swing dialog, so the test is skipped when there is no
		// display.
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "sem display");
		repositorioWindows("usuario.p12", "usuario2.p12");

		// The build blocks until a certificate is chosen, so it runs on another thread while this
		// thread drives the dialog.
		CompletableFuture<AssinadorObjects> objetos = CompletableFuture.supplyAsync(AssinadorObjectsBuilderTest::constroi);
		JComboBox<?> certificados = espera(() -> procura(JComboBox.class, JComboBox::isShowing));
		certificados.setSelectedItem("segundo usuario de teste");
		clica("Assinar");

		// get() waits for the build to finish after "Assinar" closes the dialog.
		AbstractAssinador assinador = (AbstractAssinador) objetos.get().getAssinador();
		assertEquals("segundo usuario de teste", assinador.getAlias());
		assertTrue(assinador.getCertificado().getSubjectDN().getName().contains("SEGUNDO USUARIO DE TESTE"));
	}

	@Test
	void providerInexistenteNaoCriaOAssinador() {
		String[] args = argumentos(servidor, 2, "doc1");
		// The second argument is overwritten with a provider entry that names a class that does
		// not exist.
		args[1] = "provider-::-br.jus.stf.Inexistente";

		AssinadorObjects objetos = AssinadorObjectsBuilder.build(ParametrosAssinador.criaInstanciaComArgumentos(args), 1);

		assertNull(objetos.getAssinador());
		assertEquals("Ocorreu um erro ao criar o Assinador Digital: br.jus.stf.Inexistente", objetos.getExcecaoAoCriar().getMessage());
	}
}
