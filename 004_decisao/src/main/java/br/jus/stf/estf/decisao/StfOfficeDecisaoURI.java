package br.jus.stf.estf.decisao;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Monta e lê os URIs de requisição do plugin de decisão, no formato
 * {@code <plugin>:acao:/<acao>?nome=<nome>&seqTexto=<seqTexto>}. A aplicação web acrescenta o
 * prefixo "stfoffice:"; o cliente retira os dois primeiros esquemas e despacha o caminho
 * ("/<acao>").
 */
public class StfOfficeDecisaoURI {

	private static final String ESQUEMA_ACAO = "acao";
	private static final String PARAMETRO_NOME = "nome";
	private static final String PARAMETRO_SEQ_TEXTO = "seqTexto";

	private StfOfficeDecisaoURI() {
	}

	/**
	 * Monta o URI de uma ação do plugin sobre o documento.
	 * 
	 * @param plugin O nome do plugin.
	 * @param acao A ação (ver {@link DecisaoActions}).
	 * @param id O identificador do documento.
	 * @return O URI, sem o prefixo "stfoffice:".
	 * @throws URISyntaxException Caso o resultado não seja um URI válido.
	 */
	public static String criarURI(String plugin, String acao, DocDecisaoId id) throws URISyntaxException {
		String uri = plugin + ":" + ESQUEMA_ACAO + ":/" + acao + "?" + PARAMETRO_NOME + "=" + codificar(id.getNome())
				+ "&" + PARAMETRO_SEQ_TEXTO + "=" + id.getSeqTexto();
		return new URI(uri).toString();
	}

	/**
	 * Lê o identificador do documento de um URI de requisição (com ou sem o prefixo "stfoffice:").
	 * 
	 * @param uriRequisicao O URI da requisição.
	 * @return O identificador do documento a abrir.
	 * @throws URISyntaxException Caso o URI não seja válido ou não traga o documento.
	 */
	public static DocAbrirDecisaoId lerDocAbrirDecisaoId(String uriRequisicao) throws URISyntaxException {
		URI uri = new URI(uriRequisicao);
		// Mesmos níveis do cliente: cada esquema opaco é retirado até chegar ao URI da ação.
		while (uri.isOpaque()) {
			uri = new URI(uri.getRawSchemeSpecificPart());
		}
		DocAbrirDecisaoId id = new DocAbrirDecisaoId();
		if (uri.getRawQuery() != null) {
			for (String parametro : uri.getRawQuery().split("&")) {
				String[] chaveValor = parametro.split("=", 2);
				String valor = chaveValor.length > 1 ? decodificar(chaveValor[1]) : "";
				if (PARAMETRO_NOME.equals(chaveValor[0])) {
					id.setNome(valor);
				} else if (PARAMETRO_SEQ_TEXTO.equals(chaveValor[0])) {
					try {
						id.setSeqTexto(Long.valueOf(valor));
					} catch (NumberFormatException e) {
						throw new URISyntaxException(uriRequisicao, "seqTexto inválido");
					}
				}
			}
		}
		if (id.getSeqTexto() == null) {
			throw new URISyntaxException(uriRequisicao, "O URI não identifica o documento (seqTexto)");
		}
		return id;
	}

	private static String codificar(String valor) {
		return valor == null ? "" : URLEncoder.encode(valor, StandardCharsets.UTF_8);
	}

	private static String decodificar(String valor) {
		return URLDecoder.decode(valor, StandardCharsets.UTF_8);
	}

}
