/*
 * Starts Spring contexts by hand to check how the security, legacy and integration packages wire
 * themselves from properties. The first test turns on the CAS profile and puts the base URL and
 * trust-store path first among the property sources. It then checks the token URI, the bean names
 * of every LegacyIntegrationService and the JVM trust-store property. Because that wiring changes
 * global system properties, the finally block puts them back. The second test registers only
 * IdentidadesRestTemplateConfiguration and expects it to build the same token URI.
 */
package br.jus.stf.core.framework;

import static org.junit.jupiter.api.Assertions.assertEquals;

import br.jus.stf.core.framework.legacy.LegacyIntegrationService;
import br.jus.stf.core.framework.security.IdentidadesRestTemplate;
import br.jus.stf.core.framework.security.IdentidadesRestTemplateConfiguration;

import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.env.MapPropertySource;
import org.springframework.security.oauth2.client.resource.OAuth2ProtectedResourceDetails;

/**
 * The security and CAS components scanned together with the profile cas: one Identidades template
 * (the fuller configuration's), both CAS services, and the trust store from the settings; the
 * other Identidades configuration, alone, takes the same settings.
 */
class StartUpTest {

	@Test
	void casProfileIdentidadesAndTrustStore() {
		// Saved before the refresh because the refreshed context is expected to set
		// javax.net.ssl.trustStore for the whole JVM, and the finally block restores this value or
		// clears the property.
		String trustStore = System.getProperty("javax.net.ssl.trustStore");
		try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext()) {
			context.getEnvironment().setActiveProfiles(Profiles.CAS);
			// addFirst gives these test values priority over every other property source in the
			// environment.
			context.getEnvironment().getPropertySources().addFirst(new MapPropertySource("teste", Map.of(
					"identidades.rest.baseUrl", "http://127.0.0.1:1", "seguranca.truststore.path", "/tmp/cacerts")));
			// A plain AnnotationConfigApplicationContext has no Boot auto-configuration, so the
			// RestTemplateBuilder the scanned components need is registered here.
			context.registerBean(RestTemplateBuilder.class, () -> new RestTemplateBuilder());
			context.scan("br.jus.stf.core.framework.security", "br.jus.stf.core.framework.legacy",
					"br.jus.stf.core.framework.integration");
			context.refresh();

			OAuth2ProtectedResourceDetails resource = context.getBean(IdentidadesRestTemplate.class).getResource();
			assertEquals("http://127.0.0.1:1/oauth/token", resource.getAccessTokenUri());
			assertEquals(Set.of("casLegacyIntegrationService", "casIntegrationService"),
					context.getBeansOfType(LegacyIntegrationService.class).keySet());
			assertEquals("/tmp/cacerts", System.getProperty("javax.net.ssl.trustStore"));
		} finally {
			if (trustStore == null) {
				System.clearProperty("javax.net.ssl.trustStore");
			} else {
				System.setProperty("javax.net.ssl.trustStore", trustStore);
			}
			// The password is cleared rather than restored, because the test never saved a
			// previous value for it.
			System.clearProperty("javax.net.ssl.trustStorePassword");
		}
	}

	@Test
	void templateConfigurationAloneTakesTheTokenPathUnderBaseUrl() {
		try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext()) {
			context.getEnvironment().getPropertySources().addFirst(new MapPropertySource("teste",
					Map.of("identidades.rest.baseUrl", "http://127.0.0.1:1")));
			context.register(IdentidadesRestTemplateConfiguration.class);
			context.refresh();

			assertEquals("http://127.0.0.1:1/oauth/token",
					context.getBean(IdentidadesRestTemplate.class).getResource().getAccessTokenUri());
		}
	}

}
