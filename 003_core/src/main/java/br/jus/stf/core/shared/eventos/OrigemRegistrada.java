/*
 * Keeps the origin, provenance, class and number of a receiving record's source process as a
 * serializable value whose equality and hash come from its fields via reflection.
 */
package br.jus.stf.core.shared.eventos;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/***
 * Classe para prover informaçoes da origem do recebimento.
 */
public class OrigemRegistrada implements Serializable {
	private transient int cachedHashCode = 0;

	private static final long serialVersionUID = 1L;
	
	private Long origemId;
	private Long procedenciaId;
	private String numeroProcesso;
	private String classeProcesso;
	
	OrigemRegistrada()
	{
		
	}
	
	/**
	 * The class argument comes before the number, the reverse of the field order, so callers must
	 * pass them in this order.
	 */
	public OrigemRegistrada(Long origemId, Long procedenciaId, String classeProcesso, String numeroProcesso)
	{
		this.origemId = origemId;
		this.procedenciaId = procedenciaId;
		this.classeProcesso = classeProcesso;
		this.numeroProcesso = numeroProcesso;
	}

	public Long getOrigemId() {
		return origemId;
	}

	

	public Long getProcedenciaId() {
		return procedenciaId;
	}



	public String getClasseProcesso() {
		return classeProcesso;
	}


	public String getNumeroProcesso() {
		return numeroProcesso;
	}

	/**
	 * Hash code, calculado lazily.
	 */
	@Override
	public final int hashCode() {
		// The hash is computed on first use and kept unless it comes out zero; transient fields,
		// including this cache, are left out of it.
		if (cachedHashCode == 0) {
			cachedHashCode = HashCodeBuilder.reflectionHashCode(this, false);
		}
		return cachedHashCode;
	}

	@Override
	public final boolean equals(final Object o) {
		if ((o == null) || (this.getClass() != o.getClass())) return false;
		return EqualsBuilder.reflectionEquals(this, o, false);
	}
}
