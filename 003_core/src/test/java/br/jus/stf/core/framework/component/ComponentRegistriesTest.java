/*
 * Loads the three registries and a sample command bean into a fresh context for each test, and
 * records the class of each ComponentConfiguredEvent published. The registries load on
 * ApplicationReadyEvent, and a plain context never emits that event, so setup publishes it by hand
 * after refresh. Each test then looks up entries in one registry, covering both hits and misses.
 * The close in @AfterEach releases the context that @BeforeEach created.
 */
package br.jus.stf.core.framework.component;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.jus.stf.core.framework.component.command.Command;
import br.jus.stf.core.framework.component.command.CommandConfiguredEvent;
import br.jus.stf.core.framework.component.command.CommandRegistry;
import br.jus.stf.core.framework.component.errorhandling.ExceptionErrorConfiguredEvent;
import br.jus.stf.core.framework.component.errorhandling.ExceptionErrorMappingRegistry;
import br.jus.stf.core.framework.component.errorhandling.ValidationErrorConfiguredEvent;
import br.jus.stf.core.framework.component.errorhandling.ValidationErrorMappingRegistry;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * The registries load when the application is ready, publish their events, and answer misses.
 * Mapping files: src/test/resources (the application's) and core-exception-errors.json (core's).
 */
class ComponentRegistriesTest {

	/**
	 * CommandRegistry is expected to find "analisar" under its explicit value as cancelable. It
	 * should find "revisar", which has no value, under its method name as not cancelable.
	 */
	static class Comandos {
		@Command(value = "analisar", cancelable = true)
		public void analisar() {
		}

		@Command
		public void revisar() {
		}
	}

	/**
	 * Collects event classes from the listener below. JUnit 5 creates a new test instance per test
	 * method, so each test sees only its own events.
	 */
	private final List<Class<?>> published = new CopyOnWriteArrayList<>();
	private AnnotationConfigApplicationContext context;

	@BeforeEach
	void ready() {
		context = new AnnotationConfigApplicationContext();
		context.register(ExceptionErrorMappingRegistry.class, ValidationErrorMappingRegistry.class, CommandRegistry.class,
				Comandos.class);
		// The filter keeps lifecycle events such as refresh and ready out of the count, leaving
		// only the registries' own configured events.
		context.addApplicationListener(event -> {
			if (event instanceof ComponentConfiguredEvent) {
				published.add(event.getClass());
			}
		});
		context.refresh();
		// Publishing this event after refresh is what triggers the registries to load, and loading
		// is what makes them publish their configured events.
		context.publishEvent(new ApplicationReadyEvent(new SpringApplication(), new String[0], context, Duration.ZERO));
	}

	@AfterEach
	void close() {
		context.close();
	}

	@Test
	void eachRegistryPublishesItsConfiguredEventOnce() {
		// Three entries that contain all three distinct classes means each registry published its
		// event exactly once, with no duplicates.
		assertEquals(3, published.size());
		assertTrue(published.containsAll(List.of(ExceptionErrorConfiguredEvent.class,
				ValidationErrorConfiguredEvent.class, CommandConfiguredEvent.class)));
	}

	@Test
	void exceptionMappingsApplicationBeforeCoreAndGenericFallback() {
		ExceptionErrorMappingRegistry registry = context.getBean(ExceptionErrorMappingRegistry.class);
		// The application's mapping file is expected to be consulted before core's, so this class
		// resolves to 410. AccessException, mapped in core, gives 403.
		assertEquals(410, registry.find("br.jus.stf.core.framework.errorhandling.CompleteTaskException").getHttpCode());
		assertEquals(403, registry.find("br.jus.stf.core.framework.security.AccessException").getHttpCode());
		// An unmapped class name returns the shared UNKNOWN_EXCEPTION_ERROR constant itself, which
		// carries HTTP 500.
		assertSame(ExceptionErrorMappingRegistry.UNKNOWN_EXCEPTION_ERROR, registry.find("java.lang.Exception"));
		assertEquals(500, registry.find("java.lang.Exception").getHttpCode());
		// The codes are scanned in order: "x" has no mapping, so the next code,
		// "java.lang.IllegalStateException", supplies internal code "010.002". With "x" alone the
		// result falls back to the unknown error.
		assertEquals("010.002", registry.findByValidationCodes(new String[] { "x", "java.lang.IllegalStateException" }).getInternalCode());
		assertSame(ExceptionErrorMappingRegistry.UNKNOWN_EXCEPTION_ERROR, registry.findByValidationCodes(new String[] { "x" }));
	}

	@Test
	void validationMappingsFirstMappedCodeWinsElse422() {
		ValidationErrorMappingRegistry registry = context.getBean(ValidationErrorMappingRegistry.class);
		// The arrays run from the most to the least specific code, and the first code with a
		// mapping decides the result, giving 413 here. With no mapped code, including an empty
		// array, the result is a generic entry with id "generico" and HTTP 422. By contrast, find
		// returns null on a miss.
		assertEquals(413, registry.findByValidationCodes(new String[] { "Size.command.reason", "Size" }).getHttpCode());
		assertEquals(400, registry.findByValidationCodes(new String[] { "NotNull.command.taskId", "NotNull" }).getHttpCode());
		assertEquals(422, registry.findByValidationCodes(new String[] { "Email" }).getHttpCode());
		assertEquals("generico", registry.findByValidationCodes(new String[0]).getId());
		assertNull(registry.find("Email"));
	}

	@Test
	void commandsByValueOrMethodName() {
		CommandRegistry registry = context.getBean(CommandRegistry.class);
		assertTrue(registry.find("analisar").isCancelable());
		assertFalse(registry.find("revisar").isCancelable());
		// An unregistered command name gives null rather than a default entry.
		assertNull(registry.find("arquivar"));
	}

}
