package br.jus.stf.estf.decisao.handlers;

import com.sun.star.beans.PropertyState;
import com.sun.star.beans.UnknownPropertyException;
import com.sun.star.beans.XPropertySet;
import com.sun.star.beans.XPropertyState;
import com.sun.star.comp.beans.NoConnectionException;
import com.sun.star.comp.beans.OOoBean;
import com.sun.star.container.NoSuchElementException;
import com.sun.star.container.XEnumeration;
import com.sun.star.container.XEnumerationAccess;
import com.sun.star.lang.WrappedTargetException;
import com.sun.star.lang.XServiceInfo;
import com.sun.star.style.ParagraphAdjust;
import com.sun.star.text.XTextDocument;
import com.sun.star.uno.UnoRuntime;

/**
 * Operações sobre o documento aberto no editor de decisões.
 */
public class DocumentoUtil {

	/**
	 * Formatação de caracteres que fica a cargo dos estilos (negrito, itálico, sublinhado e realce
	 * são do usuário e ficam como estão).
	 */
	private static final String[] PROPRIEDADES_CARACTERE = { "CharFontName", "CharHeight", "CharColor" };

	/**
	 * Formatação de parágrafo que fica a cargo dos estilos.
	 */
	private static final String[] PROPRIEDADES_PARAGRAFO = { "ParaLeftMargin", "ParaRightMargin",
			"ParaFirstLineIndent", "ParaTopMargin", "ParaBottomMargin", "ParaLineSpacing" };

	private static final String PROPRIEDADE_ALINHAMENTO = "ParaAdjust";

	private DocumentoUtil() {
	}

	/**
	 * Padroniza a formatação do texto do documento: tira a formatação direta de fonte, tamanho,
	 * cor, recuos, espaçamentos e alinhamentos fora do padrão, de modo que os parágrafos sigam os
	 * seus estilos.
	 * 
	 * @param bean O bean com o documento aberto.
	 * @throws ValidacaoEstiloException Caso o documento não possa ser lido ou alterado.
	 */
	public static void padronizarFormatacao(OOoBean bean) throws ValidacaoEstiloException {
		try {
			XTextDocument documento = UnoRuntime.queryInterface(XTextDocument.class, bean.getDocument());
			XEnumeration paragrafos = UnoRuntime.queryInterface(XEnumerationAccess.class, documento.getText())
					.createEnumeration();
			while (paragrafos.hasMoreElements()) {
				Object paragrafo = paragrafos.nextElement();
				// Tabelas ficam como estão.
				if (UnoRuntime.queryInterface(XServiceInfo.class, paragrafo).supportsService("com.sun.star.text.Paragraph")) {
					padronizarParagrafo(paragrafo);
				}
			}
		} catch (NoConnectionException e) {
			throw new ValidacaoEstiloException(e);
		} catch (NoSuchElementException e) {
			throw new ValidacaoEstiloException(e);
		} catch (WrappedTargetException e) {
			throw new ValidacaoEstiloException(e);
		}
	}

	private static void padronizarParagrafo(Object paragrafo) throws ValidacaoEstiloException,
			NoSuchElementException, WrappedTargetException {
		XPropertyState estados = UnoRuntime.queryInterface(XPropertyState.class, paragrafo);
		padronizar(estados, PROPRIEDADES_PARAGRAFO);
		padronizar(estados, PROPRIEDADES_CARACTERE);
		// Os quatro alinhamentos do padrão (AlinhamentoParagrafo) ficam; os demais voltam ao do estilo.
		if (getAlinhamento(paragrafo) == null) {
			padronizar(estados, PROPRIEDADE_ALINHAMENTO);
		}
		XEnumeration trechos = UnoRuntime.queryInterface(XEnumerationAccess.class, paragrafo).createEnumeration();
		while (trechos.hasMoreElements()) {
			Object trecho = trechos.nextElement();
			if ("Text".equals(getPropriedade(trecho, "TextPortionType"))) {
				padronizar(UnoRuntime.queryInterface(XPropertyState.class, trecho), PROPRIEDADES_CARACTERE);
			}
		}
	}

	private static void padronizar(XPropertyState estados, String... propriedades) throws ValidacaoEstiloException {
		for (String propriedade : propriedades) {
			BeanPropertyUtil.verificaPropriedadeComValorDefault(propriedade, estados,
					PropertyState.DEFAULT_VALUE.getValue(), true);
		}
	}

	/**
	 * O alinhamento do parágrafo, com a chave que o OpenOffice.org grava no documento
	 * (fo:text-align), ou null se não for um dos alinhamentos do padrão.
	 */
	private static AlinhamentoParagrafo getAlinhamento(Object paragrafo) throws ValidacaoEstiloException {
		Object valor = getPropriedade(paragrafo, PROPRIEDADE_ALINHAMENTO);
		int ajuste = valor instanceof ParagraphAdjust ? ((ParagraphAdjust) valor).getValue() : ((Number) valor).intValue();
		String chave = null;
		if (ajuste == ParagraphAdjust.LEFT_value) {
			chave = "start";
		} else if (ajuste == ParagraphAdjust.RIGHT_value) {
			chave = "end";
		} else if (ajuste == ParagraphAdjust.BLOCK_value) {
			chave = "justify";
		} else if (ajuste == ParagraphAdjust.CENTER_value) {
			chave = "center";
		}
		return AlinhamentoParagrafo.getAlinhamento(chave);
	}

	private static Object getPropriedade(Object objeto, String propriedade) throws ValidacaoEstiloException {
		try {
			return UnoRuntime.queryInterface(XPropertySet.class, objeto).getPropertyValue(propriedade);
		} catch (UnknownPropertyException e) {
			throw new ValidacaoEstiloException(e);
		} catch (WrappedTargetException e) {
			throw new ValidacaoEstiloException(e);
		}
	}

}
