/*
 * Creates the two Spring beans for reaching the identity service: an OAuth2 client-credentials
 * template and the client that uses it. Both are configured from identidades.rest.* properties,
 * with built-in defaults for each property.
 */
package br.jus.stf.core.framework.security;

import java.net.URI;
import java.net.URISyntaxException;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.oauth2.client.token.grant.client.ClientCredentialsResourceDetails;

/**
 * Configurador do cliente REST para o Serviço de Identidades.
 */
@Configuration
public class IdentidadesRestConfiguration {
	
	 @Value("${identidades.rest.appName:identidades}")
	 private String appName;
	 @Value("${identidades.rest.baseUrl:http://identidades:8095}")
	 private String baseUrl;
	 @Value("${identidades.rest.tokenUrl:/oauth/token}")
	 private String tokenUrl;
	 @Value("${identidades.rest.client-id:identidades}")
	 private String clientId;
	 @Value("${identidades.rest.client-secret:CLIENT_SECRET_PLACEHOLDER}")
	 private String clientSecret;
	 
	@Bean
	public IdentidadesRestTemplate identidadesRestTemplate() {
		ClientCredentialsResourceDetails resourceDetails = new ClientCredentialsResourceDetails();
		resourceDetails.setId(appName);
		resourceDetails.setClientId(clientId);
		resourceDetails.setClientSecret(clientSecret);
		// The token endpoint is baseUrl and tokenUrl joined as plain strings, so tokenUrl must
		// begin with a slash unless baseUrl ends with one.
		resourceDetails.setAccessTokenUri(baseUrl + tokenUrl);
		
		return new IdentidadesRestTemplate(resourceDetails);
	}
	
	@Bean
	public IdentidadesRestClient identidadesRestClient() throws URISyntaxException {
		URI serviceUri = new URI(baseUrl);
		
		// Calling identidadesRestTemplate() here returns the container's singleton bean because
		// @Configuration classes are proxied. A malformed baseUrl fails with URISyntaxException
		// when this bean is created.
		return new IdentidadesRestClient(identidadesRestTemplate(), serviceUri);
	}
	
}
