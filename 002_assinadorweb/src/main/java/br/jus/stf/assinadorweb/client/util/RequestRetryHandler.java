/*
 * Runs an action up to three times, waiting one second after each failure, and keeps a result that
 * the action stores with setResultado. Subclasses put the work in performAction; callers call
 * execute and then read getResultado.
 */
package br.jus.stf.assinadorweb.client.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class RequestRetryHandler <RESULT>{
	
	private static final Logger LOGGER = LoggerFactory.getLogger(RequestRetryHandler.class);
	private RESULT resultado;
	private static final int RETRY_COUNT = 3;
	private static final int WAIT_TIME = 1000;
	
	public RESULT getResultado(){
		return resultado;
	}
	
	public void setResultado(RESULT resultado){
		this.resultado = resultado;
	}
	
	public abstract void performAction() throws Exception;
	
	public void execute() throws Exception{
		// Attempts 1 and 2 log the error and sleep 1000 ms; a failure on attempt 3 rethrows the
		// exception to the caller.
		for(int i=1; i<=RETRY_COUNT; i++){
			try{
				performAction();
			}
			catch(Exception e){
				if(i < RETRY_COUNT){
					LOGGER.error("Ocorreu um erro ao executar a tentativa " + i + " de " + RETRY_COUNT
							+ ". Tentando novamente...", e);
					Thread.sleep(WAIT_TIME);
				}else{
					LOGGER.error("A quantidade máxima de tentativas foi alcançada. Lançando exceção...");
					throw e;
				}
				continue;
			}
			
			// Reached only when performAction returns without throwing, so one success ends the
			// loop.
			break;
		}
	}

}
