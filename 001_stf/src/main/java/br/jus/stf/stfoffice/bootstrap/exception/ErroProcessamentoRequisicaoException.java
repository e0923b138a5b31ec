/*
 * Checked exception for a request that cannot be processed; each of its four constructors hands
 * the message and cause straight to Exception, so callers can wrap the underlying failure.
 */
package br.jus.stf.stfoffice.bootstrap.exception;

/**
 * Exceção lançada pelo client quando uma requisição não pode ser processada.
 */
public class ErroProcessamentoRequisicaoException extends Exception {

	private static final long serialVersionUID = 8500509365860886178L;

	public ErroProcessamentoRequisicaoException() {
		super();
	}

	public ErroProcessamentoRequisicaoException(String message, Throwable cause) {
		super(message, cause);
	}

	public ErroProcessamentoRequisicaoException(String message) {
		super(message);
	}

	public ErroProcessamentoRequisicaoException(Throwable cause) {
		super(cause);
	}

}
