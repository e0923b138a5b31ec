/*
 * Tests both CasLegacyIntegrationService classes, the one in the legacy package and the one in
 * integration.legacy. Each runs against a MockRestServiceServer bound to the RestTemplate that the
 * service builds. Before each test, user "maria" is logged in with a CAS ticket-granting ticket in
 * her details, and the context is cleared afterwards. The expected sequence is a POST to the CAS
 * tickets endpoint for a service ticket, then a GET of the system's security-check URL carrying
 * that ticket, then the real call. A failure at any step raises LegacyIntegrationException with a
 * message specific to that step.
 */
package br.jus.stf.core.framework.legacy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.content;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.method;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.requestTo;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withStatus;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withSuccess;

import java.util.Map;
import java.util.function.Function;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.test.web.client.MockRestServiceServer;
import org.springframework.web.client.RestTemplate;

/**
 * Both CAS services: the ticket sequence against a mocked CAS and legacy system, and its failures.
 */
class CasLegacyIntegrationServiceTest {

	private static final String CAS = "http://cas.test/cas";
	private static final String SISTEMA = "http://legado.test/sistema";
	private static final String CHECK = SISTEMA + "/j_spring_cas_security_check";

	private MockRestServiceServer server;

	/**
	 * The builder customizer binds a new mock server to each RestTemplate the service creates, so
	 * the server field always points at the latest service. casUrl and casApiTGT are private
	 * fields with no context to fill them, so they are set by reflection.
	 */
	private <S> S service(Function<RestTemplateBuilder, S> constructor) {
		S service = constructor.apply(new RestTemplateBuilder().customizers(rt -> server = MockRestServiceServer.bindTo(rt).build()));
		ReflectionTestUtils.setField(service, "casUrl", CAS);
		ReflectionTestUtils.setField(service, "casApiTGT", "/api/tickets");
		return service;
	}

	private void logIn(Map<String, Object> details) {
		UsernamePasswordAuthenticationToken user = new UsernamePasswordAuthenticationToken("maria", "");
		user.setDetails(details);
		SecurityContextHolder.getContext().setAuthentication(user);
	}

	@BeforeEach
	void maria() {
		// The "casTGT" detail holds the ticket-granting ticket, which becomes the last segment of
		// the ticket URL.
		logIn(Map.of("casTGT", "TGT-1"));
	}

	@AfterEach
	void clear() {
		SecurityContextHolder.clearContext();
	}

	@Test
	void ticketThenCheckThenCall() {
		LegacyIntegrationService service = service(br.jus.stf.core.framework.integration.legacy.CasLegacyIntegrationService::new);
		server.expect(requestTo(CAS + "/api/tickets/TGT-1")).andExpect(method(HttpMethod.POST))
				.andExpect(content().formDataContains(Map.of("service", CHECK)))
				.andRespond(withSuccess("ST-9", MediaType.TEXT_PLAIN));
		// The service ticket from the first step comes back as the ticket query parameter of the
		// security-check URL.
		server.expect(requestTo(CHECK + "?ticket=ST-9")).andRespond(withSuccess());
		server.expect(requestTo(SISTEMA + "/api/processos/1")).andRespond(withSuccess("{\"id\":1}", MediaType.APPLICATION_JSON));

		LegacyIntegration<Void, Map> call = new LegacyIntegration<>(SISTEMA, "/api/processos/1", Map.class);
		assertEquals(Map.of("id", 1), service.execute(call).getBody());
		// verify fails if any expected request was never made, so all three steps must happen.
		server.verify();
	}

	@Test
	void queryValuesKeepTheirCharacters() {
		RestTemplate restTemplate = new RestTemplate();
		server = MockRestServiceServer.bindTo(restTemplate).build();
		// Each reserved character must arrive percent-encoded (&, =, +, space, { and }). Otherwise
		// the value would be split into extra parameters, read as a plus sign, or treated as a URI
		// template variable.
		server.expect(requestTo(SISTEMA + "/api/partes?nome=A%26B%3D1%2B2%20%7Bx%7D&classe=ADI")).andRespond(withSuccess());

		LegacyIntegration<Void, String> call = new LegacyIntegration<>(SISTEMA, "/api/partes", String.class);
		call.appendQueryParameters("nome", "A&B=1+2 {x}");
		call.appendQueryParameters("classe", "ADI");
		// The call runs directly on a plain RestTemplate, with none of the CAS steps, so only
		// query building is checked.
		call.execute(restTemplate);
		server.verify();
	}

	@Test
	void withoutTgtNoRequestIsMade() {
		for (Function<RestTemplateBuilder, LegacyIntegrationService> constructor : java.util.List.<Function<RestTemplateBuilder, LegacyIntegrationService>>of(
				CasLegacyIntegrationService::new, br.jus.stf.core.framework.integration.legacy.CasLegacyIntegrationService::new)) {
			LegacyIntegrationService service = service(constructor);
			// This replaces maria's authentication with one that has no "casTGT". The exception
			// must mention CASTGT, and verify with no expectations proves that no HTTP request was
			// sent.
			logIn(Map.of("lotacao", "SEJ"));
			LegacyIntegrationException e = assertThrows(LegacyIntegrationException.class,
					() -> service.execute(new LegacyIntegration<>(SISTEMA, "/api", String.class)));
			assertTrue(e.getMessage().contains("CASTGT"), e.getMessage());
			server.verify();
		}
	}

	@Test
	void eachStepFailsWithItsOwnMessage() {
		// Each message belongs to the step at the same index: 0 is the ticket request, 1 the
		// ticket validation, and 2 the service call.
		String[] messages = { "service ticket!", "validação do service ticket", "execução do serviço" };
		for (int failing = 0; failing < 3; failing++) {
			LegacyIntegrationService service = service(CasLegacyIntegrationService::new);
			String[] urls = { CAS + "/api/tickets/TGT-1", CHECK + "?ticket=ST-9", SISTEMA + "/api" };
			// Steps before the failing one succeed, and step 0 returns "ST-9" so the check URL
			// matches. The failing step answers 401, and later steps are never expected, so verify
			// also shows that nothing ran after the failure.
			for (int step = 0; step <= failing; step++) {
				server.expect(requestTo(urls[step])).andRespond(step == failing ? withStatus(HttpStatus.UNAUTHORIZED)
						: withSuccess(step == 0 ? "ST-9" : "", MediaType.TEXT_PLAIN));
			}
			LegacyIntegrationException e = assertThrows(LegacyIntegrationException.class,
					() -> service.execute(new LegacyIntegration<>(SISTEMA, "/api", String.class)));
			assertTrue(e.getMessage().contains(messages[failing]), e.getMessage());
			server.verify();
		}
	}

}
