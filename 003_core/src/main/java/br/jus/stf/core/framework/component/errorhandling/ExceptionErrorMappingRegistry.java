/*
 * Builds the exception error catalogue when the application is ready by reading two JSON
 * resources, the application's own file and the core one, into one list for the base registry.
 * Lookups never return null: find falls back to a shared generic entry, and findByValidationCodes
 * tries each code in turn before falling back to that same entry.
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
 * Registro dos {@link ExceptionErrorMappingEntry}s.
 * 
 * 
 *
 */
@Component
public class ExceptionErrorMappingRegistry extends ComponentRegistry<ExceptionErrorMappingEntry, ApplicationReadyEvent, ExceptionErrorConfiguredEvent> {

	/**
	 * Built once when the class loads and returned as the same instance on every miss; it maps to
	 * HTTP 500 with internal code 999.001.
	 */
	public static final ExceptionErrorMappingEntry UNKNOWN_EXCEPTION_ERROR = buildUnknownExceptionError();
	
	private static final String EXCEPTION_ERROR_CORE_MAPPING_FILE = "core-exception-errors.json";
	
	private static final String EXCEPTION_ERROR_MAPPING_FILE = "/exception-errors.json";
		
	private ObjectMapper mapper;
	
	public ExceptionErrorMappingRegistry() {
		mapper = new ObjectMapper();
	}	
	
	@Override
	protected List<ExceptionErrorMappingEntry> registerOn(ApplicationReadyEvent event) throws Exception{
		List<ExceptionErrorMappingEntry> entries = new ArrayList<>();
		
		// The application's entries go into the list before the core ones. Either resource may be
		// absent, in which case its stream is null and nothing is added.
		carregar(entries, this.getClass().getResourceAsStream(EXCEPTION_ERROR_MAPPING_FILE));
		carregar(entries, this.getClass().getClassLoader().getResourceAsStream(EXCEPTION_ERROR_CORE_MAPPING_FILE));
		
		return entries;
	}

	private void carregar(List<ExceptionErrorMappingEntry> entries, InputStream input) throws IOException, JsonParseException, JsonMappingException {
		if (input != null) {
			List<ExceptionErrorMappingEntry> erros = mapper.readValue(input, new TypeReference<List<ExceptionErrorMappingEntry>>(){});
			erros.forEach(e -> entries.add(e));
		}
	}
	
	@Override
	public ExceptionErrorMappingEntry find(String id) {
		ExceptionErrorMappingEntry entry = super.find(id);
		return entry != null ? entry : UNKNOWN_EXCEPTION_ERROR;
	}
			
	/**
	 * Returns the entry for the first code that matches, so ["a","b"] with only "b" mapped yields
	 * b's entry. An empty array yields the generic entry, and a null array throws
	 * NullPointerException.
	 */
	public ExceptionErrorMappingEntry findByValidationCodes(String[] codes) {
		for(String code : codes) {
			// Busca sem o erro genérico, para que os demais códigos também sejam verificados
			ExceptionErrorMappingEntry entry = super.find(code);
			if (entry != null) {
				return entry;
			}
		}
		return UNKNOWN_EXCEPTION_ERROR;
	}

	private static ExceptionErrorMappingEntry buildUnknownExceptionError() {
		ExceptionErrorMappingEntry unknownError = new ExceptionErrorMappingEntry();
		unknownError.setHttpCode(HttpStatus.INTERNAL_SERVER_ERROR.value());
		unknownError.setException("generica");
		unknownError.setInternalCode("999.001");
		unknownError.setMoreDetails("Erro de exceção genérico.");
		return unknownError;
	}

	@Override
	protected String componentName() {
		return "Exception Errors";
	}

}
