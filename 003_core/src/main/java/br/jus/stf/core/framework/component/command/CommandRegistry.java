/*
 * When the application is ready, scans every bean whose type is in a br.jus.stf package for
 * methods carrying Command, including as a merged annotation, and turns each one into a
 * CommandConfig. ComponentRegistry then keeps the first configuration for each id and publishes
 * CommandConfiguredEvent.
 */
package br.jus.stf.core.framework.component.command;

import br.jus.stf.core.framework.component.ComponentRegistry;

import java.util.ArrayList;
import java.util.List;

import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.ApplicationContext;
import org.springframework.core.annotation.AnnotatedElementUtils;
import org.springframework.stereotype.Component;
import org.springframework.util.ClassUtils;
import org.springframework.util.ReflectionUtils;

/**
 * Registro dos métodos anotados com {@link Command} nos beans da aplicação. O identificador do
 * comando é o valor da anotação ou, sem ele, o nome do método.
 * 
 */
@Component
public class CommandRegistry extends ComponentRegistry<CommandConfig, ApplicationReadyEvent, CommandConfiguredEvent> {

	@Override
	protected List<CommandConfig> registerOn(ApplicationReadyEvent event) {
		List<CommandConfig> commands = new ArrayList<>();
		ApplicationContext context = event.getApplicationContext();

		for (String name : context.getBeanDefinitionNames()) {
			// getType can return null for a bean whose type cannot be determined, and that bean is
			// skipped.
			Class<?> type = context.getType(name);
			if (type != null && type.getName().startsWith("br.jus.stf")) {
				// getUserClass unwraps a proxy subclass so the annotations on the declared methods
				// are found; doWithMethods also walks superclasses. When two methods share an id,
				// only the first is kept.
				ReflectionUtils.doWithMethods(ClassUtils.getUserClass(type), method -> {
					Command command = AnnotatedElementUtils.findMergedAnnotation(method, Command.class);
					if (command != null) {
						// Example: @Command without a value on a method named assinar gives the id
						// "assinar".
						String id = command.value().isEmpty() ? method.getName() : command.value();
						commands.add(new CommandConfig(id, command.cancelable()));
					}
				});
			}
		}
		return commands;
	}

	@Override
	protected String componentName() {
		return "Command";
	}

}
