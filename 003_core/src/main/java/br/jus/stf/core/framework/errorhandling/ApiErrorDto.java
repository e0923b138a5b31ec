/*
 * Response body that pairs an HTTP status with a list of ErrorDto entries; null fields are left
 * out of the JSON.
 */
package br.jus.stf.core.framework.errorhandling;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.http.HttpStatus;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class ApiErrorDto {

	private HttpStatus httpCode;

	private List<ErrorDto> errors;

	public ApiErrorDto(HttpStatus httpStatus, List<ErrorDto> errors) {
		this.httpCode = httpStatus;
		this.errors = errors;
	}

	public ApiErrorDto(HttpStatus httpStatus) {
		this(httpStatus, new ArrayList<ErrorDto>());
	}

	/**
	 * Arrays.asList makes a fixed-size list, so an instance built here holds exactly this one
	 * error.
	 */
	public ApiErrorDto(HttpStatus httpStatus, ErrorDto error) {
		this(httpStatus, Arrays.asList(error));
	}

	public void addError(ErrorDto error) {
		this.errors.add(error);
	}

	public List<ErrorDto> getErrors() {
		return errors;
	}

	/**
	 * Exposed as the numeric code, for example UNPROCESSABLE_ENTITY gives 422, which the handler
	 * turns back into a status with HttpStatus.valueOf.
	 */
	public Integer getHttpCode() {
		return httpCode.value();
	}

}
