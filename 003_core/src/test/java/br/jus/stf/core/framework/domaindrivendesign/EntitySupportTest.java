/*
 * Tests EntitySupport equality through a minimal entity whose Long identity may be null.
 */
package br.jus.stf.core.framework.domaindrivendesign;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import org.junit.jupiter.api.Test;

/**
 * Equality by identity; a new entity, still without one, equals only itself.
 */
class EntitySupportTest {

	static class Pessoa extends EntitySupport<Pessoa, Long> {
		private final Long id;

		Pessoa(Long id) {
			this.id = id;
		}

		@Override
		public Long identity() {
			return id;
		}
	}

	@Test
	void equalityByIdentityAndWithoutOne() {
		assertEquals(new Pessoa(1L), new Pessoa(1L));
		assertNotEquals(new Pessoa(1L), new Pessoa(2L));
		Pessoa nova = new Pessoa(null);
		assertEquals(nova, nova);
		// Both identities are null, yet the two entities must differ, so an entity without
		// identity equals only its own reference.
		assertNotEquals(nova, new Pessoa(null));
		assertNotEquals(nova, new Pessoa(1L));
	}

}
