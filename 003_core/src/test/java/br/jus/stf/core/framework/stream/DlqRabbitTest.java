package br.jus.stf.core.framework.stream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.core.MessageListener;
import org.springframework.amqp.core.MessageProperties;
import org.springframework.amqp.rabbit.config.SimpleRabbitListenerEndpoint;
import org.springframework.amqp.rabbit.connection.ConnectionFactory;
import org.springframework.amqp.rabbit.core.RabbitAdmin;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.amqp.rabbit.listener.RabbitListenerEndpointRegistrar;
import org.springframework.cloud.stream.annotation.EnableBinding;
import org.springframework.cloud.stream.annotation.Input;
import org.springframework.context.ApplicationContext;
import org.springframework.core.env.StandardEnvironment;
import org.springframework.messaging.SubscribableChannel;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * The dead-letter retry, without a broker: the delayed-message exchange it sends to needs a
 * broker plugin that is not available here.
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

		assertEquals("true", env.getProperty("spring.cloud.stream.rabbit.bindings[documentos].consumer.autoBindDlq"));
		assertEquals("true", env.getProperty("spring.cloud.stream.rabbit.bindings[documentos].consumer.republishToDlq"));
		assertEquals("app", env.getProperty("spring.cloud.stream.bindings[documentos].group"));
	}

	@Test
	void failedMessagesGoBackThroughTheDelayExchangeWithGrowingDelay() {
		DlqRabbitListenerConfigurer configurer = new DlqRabbitListenerConfigurer(mock(ConnectionFactory.class));
		RabbitTemplate template = mock(RabbitTemplate.class);
		RabbitAdmin admin = mock(RabbitAdmin.class);
		RabbitListenerEndpointRegistrar registrar = mock(RabbitListenerEndpointRegistrar.class);
		ReflectionTestUtils.setField(configurer, "applicationName", "app");
		ReflectionTestUtils.setField(configurer, "delayInterval", 1000);
		ReflectionTestUtils.setField(configurer, "rabbitTemplate", template);
		ReflectionTestUtils.setField(configurer, "rabbitAdmin", admin);
		configurer.setApplicationContext(context());
		configurer.configureRabbitListeners(registrar);
		configurer.start();

		ArgumentCaptor<SimpleRabbitListenerEndpoint> endpoint = ArgumentCaptor.forClass(SimpleRabbitListenerEndpoint.class);
		verify(registrar).registerEndpoint(endpoint.capture());
		assertEquals("[documentos.app.dlq]", endpoint.getValue().getQueueNames().toString());
		verify(admin).declareBinding(any());
		assertTrue(configurer.delayExchange().isDelayed());

		MessageProperties properties = new MessageProperties();
		properties.setHeader("x-exception-stacktrace", "at ...");
		Message message = new Message(new byte[0], properties);
		MessageListener listener = (MessageListener) endpoint.getValue().getMessageListener();
		listener.onMessage(message);
		listener.onMessage(message);

		verify(template, org.mockito.Mockito.times(2)).send("dlqReRouter.app", "documentos.app", message);
		assertEquals(2, (Integer) properties.getHeader("x-retries"));
		assertEquals(2000, (Integer) properties.getHeader("x-delay"));
		assertFalse(properties.getHeaders().containsKey("x-exception-stacktrace"));
	}

}
