/*
 * Builds the validation error catalogue when the application is ready, reading the application's
 * validation-errors.json and the core-validation-errors.json with Jackson into one list for the
 * base registry. findByValidationCodes resolves an array of candidate codes to the first mapped
 * entry and falls back to a generic entry with HTTP 422.
 */
package br.jus.stf.core.framework.component.errorhandling;

import br.jus.stf.core.framework.component.ComponentRegistry;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Component;

/**
 * Registro dos {@link ValidationErrorMappingEntry}s.
 *
 */
@Component
public class ValidationErrorMappingRegistry extends ComponentRegistry<ValidationErrorMappingEntry, ApplicationReadyEvent, ValidationErrorConfiguredEvent> {

	private static final String VALIDATION_ERROR_CORE_MAPPING_FILE = "core-validation-errors.json";
	
	private static final String VALIDATION_ERROR_MAPPING_FILE = "/validation-errors.json";
	
	/**
	 * Its id is "generico", since getId returns the validation code. Its internal code 999.001 is
	 * the same one the exception registry's fallback uses.
	 */
	private static final ValidationErrorMappingEntry UNKNOWN_VALIDATION_ERROR = buildUnknownValidationError();
	
	private ObjectMapper mapper;
	
	public ValidationErrorMappingRegistry() {
		mapper = new ObjectMapper();
	}
	
	@Override
	protected List<ValidationErrorMappingEntry> registerOn(ApplicationReadyEvent event) throws Exception {
		List<ValidationErrorMappingEntry> entries = new ArrayList<>();	
	
		// The leading slash on the first name and the class-loader lookup on the second both
		// resolve from the classpath root. A missing resource gives null and is skipped.
		carregar(entries, this.getClass().getResourceAsStream(VALIDATION_ERROR_MAPPING_FILE));
		carregar(entries, this.getClass().getClassLoader().getResourceAsStream(VALIDATION_ERROR_CORE_MAPPING_FILE));
		
		return entries;
	}
	
	private void carregar(List<ValidationErrorMappingEntry> erros, InputStream input) throws IOException, JsonParseException, JsonMappingException {
		if (input != null) {
			List<ValidationErrorMappingEntry> mapping = mapper.readValue(input, new TypeReference<List<ValidationErrorMappingEntry>>(){});
			mapping.forEach(m -> erros.add(m));
		}
	}

	public ValidationErrorMappingEntry findByValidationCodes(String[] codes) {
		for(String code : codes) {
			// This class does not override find, so the inherited lookup's result is used as it
			// is. Only a non-null result stops the loop, and an empty array goes straight to the
			// generic entry.
			ValidationErrorMappingEntry entry = this.find(code);
			if (entry != null) {
				return entry;
			}
		}
		return UNKNOWN_VALIDATION_ERROR;
	}

	private static ValidationErrorMappingEntry buildUnknownValidationError() {
		ValidationErrorMappingEntry unknownError = new ValidationErrorMappingEntry();
		unknownError.setHttpCode(HttpStatus.UNPROCESSABLE_ENTITY.value());
		unknownError.setValidationCode("generico");
		unknownError.setInternalCode("999.001");
		unknownError.setMoreDetails("Erro de validação genérico.");
		return unknownError;
	}
	
	@Override
	protected String componentName() {
		return "Validation Errors";
	}
	
}
