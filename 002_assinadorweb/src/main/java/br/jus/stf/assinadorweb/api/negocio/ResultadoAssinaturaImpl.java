/*
 * A serializable bean that holds the result of a signing. Its two filling constructors run the
 * signed PDF, the signature and the stamped PDF through AssinadorIOUtils.cloneByteArray, and they
 * take the stamp Date from a Carimbo; the four-argument constructor also stores the subject DN.
 * The no-argument constructor leaves every field null, to be filled through setters. The getters
 * return the stored references directly.
 */
package br.jus.stf.assinadorweb.api.negocio;

import br.jus.stf.assinadorweb.api.carimbo.Carimbo;
import br.jus.stf.assinadorweb.api.exception.CarimbadorException;
import br.jus.stf.assinadorweb.api.util.AssinadorIOUtils;

import java.io.Serializable;
import java.util.Date;

public class ResultadoAssinaturaImpl implements Serializable, ResultadoAssinatura {
	
	private static final long serialVersionUID = 2939833337285920043L;
	
	private byte[] pdfAssinado;
	private byte[] assinatura;
	private byte[] pdfCarimbado;
	private Date dataCarimboDeTempo;
	private String subjectDN;

	/**
	 * carimbo must be non-null. Its getPdfCarimbado decodes Base64 on the spot. Its
	 * getDataHoraCarimbo can return null when the time text does not parse, and that null is
	 * stored as is. subjectDN stays null here.
	 */
	public ResultadoAssinaturaImpl(byte[] pdfAssinado, byte[] assinatura, Carimbo carimbo) throws CarimbadorException {
		super();

		this.assinatura = AssinadorIOUtils.cloneByteArray(assinatura);
		this.pdfCarimbado = AssinadorIOUtils.cloneByteArray(carimbo.getPdfCarimbado());
		this.pdfAssinado = AssinadorIOUtils.cloneByteArray(pdfAssinado);
		this.dataCarimboDeTempo = carimbo.getDataHoraCarimbo();
	}
	
	/**
	 * Does the same work as the three-argument constructor and also keeps the given subject DN.
	 */
	public ResultadoAssinaturaImpl(byte[] pdfAssinado, byte[] assinatura, Carimbo carimbo, String subjectDN) throws CarimbadorException {
		super();

		this.assinatura = AssinadorIOUtils.cloneByteArray(assinatura);
		this.pdfCarimbado = AssinadorIOUtils.cloneByteArray(carimbo.getPdfCarimbado());
		this.pdfAssinado = AssinadorIOUtils.cloneByteArray(pdfAssinado);
		this.dataCarimboDeTempo = carimbo.getDataHoraCarimbo();
		this.subjectDN = subjectDN;
	}

	public ResultadoAssinaturaImpl() {
		super();
	}

	/**
	 * @return the pdfAssinado
	 */
	public byte[] getPdfAssinado() {
		// Returns the stored array itself, so a caller that changes it also changes this result.
		return pdfAssinado;
	}

	/**
	 * @param pdfAssinado the pdfAssinado to set
	 */
	public void setPdfAssinado(byte[] pdfAssinado) {
		this.pdfAssinado = AssinadorIOUtils.cloneByteArray(pdfAssinado);
	}

	/**
	 * @return the assinatura
	 */
	public byte[] getAssinatura() {
		return assinatura;
	}

	/**
	 * @param assinatura the assinatura to set
	 */
	public void setAssinatura(byte[] assinatura) {
		this.assinatura = AssinadorIOUtils.cloneByteArray(assinatura);
	}

	/**
	 * @return the pdfCarimbado
	 */
	public byte[] getPdfCarimbado() {
		return pdfCarimbado;
	}

	/**
	 * @param pdfCarimbado the pdfCarimbado to set
	 */
	public void setPdfCarimbado(byte[] pdfCarimbado) {
		// Unlike setPdfAssinado and setAssinatura, this stores the given array without passing it
		// through cloneByteArray.
		this.pdfCarimbado = pdfCarimbado;
	}

	/**
	 * @return the dataCarimboDeTempo
	 */
	public Date getDataCarimboDeTempo() {
		return dataCarimboDeTempo;
	}

	/**
	 * @param dataCarimboDeTempo the dataCarimboDeTempo to set
	 */
	public void setDataCarimboDeTempo(Date dataCarimboDeTempo) {
		this.dataCarimboDeTempo = dataCarimboDeTempo;
	}

	/**
	 * @return the subjectDN
	 */
	public String getSubjectDN() {
		return subjectDN;
	}

	/**
	 * @param setSubjectDN the subjectDN to set
	 */
	public void setSubjectDN(String setSubjectDN) {
		this.subjectDN = setSubjectDN;
	}	
}
