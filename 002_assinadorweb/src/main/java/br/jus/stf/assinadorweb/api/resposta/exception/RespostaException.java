/*
 * Exception type that responses store to report a failure.
 */
package br.jus.stf.assinadorweb.api.resposta.exception;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.exception.ExceptionUtils;

public class RespostaException extends Exception {
	
	private static final long serialVersionUID = -6802923161503650961L;

	public RespostaException() {
		super();
	}

	public RespostaException(String message) {
		super(message);
	}

	public RespostaException(String message, Throwable cause) {
		super(message);
		copiaStackTrace(cause);
	}

	/**
	 * Flattens the cause chain into this exception's own trace: the cause's frames come first,
	 * then those of each nested cause in turn. The cause is never handed to super, so getCause()
	 * stays null.
	 */
	private void copiaStackTrace(Throwable cause) {
		List<Throwable> causas = ExceptionUtils.getThrowableList(cause);
		List<StackTraceElement> stackTraces = new ArrayList<>();
		
		for (Throwable causa : causas) {			
			stackTraces.addAll(Arrays.asList(causa.getStackTrace()));
		}
		
		setStackTrace(stackTraces.toArray(new StackTraceElement[]{}));
	}

	public RespostaException(Throwable cause) {
		super();
		copiaStackTrace(cause);
	}
	
}
