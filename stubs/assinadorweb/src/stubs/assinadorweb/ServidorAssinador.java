package stubs.assinadorweb;

import br.jus.stf.assinadorweb.api.carimbo.Carimbo;
import br.jus.stf.assinadorweb.api.negocio.ResultadoAssinatura;
import br.jus.stf.assinadorweb.api.requisicao.RequisicaoHttpEnviarEmail;
import br.jus.stf.assinadorweb.api.requisicao.RequisicaoHttpFinalizaAssinatura;
import br.jus.stf.assinadorweb.api.requisicao.RequisicaoHttpRecuperaCarimbo;
import br.jus.stf.assinadorweb.api.requisicao.RequisicaoHttpRecuperaPdf;
import br.jus.stf.assinadorweb.api.requisicao.RequisicaoHttpRecuperarListaRevogacao;
import br.jus.stf.assinadorweb.api.requisicao.RequisicaoHttpReportarErro;
import br.jus.stf.assinadorweb.api.requisicao.RequisicaoHttpSalvarPdf;
import br.jus.stf.assinadorweb.api.requisicao.RequisicaoHttpVerificarCRL;
import br.jus.stf.assinadorweb.api.resposta.Resposta;
import br.jus.stf.assinadorweb.api.resposta.RespostaHttpRecuperaCarimbo;
import br.jus.stf.assinadorweb.api.resposta.RespostaHttpRecuperaPdf;
import br.jus.stf.assinadorweb.api.resposta.RespostaHttpRecuperarListaRevogacao;
import br.jus.stf.assinadorweb.api.resposta.RespostaHttpSalvarPdf;
import br.jus.stf.assinadorweb.api.resposta.RespostaHttpVerificarCRL;
import br.jus.stf.assinadorweb.api.resposta.exception.RespostaException;
import br.jus.stf.assinadorweb.api.util.CarimbadorUtil;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.CertStore;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.BasicConfigurator;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequestGenerator;
import org.bouncycastle.tsp.TimeStampTokenGenerator;

/**
 * STAND-IN (stubs/assinadorweb) for the AssinadorWeb signing server (the web application's servlet),
 * which is not in this repository. Listens on 127.0.0.1 for the signer's POSTs: the body is a serialized
 * request, the answer a serialized response; an error goes back as erroNaResposta.
 * <p>
 * Works in one folder (as made by gera-certificados.sh): serves <tt>pdfs/&lt;documento&gt;.pdf</tt> with a
 * footer, the CRLs in <tt>lcr/</tt> by the last part of the distribution point's address, time-stamps
 * (RFC 3161 token signed with <tt>tsa.p12</tt>, attached to the signed PDF in an incremental update),
 * saves <tt>assinados/&lt;documento&gt;.pdf</tt> (signed) and <tt>&lt;documento&gt;-carimbado.pdf</tt>, and
 * writes the end notices to <tt>finalizacoes.txt</tt>, error reports to <tt>erros/</tt> and e-mails to
 * <tt>emails/</tt>.
 * <p>
 * Start: {@code java -cp <signer's classpath> stubs.assinadorweb.ServidorAssinador <pasta> <porta>}
 * (password of tsa.p12: setting <tt>assinadorweb.tsa.senha</tt>, 1234 when unset).
 */
public class ServidorAssinador {

	private static final String FORMATO_DATA_CARIMBO = "dd-MM-yyyy HH:mm:ss:S z";

	private final Path pasta;
	private final HttpServer servidor;
	private final AtomicLong sequencia = new AtomicLong(System.currentTimeMillis());

	public ServidorAssinador(Path pasta, int porta) throws IOException {
		Security.addProvider(new BouncyCastleProvider());
		this.pasta = pasta;
		servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", porta), 0);
		servidor.createContext("/", this::atende);
		servidor.setExecutor(Executors.newCachedThreadPool());
		servidor.start();
	}

	public static void main(String[] args) throws IOException {
		BasicConfigurator.configure();
		ServidorAssinador servidor = new ServidorAssinador(Path.of(args[0]), Integer.parseInt(args[1]));
		System.out.println("Servidor do assinador em " + servidor.getUrl() + " (pasta " + args[0] + ")");
	}

