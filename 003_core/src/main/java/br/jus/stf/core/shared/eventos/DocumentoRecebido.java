/*
 * Records a newly received document as a domain event under the fixed key in EVENT_KEY, holding
 * the same receipt, mail, fax, sector and process fields as the change event. All fields are set
 * together by the public constructor and read through getters, and no setter exists. The creator
 * is taken from the receiving login, and identity for sameEventAs rests on the document id alone.
 */
package br.jus.stf.core.shared.eventos;

import br.jus.stf.core.framework.domaindrivendesign.DomainEvent;

import java.time.LocalDateTime;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;

/***
 * Evento que ocorre quando um documento (institucional ou de recebimento)
 * eh inserido/criado
 * 
 */
public class DocumentoRecebido implements DomainEvent<DocumentoRecebido> {

	private static final long serialVersionUID = 1L;

	/**
	 * Every instance reports this key from eventKey, whatever document it describes.
	 */
	public static final String EVENT_KEY = "documento.recebido";

	/**
	 * May be null, since the constructor does not check it; a null id makes sameEventAs treat all
	 * such events as equal to each other.
	 */
	private Long documentoId;

	private String origem;

	private Integer volumes;

	private Integer paginas;

	private Integer apensos;

	private String observacao;

	private LocalDateTime dataRecebimento;

	private String loginRecebedor;

	private String tipoRecebimento;

	private String numeroCorreios;

	private String codigoMaloteDigital;

	private LocalDateTime dataRecebimentoFax;

	private List<String> numerosFax;

	private List<String> caracteristicasFax;

	private String setorOrigem;

	private String setorDestino;

	private String tipoDocumento;

	private String sigilo;

	private String numeroUnicoProcesso;

	private String numeroProcessoOrigem;

	private String numeroDocumento;

	private Integer anoDocumento;

	private String lotacaoRecebedor;

	/**
	 * Creates an event with all fields null; only code in this package or reflective instantiation
	 * can reach it.
	 */
	DocumentoRecebido() {
	}

	/**
	 * Copies the arguments into fields without validation; numerosFax and caracteristicasFax keep
	 * the caller's list references rather than copies.
	 */
	public DocumentoRecebido(Long documentoId,String origem, Integer volumes, Integer paginas, Integer apensos,
			String observacao, LocalDateTime dataRecebimento, String loginRecebedor, String tipoRecebimento,
			String numeroCorreios, String codigoMaloteDigital, LocalDateTime dataRecebimentoFax, List<String> numerosFax,List<String> caracteristicasFax,
			String setorOrigem, String setorDestino, String tipoDocumento, String sigilo, String numeroUnicoProcesso,
			String numeroProcessoOrigem, String numeroDocumento, Integer anoDocumento, String lotacaoRecebedor) {
		this.documentoId = documentoId;

		this.origem = origem;
		this.volumes = volumes;
		this.paginas = paginas;
		this.apensos = apensos;
		this.observacao = observacao;
		this.dataRecebimento = dataRecebimento;
		this.loginRecebedor = loginRecebedor;
		this.tipoRecebimento = tipoRecebimento;

		this.numeroCorreios = numeroCorreios;
		this.codigoMaloteDigital = codigoMaloteDigital;
		this.dataRecebimentoFax = dataRecebimentoFax;
		this.numerosFax = numerosFax;
		this.caracteristicasFax =  caracteristicasFax;

		this.setorOrigem = setorOrigem;
		this.setorDestino = setorDestino;
		this.tipoDocumento = tipoDocumento;
		this.sigilo = sigilo;
		this.numeroUnicoProcesso = numeroUnicoProcesso;
		this.numeroProcessoOrigem = numeroProcessoOrigem;
		this.numeroDocumento = numeroDocumento;
		this.anoDocumento = anoDocumento;
		this.lotacaoRecebedor = lotacaoRecebedor;
	}

	public Long getDocumentoId() {
		return documentoId;
	}

	public String getOrigem() {
		return origem;
	}

	public Integer getVolumes() {
		return volumes;
	}

	public Integer getPaginas() {
		return paginas;
	}

	public Integer getApensos() {
		return apensos;
	}

	public String getObservacao() {
		return observacao;
	}

	public LocalDateTime getDataRecebimento() {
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

	public String getSetorDestino() {
		return setorDestino;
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

	public String getNumeroDocumento() {
		return numeroDocumento;
	}

	public Integer getAnoDocumento() {
		return anoDocumento;
	}

	public String getCodigoMaloteDigital() {
		return codigoMaloteDigital;
	}

	public LocalDateTime getDataRecebimentoFax() {
		return dataRecebimentoFax;
	}

	/**
	 * Hands out the stored list itself, so edits by the caller change this event.
	 */
	public List<String> getNumerosFax() {
		return numerosFax;
	}

	public List<String> getCaracteristicasFax() {
		return caracteristicasFax;
	}

	public String getLotacaoRecebedor() {
		return lotacaoRecebedor;
	}

	@Override
	public boolean sameEventAs(DocumentoRecebido other) {
		// Example: events for document 7 with different observations compare equal, while
		// documents 7 and 8 do not; passing null as other fails with NullPointerException when its
		// id is read.
		return new EqualsBuilder().append(getDocumentoId(), other.getDocumentoId()).isEquals();
	}

	@Override
	public String eventKey() {
		return EVENT_KEY;
	}

	@Override
	public String getCreatedBy() {
		// Reuses loginRecebedor, so the event's creator is whoever was recorded as receiving the
		// document.
		return loginRecebedor;
	}

}
