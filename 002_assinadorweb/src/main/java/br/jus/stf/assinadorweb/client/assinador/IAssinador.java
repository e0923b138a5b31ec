package br.jus.stf.assinadorweb.client.assinador;

import br.jus.stf.assinadorweb.api.negocio.ResultadoAssinatura;

/**
 * Interface de contrato para clientes do STF. Implementações desta, irão proporcionar a realização de 
 * assinaturas dos mais variados tipos, desde que seja mantida a compatibilidade com a infraestrutura de PKI do 
 * STF, e demais convenções de assinaturas do STF.
 */
public interface IAssinador {

	/**
	 * Inicia o processo de assinatura de um PDF.
	 * 
	 * @param pdf: array de bytes representando o PDF a ser assinado
	 * @param rodape: rodapé a ser inserido no PDF
	 * @return Arquivo assinado
	 * @throws Exception 
	 */
	public ResultadoAssinatura assinarPDF(byte[] pdf, String rodape) throws Exception;

	/**
	 * Retorna o alias utilizado por esta implementacao de Assinatura.
	 * 
	 * @return o alias
	 */
	public String getAlias();
}
