/*
 * Domain event reporting that a document was registered, published under the key
 * "documento.registrado". Its fields are set only through the full constructor and read through
 * getters, since there are no setters. sameEventAs compares documentoId alone, so two events with
 * the same id count as the same event even when their other data differ.
 */
package br.jus.stf.core.shared.eventos;

import br.jus.stf.core.framework.domaindrivendesign.DomainEvent;

import java.util.Date;

import org.apache.commons.lang3.builder.EqualsBuilder;

public class DocumentoRegistrado implements DomainEvent<DocumentoRegistrado> {
	
	private static final long serialVersionUID = 1L;

	/**
	 * The key that eventKey returns for every instance.
	 */
	public static final String EVENT_KEY = "documento.registrado";
	
	private Long documentoId;
	private Integer volumes;
	private Integer apensos;
	private String observacao;
	private Date dataRecebimento;
	private String loginRecebedor;
	private String tipoRecebimento;
	private String numeroCorreios;
	private String setorOrigem;
	private String tipoDocumento;
	private String sigilo;
	private String numeroUnicoProcesso;
	private String numeroProcessoOrigem;
	private String numeroProcesso;
	
	/**
	 * Package-private and empty, so it leaves every field null.
	 */
	DocumentoRegistrado() {
		
	}
	
	public DocumentoRegistrado(Long documentoId, Integer volumes,
			Integer apensos, String observacao, Date dataRecebimento,
			String loginRecebedor, String tipoRecebimento,
			String numeroCorreios, String setorOrigem, String tipoDocumento,
			String sigilo, String numeroUnicoProcesso,
			String numeroProcessoOrigem, String numeroProcesso) {
		super();
		// Values are stored unchecked, so nulls are accepted; the Date reference is kept as given,
		// so later changes to the caller's Date show through getDataRecebimento.
		this.documentoId = documentoId;
		this.volumes = volumes;
		this.apensos = apensos;
		this.observacao = observacao;
		this.dataRecebimento = dataRecebimento;
		this.loginRecebedor = loginRecebedor;
		this.tipoRecebimento = tipoRecebimento;
		this.numeroCorreios = numeroCorreios;
		this.setorOrigem = setorOrigem;
		this.tipoDocumento = tipoDocumento;
		this.sigilo = sigilo;
		this.numeroUnicoProcesso = numeroUnicoProcesso;
		this.numeroProcessoOrigem = numeroProcessoOrigem;
		this.numeroProcesso = numeroProcesso;
	}

	public Long getDocumentoId() {
		return documentoId;
	}
	
	public Integer getVolumes() {
		return volumes;
	}
	
	public Integer getApensos() {
		return apensos;
	}
	
	public String getObservacao() {
		return observacao;
	}
	
	public Date getDataRecebimento() {
		return dataRecebimento;
	}
	
	public String getLoginRecebedor() {
		return loginRecebedor;
	}
	
	public String getTipoRecebimento() {
		return tipoRecebimento;
	}
	
	public String getNumeroCorreios() {
		return numeroCorreios;
	}
	
	public String getSetorOrigem() {
		return setorOrigem;
	}
	
	public String getTipoDocumento() {
		return tipoDocumento;
	}
	
	public String getSigilo() {
		return sigilo;
	}
	
	public String getNumeroUnicoProcesso() {
		return numeroUnicoProcesso;
	}
	
	public String getNumeroProcessoOrigem() {
		return numeroProcessoOrigem;
	}
	
	public String getNumeroProcesso() {
		return numeroProcesso;
	}
	
	@Override
	public boolean sameEventAs(DocumentoRegistrado other) {
		// The Long ids are compared with equals: ids 5 and 5 match whatever the volumes, and two
		// null ids also match.
		return new EqualsBuilder()
				.append(getDocumentoId(), other.getDocumentoId())
				.isEquals();
	}

	@Override
	public String eventKey() {
		return EVENT_KEY;
	}

}
