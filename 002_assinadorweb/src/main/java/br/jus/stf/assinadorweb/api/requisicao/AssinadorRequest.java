/*
 * A serializable marker type with no methods, implemented by Requisicao and its subclasses.
 */
package br.jus.stf.assinadorweb.api.requisicao;

import java.io.Serializable;

public interface AssinadorRequest extends Serializable {
	
	// Tagging interface...
	
}