	public String getUrl() {
		return "http://127.0.0.1:" + servidor.getAddress().getPort() + "/assinador";
	}

	public void para() {
		servidor.stop(0);
	}

	private void atende(HttpExchange troca) throws IOException {
		Resposta resposta;
		try (ObjectInputStream entrada = new ObjectInputStream(troca.getRequestBody())) {
			Object requisicao = entrada.readObject();
			System.out.println("Requisição " + requisicao.getClass().getSimpleName() + ", cookie "
					+ troca.getRequestHeaders().getFirst("Cookie"));
			resposta = responde(requisicao, troca);
		} catch (Exception e) {
			e.printStackTrace();
			resposta = new Resposta();
			resposta.setErroNaResposta(new RespostaException(e.getMessage(), e));
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream saida = new ObjectOutputStream(bytes)) {
			saida.writeObject(resposta);
		}
		troca.sendResponseHeaders(200, bytes.size());
		try (OutputStream corpo = troca.getResponseBody()) {
			bytes.writeTo(corpo);
		}
	}

	private Resposta responde(Object requisicao, HttpExchange troca) throws Exception {
		if (requisicao instanceof RequisicaoHttpRecuperaPdf) {
			return recuperaPdf(((RequisicaoHttpRecuperaPdf) requisicao).getDocumento());
		} else if (requisicao instanceof RequisicaoHttpRecuperarListaRevogacao) {
			return recuperaLcr((RequisicaoHttpRecuperarListaRevogacao) requisicao);
		} else if (requisicao instanceof RequisicaoHttpVerificarCRL) {
			RespostaHttpVerificarCRL resposta = new RespostaHttpVerificarCRL();
			resposta.setVerificar(true);
			return resposta;
		} else if (requisicao instanceof RequisicaoHttpRecuperaCarimbo) {
			RespostaHttpRecuperaCarimbo resposta = new RespostaHttpRecuperaCarimbo();
			resposta.setCarimbo(carimba(((RequisicaoHttpRecuperaCarimbo) requisicao).getPdfAssinado()));
			return resposta;
		} else if (requisicao instanceof RequisicaoHttpSalvarPdf) {
			RequisicaoHttpSalvarPdf salvar = (RequisicaoHttpSalvarPdf) requisicao;
			ResultadoAssinatura resultado = salvar.getResultadoAssinatura();
			Path assinados = Files.createDirectories(pasta.resolve("assinados"));
			Files.write(assinados.resolve(salvar.getDocumento() + "-carimbado.pdf"), resultado.getPdfCarimbado());
			Files.write(assinados.resolve(salvar.getDocumento() + ".pdf"), resultado.getPdfAssinado());
			System.out.println("Documento " + salvar.getDocumento() + " assinado por " + resultado.getSubjectDN()
					+ ", carimbo de " + resultado.getDataCarimboDeTempo());
			return new RespostaHttpSalvarPdf();
		} else if (requisicao instanceof RequisicaoHttpFinalizaAssinatura) {
			String linha = new Date() + " assinatura finalizada, cookie " + troca.getRequestHeaders().getFirst("Cookie") + "\n";
			Files.writeString(pasta.resolve("finalizacoes.txt"), linha, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
			return new Resposta();
		} else if (requisicao instanceof RequisicaoHttpReportarErro) {
			RequisicaoHttpReportarErro erro = (RequisicaoHttpReportarErro) requisicao;
			registra("erros", "<p>Certificado: " + erro.getAlias() + "</p>" + erro.getRelatorio() + "<hr/>" + erro.getLog());
			return new Resposta();
		} else if (requisicao instanceof RequisicaoHttpEnviarEmail) {
			RequisicaoHttpEnviarEmail email = (RequisicaoHttpEnviarEmail) requisicao;
			registra("emails", "<p>Para: " + String.join(", ", email.getDestinatarios()) + "</p>" + email.getMensagem());
			return new Resposta();
		}
		throw new IllegalArgumentException("Requisição desconhecida: " + requisicao.getClass().getName());
	}

	private RespostaHttpRecuperaPdf recuperaPdf(String documento) throws IOException {
		RespostaHttpRecuperaPdf resposta = new RespostaHttpRecuperaPdf();
		File arquivo = pasta.resolve("pdfs").resolve(documento + ".pdf").toFile();
		if (!arquivo.isFile()) {
			resposta.setErroNaResposta(new RespostaException("Documento [" + documento + "] não encontrado."));
			return resposta;
		}
		resposta.setBytesPDF(Files.readAllBytes(arquivo.toPath()));
		resposta.setNome(arquivo.getName());
		resposta.setRodape("Documento " + documento + " assinado digitalmente conforme MP n° 2.200-2/2001 (ICP-Brasil). "
				+ "Servidor de teste do Assinador Digital.");
		return resposta;
	}

	private RespostaHttpRecuperarListaRevogacao recuperaLcr(RequisicaoHttpRecuperarListaRevogacao requisicao) throws IOException {
		RespostaHttpRecuperarListaRevogacao resposta = new RespostaHttpRecuperarListaRevogacao();
		for (String endereco : requisicao.getServers()) {
			String caminho = URI.create(endereco).getPath();
			Path lcr = pasta.resolve("lcr").resolve(caminho.substring(caminho.lastIndexOf('/') + 1));
			if (Files.isRegularFile(lcr)) {
				resposta.setListaCertificadosRevogados(Files.readAllBytes(lcr));
				return resposta;
			}
		}
		resposta.setErroNaResposta(new RespostaException("Nenhuma LCR encontrada em " + requisicao.getServers()));
		return resposta;
	}

	/**
	 * Carimbo do tempo: um token RFC 3161 sobre o resumo SHA-1 do PDF assinado, anexado ao PDF numa
	 * atualização incremental (a assinatura continua válida).
	 */
	private Carimbo carimba(byte[] pdfAssinado) throws Exception {
		char[] senha = System.getProperty("assinadorweb.tsa.senha", "1234").toCharArray();
		KeyStore tsa = KeyStore.getInstance("PKCS12");
		try (InputStream entrada = new FileInputStream(pasta.resolve("tsa.p12").toFile())) {
			tsa.load(entrada, senha);
		}
		String alias = tsa.aliases().nextElement();
		X509Certificate certificado = (X509Certificate) tsa.getCertificate(alias);
		TimeStampTokenGenerator gerador = new TimeStampTokenGenerator((PrivateKey) tsa.getKey(alias, senha),
				certificado, TSPAlgorithms.SHA1, "2.16.76.1.6.1");
		gerador.setCertificatesAndCRLs(CertStore.getInstance("Collection",
				new CollectionCertStoreParameters(Collections.singletonList(certificado)), "BC"));
		TimeStampRequestGenerator pedido = new TimeStampRequestGenerator();
		pedido.setCertReq(true);
		byte[] resumo = MessageDigest.getInstance("SHA-1").digest(pdfAssinado);
		BigInteger numero = BigInteger.valueOf(sequencia.incrementAndGet());
		byte[] token = gerador.generate(pedido.generate(TSPAlgorithms.SHA1, resumo, numero), numero, new Date(), "BC").getEncoded();

		PdfReader leitor = new PdfReader(pdfAssinado);
		ByteArrayOutputStream carimbado = new ByteArrayOutputStream();
		PdfStamper stamper = new PdfStamper(leitor, carimbado, '\0', true);
		stamper.addFileAttachment("Carimbo do tempo", token, null, "carimbo.tst");
		stamper.close();

		SimpleDateFormat formato = new SimpleDateFormat(FORMATO_DATA_CARIMBO);
		formato.setTimeZone(TimeZone.getTimeZone("GMT-03:00"));
		return new Carimbo(Base64.getEncoder().encodeToString(carimbado.toByteArray()),
				formato.format(CarimbadorUtil.recuperarDataCarimboTempo(token)));
	}

	private void registra(String subpasta, String html) throws IOException {
		Path arquivo = Files.createDirectories(pasta.resolve(subpasta)).resolve(subpasta + "-" + sequencia.incrementAndGet() + ".html");
		Files.writeString(arquivo, "<html><body>" + html + "</body></html>", StandardCharsets.UTF_8);
		System.out.println("Registrado " + arquivo);
	}
}
