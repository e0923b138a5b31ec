/*
 * Declares a serializable contract that takes raw PDF bytes and returns a Carimbo, reporting any
 * failure as CarimbadorException.
 */
package br.jus.stf.assinadorweb.api.carimbo;

import br.jus.stf.assinadorweb.api.exception.CarimbadorException;

import java.io.Serializable;

public interface Carimbador extends Serializable {

	Carimbo carimbar(byte[] pdf) throws CarimbadorException;
	
}
