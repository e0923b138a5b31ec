package br.jus.stf.stfoffice;

/**
 * Declares no methods. Its constants name the actions looked up in a plugin's action map.
 */
public interface PluginActionHandler {
	    
	/**
	 * Frase que identifica a ação de salvar documento.
	 * Utilizada para buscar em um mapa de ações o ActionHandler
	 * que executa esta tarefa.
	 */
	public static final String ACTION_SALVAR = "salvarDocumento";
	
	/**
	 * Frase que identifica a ação de fechar documento.
	 * Utilizada para buscar em um mapa de ações o ActionHandler
	 * que executa esta tarefa.
	 */
	public static final String ACTION_FECHAR = "fecharDocumento";
    
}
