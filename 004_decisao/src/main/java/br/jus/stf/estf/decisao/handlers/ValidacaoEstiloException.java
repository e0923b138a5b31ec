package br.jus.stf.estf.decisao.handlers;

/**
 * Erro ao validar ou padronizar os estilos de um documento. A subclasse
 * {@link EstiloDespadronizadoException} indica uma propriedade fora do padrão.
 */
public class ValidacaoEstiloException extends Exception {

	private static final long serialVersionUID = 4620187386519452973L;

	public ValidacaoEstiloException(String mensagem) {
		super(mensagem);
	}

	public ValidacaoEstiloException(Throwable e) {
		super(e);
	}

}
