/*
 * A subtype of ValidacaoEstiloException that only passes its message up. It is package-private, so
 * only code in the handlers package can use it.
 */
package br.jus.stf.estf.decisao.handlers;

class EstiloDespadronizadoException extends ValidacaoEstiloException {

	private static final long serialVersionUID = -3977753969416175820L;

	public EstiloDespadronizadoException(String message) {
		super(message);
	}
	
}
