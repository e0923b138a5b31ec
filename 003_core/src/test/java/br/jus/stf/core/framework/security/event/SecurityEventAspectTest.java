/*
 * Wraps a listener in an AspectJ proxy that carries SecurityEventAspect, with a mocked
 * IdentidadesRestClient. The mock returns the authority "analista" and lotacao "SEJ" for "maria".
 * The listener records one line per call, so a single string shows what the aspect put in the
 * security context and that every argument reached the method. A second test checks that an event
 * without a creator is rejected before the listener runs.
 */
package br.jus.stf.core.framework.security.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import br.jus.stf.core.framework.security.IdentidadesRestClient;
import br.jus.stf.core.framework.security.utils.AuthenticationUtils;
import br.jus.stf.core.shared.eventos.ModeloExcluido;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.aop.aspectj.annotation.AspectJProxyFactory;
import org.springframework.cloud.stream.annotation.StreamListener;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * The aspect around a stream listener: the listener runs as the event's creator, with the
 * authorities that Identidades gives, and the security context is cleared afterwards.
 */
class SecurityEventAspectTest {

	public static class Ouvinte {
		final List<String> calls = new ArrayList<>();

		@StreamListener("modelos")
		public void receber(ModeloExcluido evento, String cabecalho) {
			// Line format: login, authorities list, lotacao (or null), then the header argument.
			calls.add(AuthenticationUtils.getLogin() + " " + AuthenticationUtils.getAuthorities()
					+ " " + AuthenticationUtils.getUserDetail("lotacao", String.class).orElse(null) + " " + cabecalho);
		}
	}

	/**
	 * Ouvinte implements no interface, so the proxy must subclass the target class. The mock goes
	 * by reflection into the aspect's private field because no context injects it.
	 */
	private Ouvinte proxy(Ouvinte target) {
		IdentidadesRestClient identidades = mock(IdentidadesRestClient.class);
		when(identidades.recuperarDetalhesDoUsuario("maria"))
				.thenReturn(Map.of("authorities", List.of("analista"), "lotacao", "SEJ"));
		SecurityEventAspect aspect = new SecurityEventAspect();
		ReflectionTestUtils.setField(aspect, "identidadesRestClient", identidades);
		AspectJProxyFactory factory = new AspectJProxyFactory(target);
		factory.setProxyTargetClass(true);
		factory.addAspect(aspect);
		return factory.getProxy();
	}

	@Test
	void listenerRunsAsTheCreatorWithAllItsArguments() {
		Ouvinte ouvinte = new Ouvinte();
		ModeloExcluido evento = new ModeloExcluido(1L);
		// createdBy is the login the aspect is expected to authenticate as before calling the
		// listener.
		evento.setCreatedBy("maria");
		proxy(ouvinte).receber(evento, "h1");
		assertEquals(List.of("maria [analista] SEJ h1"), ouvinte.calls);
		// After the listener returns, the aspect must have cleared the security context again.
		assertNull(AuthenticationUtils.getAuthentication());
	}

	@Test
	void eventWithoutCreatorIsRefused() {
		Ouvinte ouvinte = new Ouvinte();
		IllegalStateException e = assertThrows(IllegalStateException.class,
				() -> proxy(ouvinte).receber(new ModeloExcluido(1L), "h1"));
		assertTrue(e.getMessage().contains("createdBy"));
		assertTrue(ouvinte.calls.isEmpty());
	}

}
