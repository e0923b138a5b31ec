package br.jus.stf.assinadorweb.client.assinador;

import br.jus.stf.assinadorweb.api.exception.AssinadorException;

/** 
 * Interface que representa a assinatura de um documento e a extração da assinatura 
 */
public interface DocumentSigner {
	
	/**
	 * Insere uma assinatura em um array de bytes enviado por parâmetro
	 * 
	 * @param pdf
	 * @param rodape
	 * @param assinaturaInfo
	 * @return o documento assinado
	 * @throws Exception
	 */
	public byte[] inserirAssinatura(byte[] pdf, String rodape, AssinaturaInfo assinaturaInfo) throws Exception;
	
	/**
	 * Extrai uma assinatura de um array de bytes
	 * 
	 * @param documentoAssinado
	 * @return a assinatura extraída
	 */
	public byte[] extrairAssinatura(byte[] documentoAssinado) throws AssinadorException;
	
}
