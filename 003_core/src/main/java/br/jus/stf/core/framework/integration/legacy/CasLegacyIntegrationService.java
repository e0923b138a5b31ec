package br.jus.stf.core.framework.integration.legacy;

import br.jus.stf.core.framework.legacy.LegacyIntegration;
import br.jus.stf.core.framework.legacy.LegacyIntegrationException;
import br.jus.stf.core.framework.legacy.LegacyIntegrationService;
import br.jus.stf.core.framework.security.utils.AuthenticationUtils;

import java.util.Optional;

import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.context.annotation.DependsOn;
import org.springframework.context.annotation.Profile;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

/**
 * Serviço que realiza requisições REST a serviços da versão legada por
 * autenticação CAS.
 */
@Component("casIntegrationService")
@DependsOn("trustStoreConfiguration")
@Profile("cas")
public class CasLegacyIntegrationService implements LegacyIntegrationService {

	/**
	 * Key under which the user's authentication details hold the CAS ticket granting ticket.
	 */
	private static final String CASTGT = "casTGT";
	
	@Value("${seguranca.cas.url:https://cas-server.example/cas}")
	private String casUrl;
	
	@Value("${seguranca.cas.api.tgt:/api/tickets}")
	private String casApiTGT;
	
	private RestTemplate restTemplate;
	
	/**
	 * A single RestTemplate serves the CAS calls and is also handed to each integration in
	 * requestService.
	 */
	public CasLegacyIntegrationService(RestTemplateBuilder restTemplateBuilder) {			
		restTemplate = restTemplateBuilder.build();
	}
	
	@Override
	public <Q, R> ResponseEntity<R> execute(LegacyIntegration<Q, R> legacyIntegration) {
		// Recupera o TGT do usuário
		Optional<String> ticketGrantingTicket = AuthenticationUtils.getUserDetail(CASTGT, String.class);
		
		// Without a TGT no HTTP request is made at all.
		if (ticketGrantingTicket.isPresent()) {
			return executeRequest(legacyIntegration, ticketGrantingTicket.get());
		}
		throw new LegacyIntegrationException("CASTGT não está presente na autenticação do usuário!");
	}
	
	/**
	 * Efetua a requisição do serviço legado por meio da autenticação CAS.
	 * 
	 * @param legacyIntegration a configuração da integração legada.
	 * @param ticketGrantingTicket o TGT associado ao usuário.
	 * @return a resposta do serviço legado.
	 */
	private <Q, R> ResponseEntity<R> executeRequest(LegacyIntegration<Q, R> legacyIntegration, String ticketGrantingTicket) {
		// Runs before any try block, so a blank system URL surfaces as a Validate exception rather
		// than LegacyIntegrationException.
		String systemUrl = systemCheckUrl(legacyIntegration.systemUrl());
		
		// Obtém o Service Ticket.
		String serviceTicket = requestServiceTicket(systemUrl, ticketGrantingTicket);
		
		// Faz a autenticação no sistema alvo.
		validateServiceTicket(appendTicketUrl(systemUrl, serviceTicket));
				
		// Executa a requisição ao sistema alvo.
		return requestService(legacyIntegration);
	}
	
	/**
	 * Obtem o Service Ticket a partir do Ticket Granting Ticket do usuário na autenticação CAS.
	 * 
	 * @param systemUrl a URL da checagem do CAS de um sistema legado.
	 * @param ticketGrantingTicket o TGT associado ao usuário.
	 * @return o Service Ticket do sistema legado.
	 */
	private String requestServiceTicket(String systemUrl, String ticketGrantingTicket) {
		// Any RuntimeException, including RestTemplate's errors on 4xx/5xx replies and blank CAS
		// properties in serviceTicketUrl, is wrapped here.
		try {
			HttpEntity<?> request =
					new HttpEntity<>(serviceTicketBody(systemUrl), serviceTicketHeaders());
			ResponseEntity<String> response = restTemplate.postForEntity(
					serviceTicketUrl(ticketGrantingTicket), request, String.class);
			
			// The whole response body is taken as the service ticket. An empty body fails notBlank
			// in appendTicketUrl, outside any try.
			return response.getBody();
		} catch (RuntimeException re) {
			throw new LegacyIntegrationException("Erro na requisição de um service ticket!", re);
		}
	}
	
	/**
	 * Efetua a validação do service ticket no sistema legado.
	 * 
	 * @param systemCheckUrl a URL de validação do sistema legado.
	 */
	private void validateServiceTicket(String systemCheckUrl) {
		try {
			restTemplate.getForEntity(systemCheckUrl, Void.class);
		} catch (RuntimeException re) {
			throw new LegacyIntegrationException("Erro na validação do service ticket!", re);
		}
	}
	
	/**
	 * Efetua a requisição ao serviço legado.
	 * 
	 * @param legacyIntegration a configuração da integração legada.
	 * @return a resposta do serviço legado.
	 */
	private <Q, R> ResponseEntity<R> requestService(LegacyIntegration<Q, R> legacyIntegration) {
		try {
			return legacyIntegration.execute(restTemplate);
		} catch (RuntimeException re) {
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
		Validate.notBlank(casUrl);
		Validate.notBlank(casApiTGT);
		return new StringBuilder(casUrl)
				.append(casApiTGT)
				.append("/")
				.append(casTGT)
				.toString();
	}
	
	private String systemCheckUrl(String systemUrl) {
		Validate.notBlank(systemUrl);
		return new StringBuilder(systemUrl)
				.append("/j_spring_cas_security_check")
				.toString();
	}
	
	/**
	 * The ticket is appended unencoded after "?", so the given URL must not already carry a query
	 * string.
	 */
	private String appendTicketUrl(String systemUrl, String serviceTicket) {
		Validate.notBlank(serviceTicket);
		return new StringBuilder(systemUrl)
				.append("?ticket=")
				.append(serviceTicket)
				.toString();
	}
}
