package br.jus.stf.core.framework.component;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.ApplicationListener;
import org.springframework.core.ResolvableType;

/**
 * Registro dos componentes do produto. Ao receber o evento {@code E}, carrega as configurações
 * {@code C} e publica um novo evento {@code P} para indicar que os componentes foram configurados.
 * 
 * @param <C> o tipo da configuração do componente
 * @param <E> o evento que dispara o registro
 * @param <P> o evento publicado após o registro
 */
public abstract class ComponentRegistry<C extends ComponentConfig, E extends ApplicationEvent, P extends ComponentConfiguredEvent>
		implements ApplicationListener<E> {

	private static final Logger LOGGER = LoggerFactory.getLogger(ComponentRegistry.class);

	/**
	 * Configurações pelo identificador; a primeira registrada com um identificador prevalece.
	 */
	private final Map<String, C> components = new LinkedHashMap<>();

	@Autowired
	private ApplicationEventPublisher publisher;

	@Override
	public void onApplicationEvent(E event) {
		List<C> configs;
		try {
			configs = registerOn(event);
		} catch (Exception e) {
			throw new IllegalStateException("Erro ao registrar os componentes: " + componentName(), e);
		}
		configs.forEach(c -> components.putIfAbsent(c.getId(), c));
		LOGGER.info("{}: {} componente(s) registrado(s).", componentName(), components.size());
		publisher.publishEvent(BeanUtils.instantiateClass(configuredEventType()));
	}

	/**
	 * @param id o identificador da configuração
	 * @return a configuração registrada ou {@code null} se não houver
	 */
	public C find(String id) {
		return components.get(id);
	}

	/**
	 * Carrega as configurações dos componentes.
	 * 
	 * @param event o evento que disparou o registro
	 * @return as configurações carregadas
	 * @throws Exception se as configurações não puderem ser carregadas
	 */
	protected abstract List<C> registerOn(E event) throws Exception;

	/**
	 * @return o nome do componente, usado nos registros de log
	 */
	protected abstract String componentName();

	@SuppressWarnings("unchecked")
	private Class<P> configuredEventType() {
		return (Class<P>) ResolvableType.forClass(getClass()).as(ComponentRegistry.class).resolveGeneric(2);
	}

}
