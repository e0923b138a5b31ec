package br.jus.stf.assinadorweb.client.assinador;

import java.security.PrivateKey;
import java.security.cert.CRL;
import java.security.cert.Certificate;

/**
 * Interface de contrato para se recuperar os dados de assinatura
 * de um AbstractAssinador
 */
public interface AssinaturaInfo {
	/**
	 * Retorna a chave privada utilizada na assinatura
	 * 
	 * @return a chave privada
	 */
	public PrivateKey getPrivateKey();

	/**
	 * Retorna a lista de revogação de certificados
	 * 
	 * @return as listas de revogação
	 */
	public CRL[] getCrl();

	/**
	 * Retorna a cadeia de certificação
	 * 
	 * @return a cadeia de certificados
	 */
	public Certificate[] getCertificateChain();
}
