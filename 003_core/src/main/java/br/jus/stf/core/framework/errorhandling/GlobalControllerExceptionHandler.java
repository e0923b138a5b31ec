/*
 * Spring MVC advice that turns exceptions into ApiErrorDto responses. A general exception is
 * looked up by class name in the exception registry, which gives the status, internal code and
 * texts. Bean validation failures, whether from request bodies or from constraint violations, are
 * looked up one by one in the validation registry by their codes. For those, the status of the
 * whole response comes from the first error's mapping, or is 422 when there is none. An async
 * timeout on a response that is already committed produces no body.
 */
package br.jus.stf.core.framework.errorhandling;

import br.jus.stf.core.framework.component.errorhandling.ExceptionErrorMappingEntry;
import br.jus.stf.core.framework.component.errorhandling.ExceptionErrorMappingRegistry;
import br.jus.stf.core.framework.component.errorhandling.ValidationErrorMappingEntry;
import br.jus.stf.core.framework.component.errorhandling.ValidationErrorMappingRegistry;

import java.util.Optional;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.validation.ConstraintViolation;
import javax.validation.ConstraintViolationException;
import javax.validation.metadata.ConstraintDescriptor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.FieldError;
import org.springframework.validation.ObjectError;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.context.request.ServletWebRequest;
import org.springframework.web.context.request.WebRequest;
import org.springframework.web.context.request.async.AsyncRequestTimeoutException;
import org.springframework.web.servlet.mvc.method.annotation.ResponseEntityExceptionHandler;

@ControllerAdvice
class GlobalControllerExceptionHandler extends ResponseEntityExceptionHandler {

	private static final Logger LOGGER = LoggerFactory.getLogger(GlobalControllerExceptionHandler.class);

	/**
	 * Maps validation codes to a status, an internal code and details; every validation path below
	 * uses it.
	 */
	@Autowired
	private ValidationErrorMappingRegistry validationErrorMappingRegistry;

	@Autowired
	private ExceptionErrorMappingRegistry exceptionErrorMappingRegistry;

	/**
	 * Catch-all handler. Spring picks the closest matching handler, so
	 * ConstraintViolationException goes to the handler below and this one gets the rest.
	 */
	@ExceptionHandler(Exception.class)
	public ResponseEntity<ApiErrorDto> handle(Exception exception) {
		ApiErrorDto apiError = buildApiErrorDtoFromException(exception);
		return new ResponseEntity<>(apiError, HttpStatus.valueOf(apiError.getHttpCode()));
	}

	private ApiErrorDto buildApiErrorDtoFromException(Exception exception) {
		ExceptionErrorMappingEntry entry = exceptionErrorMappingRegistry.find(exception.getClass().getName());

		// Exceptions with no mapping are logged as errors with their stack trace; mapped ones only
		// as warnings.
		if (ExceptionErrorMappingRegistry.UNKNOWN_EXCEPTION_ERROR.equals(entry)) {
			LOGGER.error(exception.getClass().getName(), exception);
		} else {
			LOGGER.warn(exception.getClass().getName(), exception);
		}

		// The entry's user message wins; when it is null, the exception's localized message is
		// shown instead.
		return new ApiErrorDto(HttpStatus.valueOf(entry.getHttpCode()),
				new ErrorDto(entry.getInternalCode(),
						Optional.ofNullable(entry.getUserMessage()).orElse(exception.getLocalizedMessage()),
						entry.getMoreDetails()));
	}

	@Override
    protected ResponseEntity<Object> handleMethodArgumentNotValid(MethodArgumentNotValidException ex,
                                                                  HttpHeaders headers, HttpStatus status,
                                                                  WebRequest request) {
		HttpStatus targetStatus = determineHttpStatus(ex);
		ApiErrorDto apiError = new ApiErrorDto(targetStatus);

        // Field errors are listed first, then global (object-level) errors, each mapped through
        // the registry.
        for (FieldError error :  ex.getBindingResult().getFieldErrors()) {
        	apiError.addError(buildFieldErrorDto(error));
        }

        for (ObjectError error : ex.getBindingResult().getGlobalErrors()) {
        	apiError.addError(buildObjectErrorDto(error));
        }

		// The status is read back from the DTO, so the response and its body carry the same code.
		return handleExceptionInternal(ex, apiError, headers, HttpStatus.valueOf(apiError.getHttpCode()), request);
    }

