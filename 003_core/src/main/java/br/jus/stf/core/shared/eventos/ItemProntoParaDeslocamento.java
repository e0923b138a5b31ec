package br.jus.stf.core.shared.eventos;

import br.jus.stf.core.framework.domaindrivendesign.DomainEvent;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.apache.commons.lang3.builder.EqualsBuilder;

/**
 * @see DomainEvent
 */
public class ItemProntoParaDeslocamento implements DomainEvent<ItemProntoParaDeslocamento> {

	private static final long serialVersionUID = 1L;

	public static final String EVENT_KEY = "item.pronto.para.deslocamento";

	/**
	 * Código do setor de origem do item a ser deslocado.
	 */
	private String codSetorOrigem;

	/**
	 * Código do setor de destino do item a ser deslocado.
	 */
	private String codSetorDestino;

	/**
	 * ID do item a ser deslocado, exemplo: call, recebimento, processo jurssdicional,
	 * repositorios etc.
	 */
	private String idItemDeslocado;

	/**
	 * Data, hora, minuto e segundo da criação do evento.
	 */
	private String dataHoraMinutoSegundoMili;
	
	/**
	 * Stays null until setCreatedBy is called, because the constructor does not set it.
	 */
	private String createdBy;

	/**
	 * Construtor padrão para uso do framework.
	 */
	ItemProntoParaDeslocamento() {
	}

	/**
	 * Construtor parametrizado.
	 * 
	 * @param idItemDeslocado
	 *            {@link String} ID do item deslocado.
	 * @param codSetorDestino
	 *            {@link String} código do setor de destino.
	 */
	public ItemProntoParaDeslocamento(String idItemDeslocado, String codSetorDestino) {

		// Validar o código do setor de destino.
		Integer codigoSetor = null;
		// The destination must parse as an Integer. Null or non-numeric text throws
		// NumberFormatException, which is rethrown unchanged.
		try {
			codigoSetor = new Integer(codSetorDestino);
		} catch (NumberFormatException e) {
			throw e;
		}

		// The stored code is normalised through the parsed number, for example "007" becomes "7"
		// and "+12" becomes "12".
		this.codSetorDestino = codigoSetor.toString();
		this.idItemDeslocado = idItemDeslocado;

		// Timestamp from the local clock at construction, with millisecond precision. It is part
		// of the identity checked by sameEventAs.
		dataHoraMinutoSegundoMili = LocalDateTime.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss.SSS"));
	}

	/**
	 * Recupera o código do setor de origem do item a ser deslocado.
	 * 
	 * @return {@link String}
	 */
	public String getCodSetorOrigem() {
		// Never set by the constructor, so it is null unless setCodSetorOrigem is called.
		return this.codSetorOrigem;
	}

	/***
	 * Configura o código do setor de origem do item a ser deslocado.
	 * 
	 * @param codSetorOrigem
	 *            {@link String} código do setor de origem.
	 */
	public void setCodSetorOrigem(String codSetorOrigem) {
		this.codSetorOrigem = codSetorOrigem;
	}

	/**
	 * Recupera o código do setor de destino do item a ser deslocado.
	 * 
	 * @return {@link String}
	 */
	public String getCodSetorDestino() {
		return this.codSetorDestino;
	}

	/**
	 * Configura o código do setor de destino do item a ser deslocado.
	 * 
	 * @param codSetorDestino
	 *            {@link String} código do setor de destino.
	 */
	public void setCodSetorDestino(String codSetorDestino) {
		// Unlike the constructor, this setter neither parses nor normalises the code, so "007"
		// stays "007".
		this.codSetorDestino = codSetorDestino;
	}

	/**
	 * Recupera o ID do item a ser deslocado (call, recebimento, processo
	 * jurssdicional etc).
	 * 
	 * @return {@link String}
	 */
	public String getIdItemDeslocado() {
		return this.idItemDeslocado;
	}

	/**
	 * Configura o ID do item a ser deslocado (call, recebimento, processo
	 * jurssdicional etc).
	 * 
	 * @param idItemDeslocado
	 *            {@link String}
	 */
	public void setIdItemDeslocado(String idItemDeslocado) {
		this.idItemDeslocado = idItemDeslocado;
	}

	/**
	 * Data, hora, minuto e segundo da criação do evento.
	 * 
	 * @return {@link String} data, hora, minuto, segundo e milissegundo da
	 *         criação do evento
	 */
	public String getDataHoraMinutoSegundoMili() {
		return this.dataHoraMinutoSegundoMili;
	}

	/**
	 * Configura a data, hora, minuto, segundo e milissegundo da criação do
	 * evento.
	 * 
	 * @param dataHoraMinutoSegundoMili
	 *            {@link String}
	 */
	public void setDataHoraMinutoSegundoMili(String dataHoraMinutoSegundoMili) {
		this.dataHoraMinutoSegundoMili = dataHoraMinutoSegundoMili;
	}

	/**
	 * @see DomainEvent#sameEventAs(DomainEvent)
	 */
	@Override
	public boolean sameEventAs(ItemProntoParaDeslocamento other) {
		// Same item, destination and creation millisecond. Origin is ignored. A code set to "007"
		// by the setter differs from "7" set by the constructor.
		return new EqualsBuilder().append(getIdItemDeslocado(), other.getIdItemDeslocado())
		.append(getCodSetorDestino(), other.getCodSetorDestino())
		.append(getDataHoraMinutoSegundoMili(),	other.getDataHoraMinutoSegundoMili()).isEquals(); 
	}

	/**
	 * @see DomainEvent#eventKey()
	 */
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
