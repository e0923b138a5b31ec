/*
 * Registers an IdentidadesRestTemplate bean that authenticates to the identidades service with
 * OAuth2 client credentials, all read from identidades.rest properties that have defaults.
 */
package br.jus.stf.core.framework.security;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.oauth2.client.token.grant.client.ClientCredentialsResourceDetails;

@Configuration
@ConditionalOnMissingBean(IdentidadesRestConfiguration.class)
public class IdentidadesRestTemplateConfiguration {

	@Value("${identidades.rest.appName:identidades}")
	private String appName;
	
	@Value("${identidades.rest.baseUrl:http://identidades:8095}")
	private String baseUrl;
	
	@Value("${identidades.rest.tokenUrl:/oauth/token}")
	private String tokenUrl;
	
	@Value("${identidades.rest.client-id:CLIENT_ID}")
	private String clientId;
	
	@Value("${identidades.rest.client-secret:CLIENT_SECRET}")
	private String clientSecret;
	
	/**
	 * The template gets OAuth2 client credentials from the properties, with the resource id taken
	 * from appName; as in IdentidadesRestConfiguration, tokenUrl is a path under baseUrl.
	 */
	@Bean
	public IdentidadesRestTemplate identidadesRestTemplate() {
		ClientCredentialsResourceDetails resourceDetails = new ClientCredentialsResourceDetails();
		resourceDetails.setId(appName);
		resourceDetails.setClientId(clientId);
		resourceDetails.setClientSecret(clientSecret);
		resourceDetails.setAccessTokenUri(baseUrl + tokenUrl);
		
		return new IdentidadesRestTemplate(resourceDetails);
	}
}
