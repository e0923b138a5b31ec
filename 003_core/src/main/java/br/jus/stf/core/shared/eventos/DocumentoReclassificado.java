/*
 * Signals that a document's type changed from one value to another, linking the document under
 * analysis to its receiving document. Unlike the fields filled by the constructor, the creator is
 * set afterwards through setCreatedBy.
 */
package br.jus.stf.core.shared.eventos;

import br.jus.stf.core.framework.domaindrivendesign.DomainEvent;

import org.apache.commons.lang3.builder.EqualsBuilder;

/***
 * Classe responsável por informar que um documento foi reclassificado.
 */
public class DocumentoReclassificado implements DomainEvent<DocumentoReclassificado>  {

	public static final String EVENT_KEY = "documento.reclassificado";
	
	private static final long serialVersionUID = 1L;
	
	private Long idDocumentoParaAnalise;
	private Long idDocumentoRecebimento;
	private String tipoDocumentoAnterior;
	private String tipoDocumentoAtual;
	/**
	 * The only field that can change after construction.
	 */
	private String createdBy;
	
	DocumentoReclassificado()
	{
	}
	
	/**
	 * Does not set createdBy, so getCreatedBy returns null until setCreatedBy is called.
	 */
	public DocumentoReclassificado(Long idDocumentoParaAnalise, Long idDocumentoRecebimento, String tipoDocumentoAnterior, String tipoDocumentoAtual)
	{
		this.idDocumentoParaAnalise = idDocumentoParaAnalise;
		this.idDocumentoRecebimento = idDocumentoRecebimento;
		this.tipoDocumentoAnterior = tipoDocumentoAnterior;
		this.tipoDocumentoAtual = tipoDocumentoAtual;
	}
	
	
	public Long getIdDocumentoParaAnalise() {
		return idDocumentoParaAnalise;
	}

	public Long getIdDocumentoRecebimento() {
		return idDocumentoRecebimento;
	}

	public String getTipoDocumentoAnterior() {
		return tipoDocumentoAnterior;
	}

	public String getTipoDocumentoAtual() {
		return tipoDocumentoAtual;
	}

	@Override
	public boolean sameEventAs(DocumentoReclassificado other) {
		// Only idDocumentoParaAnalise is compared, so two reclassifications of the same document
		// to different types are the same event; a null other throws NullPointerException.
		return new EqualsBuilder().append(getIdDocumentoParaAnalise(), other.getIdDocumentoParaAnalise()).isEquals();
	}

	@Override
	public String eventKey() {
		return EVENT_KEY;
	}

	@Override
	public void setCreatedBy(String user) {
		this.createdBy = user;
		
	}

	@Override
	public String getCreatedBy() {
		return this.createdBy;
	}
	
	

}
