/*
 * Runs DlqRabbitFallbackPropertiesConfiguration without a Spring context. The private fields
 * applicationName and env are set by reflection, and a mocked ApplicationContext supplies the
 * beans annotated with EnableBinding. configureDlqs then writes Rabbit consumer properties into
 * the environment, and the test reads them back.
 */
package br.jus.stf.core.framework.stream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.cloud.stream.annotation.EnableBinding;
import org.springframework.cloud.stream.annotation.Input;
import org.springframework.context.ApplicationContext;
import org.springframework.core.env.StandardEnvironment;
import org.springframework.messaging.SubscribableChannel;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * The settings that give each input a dead-letter queue (the retry on the broker: examples/core).
 */
class DlqRabbitTest {

	public interface Entradas {
		@Input("documentos")
		SubscribableChannel documentos();
	}

	@EnableBinding(Entradas.class)
	public static class Ligacao {
	}

	private ApplicationContext context() {
		ApplicationContext context = mock(ApplicationContext.class);
		// The "outra" bean is a plain Object without the annotation, so the configuration must
		// skip beans whose class declares no bindings while still handling "ligacao".
		when(context.getBeansWithAnnotation(EnableBinding.class)).thenReturn(Map.of("ligacao", new Ligacao(), "outra", new Object()));
		return context;
	}

	@Test
	void inputsGetDeadLetterQueuesAndTheApplicationAsGroup() {
		DlqRabbitFallbackPropertiesConfiguration configuration = new DlqRabbitFallbackPropertiesConfiguration();
		StandardEnvironment env = new StandardEnvironment();
		ReflectionTestUtils.setField(configuration, "applicationName", "app");
		ReflectionTestUtils.setField(configuration, "env", env);
		configuration.setApplicationContext(context());
		configuration.configureDlqs();

		// The binding name inside the property keys comes from the @Input value "documentos". The
		// consumer group comes from applicationName, here "app".
		assertEquals("true", env.getProperty("spring.cloud.stream.rabbit.bindings[documentos].consumer.autoBindDlq"));
		assertEquals("true", env.getProperty("spring.cloud.stream.rabbit.bindings[documentos].consumer.republishToDlq"));
		assertEquals("app", env.getProperty("spring.cloud.stream.bindings[documentos].group"));
	}

}
