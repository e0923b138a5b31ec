/*
 * Runs the signer end to end through AssinadorClient.main against a test server. Each test gets a
 * fresh temporary folder and a Windows repository that holds one user certificate. The tests check
 * that each signed PDF verifies, covers the whole document and has a stamped copy, that cancelling
 * stops the queue, that a failure can be reported, that the report is e-mailed only to valid
 * addresses, and that a missing thread count stops the start. The file finalizacoes.txt appearing
 * in the folder marks the end of a run.
 */
package br.jus.stf.assinadorweb.cliente.launcher;

import static br.jus.stf.assinadorweb.AmbienteDeTeste.argumentos;
import static br.jus.stf.assinadorweb.AmbienteDeTeste.clica;
import static br.jus.stf.assinadorweb.AmbienteDeTeste.espera;
import static br.jus.stf.assinadorweb.AmbienteDeTeste.fechaMensagem;
import static br.jus.stf.assinadorweb.AmbienteDeTeste.procura;
import static br.jus.stf.assinadorweb.AmbienteDeTeste.repositorioWindows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.jus.stf.assinadorweb.AmbienteDeTeste;
import br.jus.stf.assinadorweb.client.assinador.AbstractAssinador;

import com.itextpdf.text.Document;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.AcroFields;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfPKCS7;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicHTML;
import javax.swing.text.View;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.assinadorweb.ServidorAssinador;

/**
 * O assinador iniciado como pela página web (AssinadorClient.main), contra o servidor stand-in.
 */
class AssinadorClientTest {

	/**
	 * The field is not static, so each test's server works in its own empty folder.
	 */
	@TempDir
	Path pasta;

	private ServidorAssinador servidor;

