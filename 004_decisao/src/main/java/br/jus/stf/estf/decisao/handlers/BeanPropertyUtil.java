package br.jus.stf.estf.decisao.handlers;

import com.sun.star.beans.PropertyState;
import com.sun.star.beans.UnknownPropertyException;
import com.sun.star.beans.XPropertyState;

import org.apache.log4j.Logger;

public class BeanPropertyUtil {
	
	private static final Logger logger = Logger.getLogger(BeanPropertyUtil.class);
	
	/**
	 * Verifica se a propriedade está no estado especificado, caso contrário lança exceção.
	 * Esse metodo é usado para validar os estilos de parágrafos. Caso alguns estilos estejam
	 * estilisticamente despadronizados, eles são modificados para o valor padrão
	 * 
	 * @param propriedade
	 * @param estadosDasPropriedades
	 * @param pespectivaDaPropriedade
	 * @param changeToDefault
	 * @throws EstiloDespadronizadoException
	 */
	public static void verificaPropriedadeComValorDefault(String propriedade, XPropertyState estadosDasPropriedades,
			int pespectivaDaPropriedade, boolean changeToDefault) throws EstiloDespadronizadoException, ValidacaoEstiloException {
		
		try {
			final PropertyState propertyState = estadosDasPropriedades.getPropertyState(propriedade);
			
			// Compares the expected state, as an int, against the current PropertyState value.
			if (pespectivaDaPropriedade != propertyState.getValue()) {
				
				// With changeToDefault a mismatch is reset silently and no exception is raised.
				if (changeToDefault) {
					modificaPropriedadeParaValorDefault(propriedade,estadosDasPropriedades);
				} else {
					throw new EstiloDespadronizadoException("A propriedade "+ propriedade+ " está despadronizada!");
				}
			}
			
		} catch (UnknownPropertyException e) {
			// An unknown property name is a validation error, not a style mismatch; callers tell
			// them apart only by exception subtype.
			throw new ValidacaoEstiloException(e);
		}
	}
	
	
	/**
	 * Modifica o estado da propriedade para o padrao da aplicacao
	 * 
	 * @param propriedade
	 * @param estadosDasPropriedades
	 * @throws ValidacaoEstiloException
	 */
	private static void modificaPropriedadeParaValorDefault(String propriedade,
			XPropertyState estadosDasPropriedades) throws ValidacaoEstiloException {
		
		try {
			
			// Any explicit value is discarded.
			estadosDasPropriedades.setPropertyToDefault(propriedade);
			
		} catch (UnknownPropertyException e) {
			
			throw new ValidacaoEstiloException(e);
		} 
	}
	
}
