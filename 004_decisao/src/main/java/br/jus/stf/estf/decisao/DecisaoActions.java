/*
 * Defines the action names for stfoffice protocol commands as string constants. Fields of an
 * interface are implicitly public, static and final.
 */
package br.jus.stf.estf.decisao;

/**
 * Classe que contem constantes pertinentes aos comandos do protocolo stfoffice.
 *
 */
public interface DecisaoActions {
	
	static final String ACAO_ABRIR_DOCUMENTO = "abrirDocumento";
	
	static final String ACAO_NOVO_DOCUMENTO = "novoDocumento";
	
	static final String ACAO_SALVAR_DOCUMENTO="salvarDocumento";
	
	static final String ACAO_GERAR_PDF="gerarPDF";
	
	static final String ACAO_FECHAR_DOCUMENTO="fecharDocumento";
	
	static final String ACAO_RECUPERAR_VERSOES_DOCUMENTO="recuperarVersoesDocumento";
	
	/**
	 * Unlike the other actions, this one does not work on a document; it keeps the user session
	 * alive.
	 */
	static final String ACAO_MANTER_SESSAO_USUARIO = "manterSessaoUsuario";
}
