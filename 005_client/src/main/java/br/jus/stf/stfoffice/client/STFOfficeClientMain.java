package br.jus.stf.stfoffice.client;

import static org.picocontainer.Characteristics.CACHE;

import br.jus.stf.stfoffice.ActivityListener;
import br.jus.stf.stfoffice.ContainerIntializationException;
import br.jus.stf.stfoffice.PluginActionHandler;
import br.jus.stf.stfoffice.PluginRequisicaoException;
import br.jus.stf.stfoffice.StfOfficePlugin;
import br.jus.stf.stfoffice.StfOfficeService;
import br.jus.stf.stfoffice.bootstrap.ArgumentosRequisicao;
import br.jus.stf.stfoffice.bootstrap.STFOfficeClient;
import br.jus.stf.stfoffice.bootstrap.STFOfficeClientPluginClasses;
import br.jus.stf.stfoffice.bootstrap.exception.ErroProcessamentoRequisicaoException;
import br.jus.stf.stfoffice.client.remoting.HessianRemoteServiceProxyFactory;
import br.jus.stf.stfoffice.client.remoting.RemoteServiceProxyFactory;
import br.jus.stf.stfoffice.client.remoting.SessionCookieHandler;
import br.jus.stf.stfoffice.client.ui.ProgressDialog;
import br.jus.stf.stfoffice.client.ui.SWTLoop;
import br.jus.stf.stfoffice.client.util.OpenOfficeUtil;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map.Entry;

import org.apache.log4j.Logger;
import org.picocontainer.DefaultPicoContainer;
import org.picocontainer.MutablePicoContainer;
import org.picocontainer.behaviors.OptInCaching;
import org.picocontainer.lifecycle.NullLifecycleStrategy;
import org.picocontainer.monitors.NullComponentMonitor;
import org.picocontainer.paranamer.CachingParanamer;
import org.picocontainer.paranamer.Paranamer;

/**
 * Classe principal do cliente do STFOffice, que processa as requisições.
 * 
 */
public class STFOfficeClientMain implements STFOfficeClient {

	// Logger (log4j)
	private static Logger logger = Logger.getLogger(STFOfficeClientMain.class);

	// Container principal da aplicação.
	private MutablePicoContainer container;

	/**
	 * Adiciona ao container os componentes do cliente e os tratadores de
	 * ações do plugin
	 * 
	 * @param container o container principal da aplicação
	 */
	private void adicionaComponentesNoContainer(MutablePicoContainer container) {
		// OpenOffice
		container.as(CACHE).addComponent(OpenOfficeUtil.class);
		// Gerenciador de cookies
		container.as(CACHE).addComponent(SessionCookieHandler.class);
		// Determinador de parâmetros nomeados - com cache
		container.as(CACHE).addComponent(Paranamer.class, new CachingParanamer());
		// Habilitar a utilização de cookies para gerenciar as sessões
		container.getComponent(SessionCookieHandler.class).installCookieHandler();
		// Fábrica de proxies de serviços remotos
		container.as(CACHE).addComponent(RemoteServiceProxyFactory.class, HessianRemoteServiceProxyFactory.class);
		// Barra de Progresso
		container.as(CACHE).addComponent(ActivityListener.class, ProgressDialog.class);
		// Iniciar o fábrica de proxy
		container.getComponent(RemoteServiceProxyFactory.class);
		// Iniciar o container para o loop SWT
		SWTLoop.initContainer(container);
		// Despachante de manipuladores de ação de plugin
		container.as(CACHE).addComponent(PluginActionHandlerDispatcher.class);
		// Serviço do STFOffice
		container.as(CACHE).addComponent(StfOfficeService.class, StfOfficeServiceImpl.class);
		// Obter a classe principal do plugin
		STFOfficeClientPluginClasses clientPluginClass = container.getComponent(STFOfficeClientPluginClasses.class);
		// Adicionar a classe no container
		container.as(CACHE).addComponent(StfOfficePlugin.class, clientPluginClass.getClassePrincipalPlugin());
		// Inicializar o plugin
		StfOfficePlugin plugin = container.getComponent(StfOfficePlugin.class);
		// Obter os tratadores de ações do plugin
		for (Entry<String, PluginActionHandler> e : plugin.getActionHandlerMap().entrySet()) {
			// Keys come from the plugin's map; an empty key marks the default handler.
			String action = e.getKey();
			PluginActionHandler pluginActionHandler = e.getValue();
			// Caso especial: ação com o nome vazio é a ação padrão
			if (action.isEmpty()) {
				// Registered under the interface type so the dispatcher's fallback lookup by
				// PluginActionHandler.class finds it.
				container.addComponent(PluginActionHandler.class, pluginActionHandler);
			} else {
				// Handler instances live in the root container and are shared by every request.
				container.addComponent("action:" + action, pluginActionHandler);
			}
		}
	}