	@BeforeAll
	static void comDisplay() {
		// The signer opens Swing windows, so the whole class is skipped when there is no display.
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "sem display");
	}

	@BeforeEach
	void inicia() throws Exception {
		servidor = AmbienteDeTeste.servidor(pasta);
		repositorioWindows("usuario.p12");
		// The static alias is cleared so the certificate chosen in a previous test is not reused.
		AbstractAssinador.setAlias(null);
	}

	@AfterEach
	void encerra() throws Exception {
		AmbienteDeTeste.fechaJanelas();
		servidor.para();
	}

	/**
	 * main returns while signing is still running, so the helper polls until finalizacoes.txt
	 * exists.
	 */
	private void assinaEEspera(int threads, String... documentos) throws Exception {
		AssinadorClient.main(argumentos(servidor, threads, documentos));
		espera(() -> Files.exists(pasta.resolve("finalizacoes.txt")));
	}

	private long assinados() throws Exception {
		try (Stream<Path> arquivos = Files.list(Files.createDirectories(pasta.resolve("assinados")))) {
			// Stamped copies end in "-carimbado.pdf" and are left out, so signing doc1 (doc1.pdf
			// and doc1-carimbado.pdf) counts as 1.
			return arquivos.filter(p -> !p.toString().endsWith("-carimbado.pdf")).count();
		}
	}

	@Test
	void assinaCarimbaESalvaOsDocumentosNoServidor() throws Exception {
		assinaEEspera(2, "doc1", "doc2");

		for (String documento : new String[] {"doc1", "doc2"}) {
			PdfReader pdf = new PdfReader(pasta.resolve("assinados/" + documento + ".pdf").toString());
			AcroFields campos = pdf.getAcroFields();
			// The first signature field's name is kept, because the stamped copy must carry the
			// same signature.
			String nome = campos.getSignatureNames().get(0);
			// "BC" names the BouncyCastle provider that iText uses to check the PKCS#7 signature.
			PdfPKCS7 assinatura = campos.verifySignature(nome, "BC");
			assertTrue(assinatura.verify());
			// The signature must cover the whole file, so nothing was appended after signing.
			assertTrue(campos.signatureCoversWholeDocument(nome));
			assertTrue(assinatura.getSigningCertificate().getSubjectDN().getName().contains("USUARIO DE TESTE"));
			assertTrue(PdfTextExtractor.getTextFromPage(pdf, 1).contains("Documento " + documento + " assinado digitalmente"));

			PdfReader carimbado = new PdfReader(pasta.resolve("assinados/" + documento + "-carimbado.pdf").toString());
			assertTrue(carimbado.getAcroFields().verifySignature(nome, "BC").verify());
			// The stamped copy has to carry embedded files in its catalog's names dictionary.
			assertTrue(carimbado.getCatalog().getAsDict(PdfName.NAMES).contains(PdfName.EMBEDDEDFILES));
		}
		// The session cookie from the arguments must have reached the server when the run ended.
		assertTrue(Files.readString(pasta.resolve("finalizacoes.txt")).contains("cookie JSESSIONID=sessao-de-teste"));
		espera(() -> procura(JLabel.class, l -> "<html>Operação concluída com sucesso!</html>".equals(l.getText())));
	}

	@Test
	void cancelarDeixaDeAssinarOsDocumentosNaFila() throws Exception {
		// doc1, of many pages, is still being signed when Cancelar is pressed
		Document longo = new Document();
		// Overwrites doc1 in the server's pdfs folder with a much longer document.
		PdfWriter.getInstance(longo, Files.newOutputStream(pasta.resolve("pdfs/doc1.pdf")));
		longo.open();
		// 10000 paragraphs make doc1 slow enough to sign that the click on Cancelar lands while it
		// is in progress.
		for (int i = 0; i < 10000; i++) {
			longo.add(new Paragraph("Linha " + i + " de um despacho longo."));
		}
		longo.close();
		// With one thread, doc2 waits in the queue behind doc1 and is never started once the run
		// is cancelled.
		AssinadorClient.main(argumentos(servidor, 1, "doc1", "doc2"));
		clica("Cancelar");
		espera(() -> Files.exists(pasta.resolve("finalizacoes.txt")));

		assertEquals(1, assinados());
		// what the end message shows is its HTML view, made when the event thread sets its text
		SwingUtilities.invokeAndWait(() -> { });
		JLabel mensagem = procura(JLabel.class, l -> String.valueOf(l.getText()).contains("cancelada"));
		// getText returns markup, so the text is read from the HTML view's document instead; trim
		// removes the view's surrounding whitespace.
		javax.swing.text.Document html = ((View) mensagem.getClientProperty(BasicHTML.propertyKey)).getDocument();
		assertEquals("A operação foi cancelada, mas alguns textos foram assinados.", html.getText(0, html.getLength()).trim());
	}

	@Test
	void documentoQueFalhaPodeSerReportadoComOLog() throws Exception {
		// doc9 is not found on the server, so only doc1 gets signed.
		assinaEEspera(2, "doc1", "doc9");

		assertEquals(1, assinados());
		clica("Reportar Erro");
		// fechaMensagem closes the message dialog and returns its text.
		assertEquals("O relatório de erros foi enviado com sucesso!", fechaMensagem());
		// The error report is written as a file in the erros folder; the test waits until it
		// appears.
		String erro = Files.readString(espera(() -> arquivoEm("erros")));
		assertTrue(erro.contains("Certificado: usuario de teste"));
		assertTrue(erro.contains("Despacho 2 [Documento [doc9] não encontrado.]"));
		assertTrue(erro.contains("Tentando novamente...<br/>"));
	}

	@Test
	void relatorioEnviadoPorEmailAosEnderecosValidos() throws Exception {
		assinaEEspera(2, "doc1");
		clica("Relatório");
		JTextArea email = espera(() -> procura(JTextArea.class, JTextArea::isShowing));

		// "joao" has no domain, so sending is refused and no e-mail file is written.
		email.setText("ana@stf.jus.br; joao");
		clica("Enviar");
		assertEquals("O e-mail [joao] não é um endereço de e-mail válido!", fechaMensagem());
		assertNull(arquivoEm("emails"));

		// The "; " separators and the trailing space are accepted, and the message lists the
		// addresses joined by ", ".
		email.setText("ana@stf.jus.br; joao@stf.jus.br ");
		clica("Enviar");
		assertEquals("O relatório foi enviado com sucesso!", fechaMensagem());
		String mensagem = Files.readString(arquivoEm("emails"));
		assertTrue(mensagem.contains("Para: ana@stf.jus.br, joao@stf.jus.br</p>"));
		assertTrue(mensagem.contains("Despacho 1"));
	}

	@Test
	void semNumeroDeThreadsMostraErroSemAbrirOAssinador() throws Exception {
		// Drops the numeroThreads argument so that reading the parameters fails at start.
		String[] args = Stream.of(argumentos(servidor, 1, "doc1")).filter(a -> !a.startsWith("numeroThreads")).toArray(String[]::new);
		// main blocks on the error dialog, so it runs on its own thread while the test closes the
		// dialog.
		Thread inicio = new Thread(() -> AssinadorClient.main(args));
		inicio.start();

		assertEquals("Ocorreu um erro ao iniciar o Assinador Digital. Contate a informática.", fechaMensagem());
		// After the dialog closes, main must end within 5 seconds without showing any frame.
		inicio.join(5000);
		assertFalse(inicio.isAlive());
		assertNull(procura(JFrame.class, JFrame::isShowing));
	}

	private Path arquivoEm(String subpasta) {
		try (Stream<Path> arquivos = Files.list(pasta.resolve(subpasta))) {
			// Returns the first file or null; a missing folder throws IOException and also gives
			// null, which the e-mail test relies on.
			return arquivos.findFirst().orElse(null);
		} catch (java.io.IOException e) {
			return null;
		}
	}
}
