package br.jus.stf.estf.decisao.handlers;

import com.sun.star.beans.PropertyState;
import com.sun.star.beans.UnknownPropertyException;
import com.sun.star.beans.XPropertyState;

import org.apache.log4j.Logger;

public class BeanPropertyUtil {

	private static final Logger logger = Logger.getLogger(BeanPropertyUtil.class);

	public static void verificaPropriedadeComValorDefault(String propriedade,
														  XPropertyState estadosDasPropriedades, 
														  int pespectivaDaPropriedade, 
														  boolean changeToDefault) throws EstiloDespadronizadoException, ValidacaoEstiloException {
		try {
			PropertyState propertyState = estadosDasPropriedades.getPropertyState(propriedade);
			// Compares the expected PropertyState int value with the current one; on mismatch,
			// changeToDefault chooses between failing and resetting the property.
			if (pespectivaDaPropriedade != propertyState.getValue()) {
				if (!changeToDefault) {
					throw new EstiloDespadronizadoException("A propriedade " + propriedade + " está despadronizada!");
				}
				modificaPropriedadeParaValorDefault(propriedade, estadosDasPropriedades);
			}
		} catch (UnknownPropertyException e) {
			// An unknown property name is a validation error, not a nonstandard style.
			throw new ValidacaoEstiloException(e);
		} 
	}
	
	private static void modificaPropriedadeParaValorDefault(String propriedade, XPropertyState estadosDasPropriedades) throws ValidacaoEstiloException {
		try {
			estadosDasPropriedades.setPropertyToDefault(propriedade);
		} catch (UnknownPropertyException e) {
			throw new ValidacaoEstiloException(e);	
		}
	}
	
}
