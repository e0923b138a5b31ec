/*
 * Tests the HTML report built from a total and three lists of results: each description becomes a
 * list item, a result's error message is appended in brackets, an empty list shows a placeholder,
 * and every list is followed by its count. The report ends with the time it was generated.
 */
package br.jus.stf.assinadorweb.client.report;

import static org.junit.jupiter.api.Assertions.assertTrue;

import br.jus.stf.assinadorweb.client.negocio.AssinaturaResult;
import br.jus.stf.assinadorweb.client.negocio.StatusAssinatura;

import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

class AssinadorReportBuilderTest {

	/**
	 * Builds a result with only a description, a status and an optional error set.
	 */
	private static AssinaturaResult resultado(String descricao, StatusAssinatura status, Exception erro) {
		AssinaturaResult resultado = new AssinaturaResult();
		resultado.setDescricao(descricao);
		resultado.setStatus(status);
		resultado.setErro(erro);
		return resultado;
	}

	@Test
	void relatorioListaCadaSituacaoComSuaQuantidade() throws Exception {
		// The total is 4 while the lists hold 3 results, so "Total de documentos: 4" shows that
		// the total comes from the first argument and not from the list sizes. With both flags
		// true, the report carries the test-run notice.
		String relatorio = new AssinadorReportBuilder(4,
				List.of(resultado("Despacho 1", StatusAssinatura.OK, null), resultado("Despacho 2", StatusAssinatura.OK, null)),
				List.of(resultado("Despacho 3", StatusAssinatura.ERROR, new Exception("sem rede"))),
				Collections.emptyList(), true, true).getRelatorio();

		assertTrue(relatorio.contains("<li>EXECUÇÃO DE TESTES!"));
		assertTrue(relatorio.contains("Total de documentos: <b>4</b>"));
		assertTrue(relatorio.contains("<ul><li>Despacho 1</li><li>Despacho 2</li></ul>\n<p>Quantidade: <b>2</b>"));
		assertTrue(relatorio.contains("<ul><li>Despacho 3 [sem rede]</li></ul>\n<p>Quantidade: <b>1</b>"));
		assertTrue(relatorio.contains("<ul>Não existem documentos nessa situação.</ul>\n<p>Quantidade: <b>0</b>"));
		// (?s) lets .* cross line breaks; the timestamp must read dd/MM/yyyy HH:mm:ss followed by
		// a period.
		assertTrue(relatorio.matches("(?s).*Relatório gerado em \\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d\\..*"));
	}

	@Test
	void inicioComFalhaAvisaQueNadaFoiProcessado() throws Exception {
		// With empty lists and both flags false, the report says the service did not start
		// normally.
		String relatorio = new AssinadorReportBuilder(1, Collections.emptyList(), Collections.emptyList(),
				Collections.emptyList(), false, false).getRelatorio();

		assertTrue(relatorio.contains("<ul><li>O serviço não foi inicializado normalmente"));
	}
}
