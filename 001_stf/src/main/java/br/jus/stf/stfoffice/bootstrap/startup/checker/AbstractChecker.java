/*
 * Keeps the result text and severity that subclasses record while checking; severity starts at
 * SUCESSO, so a subclass sets it only when something fails.
 */
package br.jus.stf.stfoffice.bootstrap.startup.checker;

import org.apache.log4j.Logger;

/**
 * Implementação básica de um {@link IChecker}.
 */
public abstract class AbstractChecker implements IChecker {
	
	private String resultado;
	private Severidade severidade = Severidade.SUCESSO;
	private Logger logger = Logger.getLogger(this.getClass());

	public String getResultado() {
		return resultado;
	}
	
	protected void setResultado(String resultado) {
		this.resultado = resultado;
		// Logs at INFO on every call, prefixed with the subclass's getRequisito().
		logger.info(getRequisito() + ": " + resultado);
	}

	public Severidade getSeveridade() {
		return severidade;
	}

	protected void setSeveridade(Severidade severidade) {
		this.severidade = severidade;
	}
}
