/*
 * Runs a call to a legacy system under CAS single sign-on, using the ticket-granting ticket stored
 * in the current user's authentication details. execute reads that ticket, and executeRequest
 * posts it to the CAS tickets endpoint to get a service ticket for the system's check URL. It then
 * sends a GET to that check URL carrying the ticket, and only after that runs the
 * LegacyIntegration's own request. The same RestTemplate makes all three calls, and the HTTP
 * failures of each step are rethrown as LegacyIntegrationException.
 */
package br.jus.stf.core.framework.legacy;

import br.jus.stf.core.framework.security.utils.AuthenticationUtils;

import java.util.Optional;

import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnExpression;
import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.context.annotation.DependsOn;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

/**
 * The bean is created only when application.legacy.enabled is true or unset, and after the
 * trustStoreConfiguration bean.
 */
@Component
@DependsOn({"trustStoreConfiguration"})
@ConditionalOnExpression("${application.legacy.enabled:true}")
public class CasLegacyIntegrationService implements LegacyIntegrationService {	
	
	// Key under which the ticket-granting ticket is read from the user details.
	private static final String CASTGT = "casTGT";
	
	@Value("${seguranca.cas.url:https://login.example/cas}")
	private String casUrl;
	
	@Value("${seguranca.cas.api.tgt:/api/tickets}")
	private String casApiTGT;
	
	// Built once in the constructor and shared by the CAS request, the validation and the service
	// call.
	private RestTemplate restTemplate;
	
	public CasLegacyIntegrationService(RestTemplateBuilder restTemplateBuilder) {
		this.restTemplate = restTemplateBuilder.build();
	}
		
	@Override
	public <Q, R> ResponseEntity<R> execute(LegacyIntegration<Q, R> legacyIntegration) {
		Optional<String> ticketGrantingTicket = 
				AuthenticationUtils.getUserDetail(CASTGT, String.class);
		// With no ticket in the authentication, no HTTP call is made at all.
		if (ticketGrantingTicket.isPresent()) {
			return executeRequest(legacyIntegration, ticketGrantingTicket.get());
		} else {
			throw new LegacyIntegrationException("CASTGT não está presente na autenticação do usuário!");
		}
		
	}	

	// Obtains a service ticket from CAS, validates it against the legacy system and then calls the service
	private <Q, R> ResponseEntity<R> executeRequest(LegacyIntegration<Q, R> legacyIntegration, 
			String ticketGrantingTicket) {
		String systemUrl = systemCheckUrl(legacyIntegration.systemUrl());
		String serviceTicket = requestServiceTicket(systemUrl, ticketGrantingTicket);
		validateServiceTicket(appendTicketUrl(systemUrl, serviceTicket));
		return requestService(legacyIntegration);
	}
	
	private String requestServiceTicket(String systemUrl, String ticketGrantingTicket) {
		try {
			// Form-encoded body holding a single "service" field.
			HttpEntity<?> request = new HttpEntity<>(serviceTicketBody(systemUrl), serviceTicketHeaders());
			ResponseEntity<String> response =  restTemplate.postForEntity(
					serviceTicketUrl(ticketGrantingTicket), request, String.class);
			// The response body is taken as the service ticket text; appendTicketUrl rejects it if
			// it is blank.
			return response.getBody();
		} catch(RuntimeException re) {
			throw new LegacyIntegrationException("Erro na requisição de um service ticket!", re);
		}
	}
	
	private void validateServiceTicket(String systemCheckUrl) {
		try {
			// The response body is ignored; the call only has to succeed, since an error status
			// makes RestTemplate throw.
			restTemplate.getForEntity(systemCheckUrl, Void.class);
		} catch(RuntimeException re) {
			throw new LegacyIntegrationException("Erro na validação do service ticket!", re);
		}
	}
	
	private <Q, R> ResponseEntity<R> requestService(LegacyIntegration<Q, R> legacyIntegration) {
		try {
			return legacyIntegration.execute(restTemplate);
		} catch(RuntimeException re) {
			throw new LegacyIntegrationException("Erro na execução do serviço!", re);
		}
	}
	
	private MultiValueMap<String, String> serviceTicketBody(String systemUrl) {
		MultiValueMap<String, String> body = new LinkedMultiValueMap<>(1);
		body.add("service", systemUrl);
		return body;
	}

	private HttpHeaders serviceTicketHeaders() {
		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
		return headers;
	}
	
	private String serviceTicketUrl(String casTGT) {
		// These are checked on each request, not at startup; a blank property is thrown inside
		// requestServiceTicket's try and so is wrapped.
		Validate.notBlank(casUrl);
		Validate.notBlank(casApiTGT);
		return new StringBuilder(casUrl).append(casApiTGT).append("/").append(casTGT).toString();
	}
	
	private String systemCheckUrl(String systemUrl) {
		// The LegacyIntegration constructor has already rejected a blank systemUrl.
		Validate.notBlank(systemUrl);
		return new StringBuilder(systemUrl).append("/j_spring_cas_security_check").toString();
	}
	
	private String appendTicketUrl(String systemUrl, String serviceTicket) {
		// This check runs outside any try, so a blank ticket surfaces as the Validate exception
		// itself.
		Validate.notBlank(serviceTicket);
		return new StringBuilder(systemUrl).append("?ticket=").append(serviceTicket).toString();
	}		

}
