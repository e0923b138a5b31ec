/*
 * Builds an HTML report of a signing run by filling a classpath template with String.format. The
 * constructor stores the three result lists, the total count and two flags, and reads the template
 * right away, so a failure to read it surfaces as an IOException when the builder is created.
 * getRelatorio turns each list into a run of <li> items, or a fallback sentence if the list is
 * empty. It then passes nine values in a fixed order: notes, total, signed list, signed count,
 * failed list, failed count, cancelled list, cancelled count and timestamp.
 */
package br.jus.stf.assinadorweb.client.report;

import br.jus.stf.assinadorweb.api.util.AssinadorIOUtils;
import br.jus.stf.assinadorweb.client.negocio.AssinaturaResult;
import br.jus.stf.assinadorweb.client.negocio.StatusAssinatura;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Classe que encapsula a criação do relatório de assinaturas do Assinador.
 *
 */
public class AssinadorReportBuilder {
	
	private static final String REPORT_TEMPLATE_HTML = "reportTemplate.html";
	private final String template;
	private final List<AssinaturaResult> documentosAssinadosComSucesso;
	private final List<AssinaturaResult> documentosComFalhaNaAssinatura;
	private final List<AssinaturaResult> documentosNaoProcessadosPorCancelamento;
	private final int quantidadeTotalDeDocumentos;
	private final boolean inicializadoComSucesso;
	private final boolean execucaoDeTeste;
	
	public AssinadorReportBuilder(int quantidadeTotalDeDocumentos, 
			List<AssinaturaResult> documentosAssinadosComSucesso, 
			List<AssinaturaResult> documentosComFalhaNaAssinatura, 
			List<AssinaturaResult> documentosNaoProcessadosPorCancelamento,
			boolean inicializadoComSucesso,
			boolean execucaoDeTeste) throws IOException {
		super();
		this.quantidadeTotalDeDocumentos = quantidadeTotalDeDocumentos;
		this.documentosAssinadosComSucesso = documentosAssinadosComSucesso;
		this.documentosComFalhaNaAssinatura = documentosComFalhaNaAssinatura;
		this.documentosNaoProcessadosPorCancelamento = documentosNaoProcessadosPorCancelamento;
		this.inicializadoComSucesso = inicializadoComSucesso;
		this.execucaoDeTeste = execucaoDeTeste;
		// The template is read once, through the thread's context class loader, and reused by
		// every later getRelatorio call.
		InputStream arquivoTemplate = Thread.currentThread().getContextClassLoader().getResourceAsStream(REPORT_TEMPLATE_HTML);
		this.template = AssinadorIOUtils.toString(arquivoTemplate);
	}
	
	/**
	 * Retorna o relatório de assinaturas a partir dos documentos processados.
	 * @return relatório em HTML do processamento de documentos.
	 */
	public String getRelatorio() {
		String listaDeDocumentosAssinados = montaListaDeDocumentosAssinados();
		String listaDeDocumentosComFalha = montaListaDeDocumentosComFalha();
		String listaDeDocumentosCancelados = montaListaDeDocumentosCancelados();
		// The template's format specifiers must follow this argument order, and any literal
		// percent sign in the template must be written as %% or format will reject it.
		return String.format(template, 
				getObservacoesIniciais(), 
				quantidadeTotalDeDocumentos,
				listaDeDocumentosAssinados,
				documentosAssinadosComSucesso.size(),
				listaDeDocumentosComFalha,
				documentosComFalhaNaAssinatura.size(),
				listaDeDocumentosCancelados,
				documentosNaoProcessadosPorCancelamento.size(),
				getDataHoraFormatada());
	}
	
	/**
	 * Each flag can add its own <li> item, so the result holds zero, one or two items; with
	 * neither flag set it is the empty string.
	 */
	private String getObservacoesIniciais() {
		StringBuilder observacoes = new StringBuilder();
		if (this.execucaoDeTeste) {
			observacoes.append(criaHtmlListItem("EXECUÇÃO DE TESTES! Nenhum documento foi gravado durante a operação, e todos os resultados são simulações!"));
		}
		if (!inicializadoComSucesso) {
			observacoes.append(criaHtmlListItem("O serviço não foi inicializado normalmente, e nenhum documento foi processado. Consulte o log para mais detalhes!"));
		}
		return observacoes.toString();
	}

	private String getDataHoraFormatada() {
		// A new formatter is made on each call, so the timestamp is the local time at which the
		// report is rendered, as day/month/year followed by 24-hour time.
		return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date());
	}

	private String montaListaDeDocumentosAssinados() {
		return montaListaDeDocumentos(documentosAssinadosComSucesso);
	}
	
	private String montaListaDeDocumentosCancelados() {
		return montaListaDeDocumentos(documentosNaoProcessadosPorCancelamento);
	}
	
	private String montaListaDeDocumentosComFalha() {
		return montaListaDeDocumentos(documentosComFalhaNaAssinatura);
	}
	
	/**
	 * An empty list yields plain text with no <li> tag, so the template slot receives either list
	 * items or that sentence.
	 */
	private String montaListaDeDocumentos(List<AssinaturaResult> lista) {
		StringBuilder builder = new StringBuilder();
		if (lista.size() > 0) {
			for (AssinaturaResult resultado: lista) {
				builder.append(formataItemParaLista(resultado));
			}	
		} else {
			builder.append("Não existem documentos nessa situação.");
		}
		return builder.toString();
	}

	private String formataItemParaLista(AssinaturaResult resultado) {
		return criaHtmlListItem(montaInformacoesDaLista(resultado));
	}

	private String criaHtmlListItem(String informacoesDaLista) {
		String formato = "<li>{0}</li>";
		// The text is inserted as is, with no HTML escaping, so any markup in a description or
		// error message reaches the report unchanged.
		return MessageFormat.format(formato, informacoesDaLista);
	}

	private String montaInformacoesDaLista(AssinaturaResult resultado) {
		String informacoes = resultado.getDescricao();
		// Only ERROR results get the error message appended in brackets, as in "doc [message]", so
		// a result with that status must carry a non-null error.
		if (resultado.getStatus().equals(StatusAssinatura.ERROR)) {
			informacoes = informacoes + MessageFormat.format(" [{0}]", resultado.getErro().getMessage());
		}	
		return informacoes;
	}
}
