package br.jus.stf.exemplo;

/**
 * As situações do processo de exemplo, tal como documentadas no BPMN.
 */
public enum Situacao {
	EM_ANALISE, ANALISADO
}
