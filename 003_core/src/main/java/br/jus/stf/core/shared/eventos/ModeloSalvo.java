/*
 * Holds a document model's id, type id, type name and model name as a serializable value, with
 * equality and hashing derived by reflection over those fields.
 */
package br.jus.stf.core.shared.eventos;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/***
 * Classe base para informar que algum modelo foi criado/editado
 */
public class ModeloSalvo implements Serializable {
	private transient int cachedHashCode = 0;

	private static final long serialVersionUID = 1L;
	
	

	protected Long modeloId;
	protected Long tipoDocumentoId;
	protected String nomeTipoDocumento;
	protected String nomeModelo;
	
	
	
	ModeloSalvo()
	{
		
	}
	
	public ModeloSalvo(Long modeloId, Long tipoDocumentoId,String nomeTipoDocumento, String nomeModelo)
	{
		this.modeloId = modeloId;
		this.tipoDocumentoId = tipoDocumentoId;
		this.nomeTipoDocumento = nomeTipoDocumento;
		this.nomeModelo = nomeModelo;
		
	}

	public Long getModeloId() {
		return modeloId;
	}

	public Long getTipoDocumentoId() {
		return tipoDocumentoId;
	}

	public String getNomeTipoDocumento() {
		return nomeTipoDocumento;
	}

	public String getNomeModelo() {
		return nomeModelo;
	}


	/**
	 * Hash code, calculado lazily.
	 */
	@Override
	public final int hashCode() {
		// Zero marks an uncomputed hash, so a true hash of zero is recomputed on each call.
		if (cachedHashCode == 0) {
			// Passing false excludes transient fields, so the cached value itself never feeds into
			// the hash.
			cachedHashCode = HashCodeBuilder.reflectionHashCode(this, false);
		}
		return cachedHashCode;
	}

	@Override
	public final boolean equals(final Object o) {
		// Requiring the exact same class means a subclass instance never equals a plain
		// ModeloSalvo with the same values.
		if ((o == null) || (this.getClass() != o.getClass())) return false;
		return EqualsBuilder.reflectionEquals(this, o, false);
	}
}
