package br.jus.stf.stfoffice.client;

import br.jus.stf.stfoffice.PluginActionHandler;
import br.jus.stf.stfoffice.PluginRequisicaoException;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.picocontainer.Injector;
import org.picocontainer.MutablePicoContainer;
import org.picocontainer.Parameter;
import org.picocontainer.injectors.MethodInjection;
import org.picocontainer.injectors.Reinjection;
import org.picocontainer.lifecycle.NullLifecycleStrategy;
import org.picocontainer.monitors.NullComponentMonitor;
import org.picocontainer.parameters.ComponentParameter;
import org.picocontainer.parameters.ConstantParameter;
import org.picocontainer.paranamer.ParameterNamesNotFoundException;
import org.picocontainer.paranamer.Paranamer;

/**
 * Despachante de manipuladores de ação (method dispatcher ou action controller) para plugins
 *
 */
public class PluginActionHandlerDispatcher {
    
    private static final Log log = LogFactory.getLog(PluginActionHandlerDispatcher.class);
    
    private static final String DEFAULT_METHOD_NAME = "handleAction";
    private static final String ACTION_PARAMETER_NAME = "action";
    
    /**
     * Shared by every adapter built in dispatch(); no lifecycle calls and no properties are
     * applied to handlers.
     */
    private static NullLifecycleStrategy NO_LIFECYCLE = new NullLifecycleStrategy();
    private static Properties NO_PROPERTIES = new Properties();
    
    /**
     * Serviço de determinação de nomes de parâmetros
     */
    private final Paranamer paranamer;

    public PluginActionHandlerDispatcher(Paranamer paranamer) {
        super();
        this.paranamer = paranamer;
    }

    /**
     * Chama o método manipulador de ações apropriado para a ação.
     * 
     * @param action A ação a ser chamada
     * @param container O container onde procurar os componentes do plugin
     *  
     * @throws HandlerMethodNotFoundException Quando nenhum método manipulador é associado à ação
     */
    public void dispatch(String action, MutablePicoContainer container) 
            throws HandlerMethodNotFoundException, PluginRequisicaoException {
        // Localizar o manipulador para a ação.
        String act = action;
        // Removes only the first prefix, up to the first colon. For example, "action:abrir"
        // becomes "abrir" and "plugin:a:b" becomes "a:b".
        if (act.startsWith("plugin:") || act.startsWith("action:")) {
            act = act.substring(act.indexOf(':') + 1);
        }
        // The key format must match the "action:" keys registered by STFOfficeClientMain. If
        // nothing matches, the handler registered for the empty action name is used. If neither
        // exists, getClass() below throws NullPointerException.
        PluginActionHandler actionHandler = (PluginActionHandler) container.getComponent("action:" + act);
        if (actionHandler == null) {
            actionHandler = container.getComponent(PluginActionHandler.class);
        }
        Class<? extends PluginActionHandler> c = actionHandler.getClass();
        // Localizar o método manipulador
        Method m = getMethod(c, act);
        Type[] paramTypes = m.getParameterTypes();
        // Montar um conjunto de parâmetros para o método baseado nos nomes e nos tipos de parâmetros
        Parameter[] params;
        try {
            params = new Parameter[paramTypes.length];
        } catch (ParameterNamesNotFoundException e) {
            log.warn("Parameter names not found for method " + m.getName() + " of " 
                    + m.getDeclaringClass().getName(), e);
            params = null;
        }
        String[] pnames = null;
        try {
            // On failure pnames stays null, and for a class without parameter-name data it is
            // empty; then the action parameter is recognised by type instead of by name.
            pnames = paranamer.lookupParameterNames(m);
        } catch (ParameterNamesNotFoundException e) {
            // Apenas registrar o evento
            log.warn("No parameter names found for method " + m.getName() + " on " + c.getName(), e);
        }
        // Montar e fornecer os parâmetros.
        int i = 0;
        if (pnames != null && pnames.length > 0) {
            // Only the first parameter can receive the action. It gets the original string with
            // its prefix, not the stripped act.
            if (pnames.length > 0 && pnames[0].equals(ACTION_PARAMETER_NAME)) {
                // É um parâmetro especial, a ação em si
                params[0] = new ConstantParameter(action);
                i++; // Próximo parâmetro
            }
        } else {
            // Without names, any leading String parameter is taken to be the action.
            if (params.length > 0 && paramTypes[0].equals(String.class)) {
                // Assumindo que é o parâmetro especial, a ação em si
                params[0] = new ConstantParameter(action);
                i++;
            }
        }
        // Pular estes se o primeiro parâmetro é o nome da ação.
        for (; i < params.length; i++) {
            // Procurar o componente pelo seu tipo
            params[i] = new ComponentParameter(paramTypes[i]);
        }
        // Aplicação de injeção de métodos
        Reinjection reinjection = new Reinjection(new MethodInjection(m), container);
        // Construir
        Injector injector = (Injector) reinjection.createComponentAdapter(new NullComponentMonitor(), 
                NO_LIFECYCLE, NO_PROPERTIES, c, c, params);
        // Chamar o método
        log.info("Calling action handler for action: " + act);
        try {
            // Invokes m on the existing handler instance, with the remaining parameters resolved
            // from the container by type, instead of constructing a new one. Any failure is
            // wrapped in PluginRequisicaoException.
            injector.decorateComponentInstance(container, null, actionHandler);
        } catch (Exception e) {
            log.error("Error in handler for " + act + ": " + e.getMessage(), e);
            throw new PluginRequisicaoException("Erro ao executar a ação solicitada!", e);
        }
        log.info("Returned from action handler");
    }

    private Method getMethod(Class<? extends PluginActionHandler> c, String action) 
            throws HandlerMethodNotFoundException {
        Method[] ml = c.getMethods();
        Method m = null;
        for (int i = 0; i < ml.length; i++) {
            Method mm = ml[i];
            // Logs every public method, including those inherited from Object, on each dispatch.
            log.info("handler: class = " + c.getName() + ", method name = " + mm.getName());
            if (mm.isAnnotationPresent(Handles.class)) {
                Handles h = mm.getAnnotation(Handles.class);
                log.info("handler:             annotation present: " + h.value());
                if (h.value().equals(action)) {
                    log.info("handler:           match!");
                    m = mm;
                    break;
                }
            }
        }
        if (m != null) {
            return m;
        }
        // Procurar pelo nome do método genérico
        for (int i = 0; i < ml.length; i++) {
            Method mm = ml[i];
            // Matches by name alone. With overloads, the first one in getMethods() order is taken,
            // whatever its parameters.
            if (mm.getName().equals(DEFAULT_METHOD_NAME)) {
                m = mm; 
                break;
            }
        }
        if (m == null) {
            throw new HandlerMethodNotFoundException("Handler not found for action: " + action 
                    + " and handler class: " + c.getName());
        }
        return m;
    }
}