	private HttpStatus determineHttpStatus(MethodArgumentNotValidException ex) {
		// Only the first field error is consulted, since the loop returns on its first pass. With
		// only global errors, or none, the status stays at 422 whatever their mappings say.
		if (ex.getBindingResult().getFieldErrorCount() > 0) {
			for (FieldError error : ex.getBindingResult().getFieldErrors()) {
				ValidationErrorMappingEntry entry =
						validationErrorMappingRegistry.findByValidationCodes(error.getCodes());
				return HttpStatus.valueOf(entry.getHttpCode());
			}
		}

		//return default error code: 422
		return HttpStatus.UNPROCESSABLE_ENTITY;
	}

	/**
	 * The target is the field name, so clients can tie the message to one input.
	 */
	private ErrorDto buildFieldErrorDto(FieldError error) {
		ValidationErrorMappingEntry entry = validationErrorMappingRegistry.findByValidationCodes(error.getCodes());
		return new ErrorDto(entry.getInternalCode(), error.getDefaultMessage(), entry.getMoreDetails(),
				error.getField());
	}

	/**
	 * Global errors have no field, so the target is the object name of the validated argument.
	 */
	private ErrorDto buildObjectErrorDto(ObjectError error) {
		ValidationErrorMappingEntry entry = validationErrorMappingRegistry.findByValidationCodes(error.getCodes());
		return new ErrorDto(entry.getInternalCode(), error.getDefaultMessage(), entry.getMoreDetails(),
				error.getObjectName());
	}

	@ExceptionHandler(value = ConstraintViolationException.class)
	@ResponseBody
	public ResponseEntity<ApiErrorDto> handle(ConstraintViolationException exception) {
		// The status comes from one violation taken from the set; when several violations map
		// differently, the set's iteration order decides which one wins.
		Set<ConstraintViolation<?>> constraintViolations = exception.getConstraintViolations();
		ApiErrorDto apiError = new ApiErrorDto(determineHttpStatus(constraintViolations));

		constraintViolations.forEach(cv -> {
			ValidationErrorMappingEntry entry = validationErrorMappingRegistry.findByValidationCodes(
					determineCodes(cv));
			// The message comes from the violation itself, and the target is its property path as
			// a string.
			apiError.addError(new ErrorDto(entry.getInternalCode(), cv.getMessage(), entry.getMoreDetails(),
					cv.getPropertyPath().toString()));
		});

		return new ResponseEntity<>(apiError, HttpStatus.valueOf(apiError.getHttpCode()));
	}

	/**
	 * Returns on the first violation iterated; an empty set gives 422.
	 */
	private HttpStatus determineHttpStatus(Set<ConstraintViolation<?>> constraintViolations) {
		for (ConstraintViolation<?> cv : constraintViolations) {
			ValidationErrorMappingEntry entry = validationErrorMappingRegistry.findByValidationCodes(
					determineCodes(cv));
			return HttpStatus.valueOf(entry.getHttpCode());
		}

		//return default error code: 422
		return HttpStatus.UNPROCESSABLE_ENTITY;
	}

	/**
	 * Builds lookup codes from most to least specific: a NotNull violation on path name gives
	 * {"NotNull.name", "NotNull"}.
	 */
	private String[] determineCodes(ConstraintViolation<?> cv) {
		String errorCode = determineErrorCode(cv.getConstraintDescriptor());
		return new String[] { errorCode + "." + cv.getPropertyPath(),errorCode };
	}

	/**
	 * The code is the simple name of the constraint annotation, such as NotNull or Size, without
	 * its package.
	 */
	private String determineErrorCode(ConstraintDescriptor<?> descriptor) {
		return descriptor.getAnnotation().annotationType().getSimpleName();
	}

	@Override
	protected ResponseEntity<Object> handleAsyncRequestTimeoutException(AsyncRequestTimeoutException ex,
			HttpHeaders headers, HttpStatus status, WebRequest webRequest) {
		if (webRequest instanceof ServletWebRequest) {
			ServletWebRequest servletRequest = (ServletWebRequest) webRequest;
			HttpServletRequest request = servletRequest.getNativeRequest(HttpServletRequest.class);
			HttpServletResponse response = servletRequest.getNativeResponse(HttpServletResponse.class);
			// A committed response can no longer take a status or body, so the timeout is only
			// logged at debug level and null is returned.
			if (response.isCommitted()) {
				LOGGER.debug("Async timeout for " + request.getMethod() + " [" + request.getRequestURI() + "]");
				return null;
			}
		}

		// Otherwise the base class builds the response with no body and the status it was given.
		return handleExceptionInternal(ex, null, headers, status, webRequest);
	}
}