	/**
	 * Equivalente ao procedimento principal do client do STFOffice
	 */
	public void processaRequisicao(ArgumentosRequisicao argumentosRequisicao) throws ErroProcessamentoRequisicaoException {
		try {
			// Guards against processaRequisicao being called before initContainer.
			if (this.container == null) {
				throw new ContainerIntializationException("O container do client não foi iniciado!");
			}
			// Um container filho para a requisição
			MutablePicoContainer requestContainer = new DefaultPicoContainer(new OptInCaching(),
					new NullLifecycleStrategy(), this.container, new NullComponentMonitor());
			// Visible only to this request. Lookups for anything else fall through to the root
			// container, and only components added with CACHE are cached here.
			requestContainer.as(CACHE).addComponent(ArgumentosRequisicao.class, argumentosRequisicao);
			// Inicializar o plugin
			StfOfficePlugin plugin = requestContainer.getComponent(StfOfficePlugin.class);
			// Iniciar o container para o plugin
			plugin.initRequestContainer(requestContainer);
			// Decodificar a URI nos seus diferentes níveis.
			URI stfOfficeUri = new URI(argumentosRequisicao.getUriRequisicao());
			// Each level strips one scheme. For example, "stfoffice:p:a:/abrir" gives
			// "p:a:/abrir", then "a:/abrir", and the handler receives the path "/abrir".
			URI pluginUri = new URI(stfOfficeUri.getRawSchemeSpecificPart());
			// The last level must have a path starting with "/". For an opaque URI, getPath()
			// returns null.
			URI actionUri = new URI(pluginUri.getRawSchemeSpecificPart());
			// Despachar as ações
			dispatch(requestContainer, actionUri);
		} catch (HandlerMethodNotFoundException e) {
			// Specific causes get their own messages. Anything else, including
			// PluginRequisicaoException, ends in the generic catch below.
			throw new ErroProcessamentoRequisicaoException("Nenhum tratador foi localizado no plugin! ", e);
		} catch (URISyntaxException e) {
			throw new ErroProcessamentoRequisicaoException("Erro na URI", e);
		} catch (ContainerIntializationException e) {
			throw new ErroProcessamentoRequisicaoException("Erro na inicialização do container de request", e);
		} catch (Exception e) {
			throw new ErroProcessamentoRequisicaoException("Erro inesperado ao realizar a ação pedida!", e);
		}
	}
	
	/**
	 * The full URI path is passed on, so any "plugin:" or "action:" prefix is handled by the
	 * dispatcher.
	 */
	private void dispatch(MutablePicoContainer requestContainer, URI actionUri)
			throws HandlerMethodNotFoundException, PluginRequisicaoException {
		// Must precede dispatch so handler methods can declare a MutablePicoContainer parameter
		// and receive this request's container.
		requestContainer.addComponent(MutablePicoContainer.class, requestContainer);
		// Cached in the root container, so one dispatcher and its Paranamer serve all requests.
		PluginActionHandlerDispatcher dispatcher = requestContainer
				.getComponent(PluginActionHandlerDispatcher.class);
		// Para o método manipulador de ação, é desejável ter a URI inteira.
		dispatcher.dispatch(actionUri.getPath(), requestContainer);
	}

	@Override
	public void initContainer(MutablePicoContainer container) {
		// Stored first; the component setup that follows uses the same instance.
		this.container = container;
		adicionaComponentesNoContainer(container);
	}
}
