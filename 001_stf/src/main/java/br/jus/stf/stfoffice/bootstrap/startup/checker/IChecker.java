package br.jus.stf.stfoffice.bootstrap.startup.checker;

/**
 * Interface para checagem de requisitos antes do STFOffice ser executado.
 */
public interface IChecker {

	/** Retorna o pré-requisito para a execução do STFOffice. */
	public String getRequisito();
	
	/** Retorna o resultado da checagem a ser apresentada na tela. */
	public String getResultado();
	
	/** Retorna a severidade da não conformidade do pré-requisto. */
	public Severidade getSeveridade();
	
	/** Checa um determinado pré-requisito. */
	public void check();
}
