package br.jus.stf.core.framework.component.errorhandling;

/**
 * {@link ComponentConfig} de erros de validação do sistema.
 * 
 *
 */
public class ValidationErrorMappingEntry extends AbstractErrorMappingEntry {

	private String validationCode;

	/**
	 * Lookups by id, such as findByValidationCodes, match against the validation code.
	 */
	@Override
	public String getId() {
		return validationCode;
	}
	
	public void setValidationCode(String validationCode) {
		this.validationCode = validationCode;
	}
	
}
