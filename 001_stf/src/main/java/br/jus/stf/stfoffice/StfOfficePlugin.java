package br.jus.stf.stfoffice;

import java.util.Map;

import org.picocontainer.MutablePicoContainer;

/**
 * A plugin supplies its name, its action handlers keyed by URI, and the components of its request
 * container. initRequestContainer signals failure with ContainerIntializationException.
 */
public interface StfOfficePlugin {
		
	String getName();
	
	/**
	 * Retorna um mapa de ações disponíveis para este plugin. O mapa deve ser populado com tuplas em que a chave é o URI
	 * e o valor um actionhandler que executa a ação definida para o URI.
	 * @return Um mapa de PluginActionHandler.
	 */
	Map<String, PluginActionHandler> getActionHandlerMap();
	
	
	/**
     * Inicializa o RequestContainer do plugin com os componentes necessários para a comunicação com o Cliente.
     * 
     * @param container O container que será inicializado.
     * @throws ContainerIntializationException Lançado caso o plugin não consiga inicializar o container.
     */
    void initRequestContainer(MutablePicoContainer container) throws ContainerIntializationException;
    
}
