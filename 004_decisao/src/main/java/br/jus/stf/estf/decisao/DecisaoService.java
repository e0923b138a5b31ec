/*
 * Serves as the STFOffice entry point of the decision plugin: it names itself "decisao" and sends
 * every action to one DocumentoHandler. The action map is built once in the constructor and made
 * unmodifiable, so all requests share that handler. For each request, initRequestContainer
 * registers the components the handler's method parameters are resolved from: the parameters, the
 * server provider, the toolbar and the menu transformations. Any RuntimeException during that
 * registration is rethrown as ContainerIntializationException.
 */
package br.jus.stf.estf.decisao;

import static org.picocontainer.Characteristics.CACHE;

import br.jus.stf.estf.decisao.config.DecisaoParameters;
import br.jus.stf.estf.decisao.handlers.DocumentoHandler;
import br.jus.stf.stfoffice.ContainerIntializationException;
import br.jus.stf.stfoffice.PluginActionHandler;
import br.jus.stf.stfoffice.StfOfficePlugin;
import br.jus.stf.stfoffice.client.ui.StfOfficeStandardToolBar;
import br.jus.stf.stfoffice.client.ui.menu.MenuTransformations;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.picocontainer.MutablePicoContainer;
import org.picocontainer.injectors.ProviderAdapter;

/**
 * Plugin de decisão do STFOffice: abre, salva e fecha os documentos das decisões, guardados no
 * servidor de decisões. É a classe principal (Main-Class) do jar do plugin.
 */
public class DecisaoService implements StfOfficePlugin {

	public static final String NOME_PLUGIN = "decisao";

	private final Map<String, PluginActionHandler> actionHandlers;

	public DecisaoService() {
		// One instance is placed under all three keys, so the empty default key and the save and
		// close actions reach the same object.
		DocumentoHandler handler = new DocumentoHandler();
		Map<String, PluginActionHandler> mapa = new HashMap<String, PluginActionHandler>();
		// Padrão: recebe o caminho do URI da requisição ("/abrirDocumento").
		mapa.put("", handler);
		mapa.put(DecisaoActions.ACAO_SALVAR_DOCUMENTO, handler);
		mapa.put(DecisaoActions.ACAO_FECHAR_DOCUMENTO, handler);
		this.actionHandlers = Collections.unmodifiableMap(mapa);
	}

	@Override
	public String getName() {
		return NOME_PLUGIN;
	}

	@Override
	public Map<String, PluginActionHandler> getActionHandlerMap() {
		return actionHandlers;
	}

	@Override
	public void initRequestContainer(MutablePicoContainer container) throws ContainerIntializationException {
		try {
			// With CACHE, the container builds each component once and reuses it.
			// DecisaoParameters is thus built once per container, from the ArgumentosPlugin found
			// in it.
			container.as(CACHE).addComponent(DecisaoParameters.class);
			// ProviderAdapter exposes the value returned by IServerProvider's provide method,
			// resolving the provider's own parameters from the container. With CACHE, every lookup
			// gets that same instance.
			container.as(CACHE).addAdapter(new ProviderAdapter(new IServerProvider()));
			// Registered under the base toolbar type, so any lookup by StfOfficeStandardToolBar
			// gets DecisaoStandardToolBar.
			container.as(CACHE).addComponent(StfOfficeStandardToolBar.class, DecisaoStandardToolBar.class);
			container.as(CACHE).addComponent(MenuTransformations.class, new MenuTransformations(DecisaoService.class));
		} catch (RuntimeException e) {
			// Callers get the plugin's declared checked exception with the original failure kept
			// as its cause, instead of a bare runtime error.
			throw new ContainerIntializationException("Erro ao iniciar o container do plugin de decisão", e);
		}
	}

}
