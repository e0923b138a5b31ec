/*
 * Describes one HTTP call to a legacy system: a base system URL, a service path resolved against
 * it, a method, headers, an optional body and the response type. The constructor validates the
 * URLs and stores serviceUrl already encoded. Callers may then change the method, headers and body
 * and add query parameters before execute sends the request with the RestTemplate it is given.
 * CasLegacyIntegrationService reads systemUrl for the CAS steps and then calls execute.
 */
package br.jus.stf.core.framework.legacy;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;

import org.apache.commons.lang3.Validate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;
import org.springframework.web.util.UriUtils;

public class LegacyIntegration<Q, R> {
	
	private String systemUrl;
	private String serviceUrl;
	private Q requestBody;
	/**
	 * Defaults: a GET with empty headers, and no body until setRequestBody is called.
	 */
	private HttpMethod method = HttpMethod.GET;
	private HttpHeaders headers = new HttpHeaders();
	private Class<R> responseClass;
	
	public LegacyIntegration(String systemUrl, String serviceUrl, Class<R> responseClass) {
		try {
			// systemUrl must be set first because setServiceUrl concatenates it.
			setSystemUrl(systemUrl);
			setServiceUrl(serviceUrl);
			setResponseClass(responseClass);
		} catch(MalformedURLException e) {
			throw new LegacyIntegrationException("URL de integração inválida!", e);
		} catch(RuntimeException re) {
			throw new LegacyIntegrationException("Configuração de integração inválida!", re);
		}
	}

	public String systemUrl() {
		return systemUrl;
	}

	public String serviceUrl() {
		return serviceUrl;
	}

	public HttpMethod method() {
		return method;
	}

	public void setMethod(HttpMethod method) {
		Validate.notNull(method);
		this.method = method;
	}

	/**
	 * Returns the live instance, so headers added by the caller are sent, because request() wraps
	 * this same object.
	 */
	public HttpHeaders headers() {
		return headers;
	}
	
	public void setRequestBody(Q requestBody) {
		this.requestBody = requestBody;			
	}
	
	/**
	 * Rewrites serviceUrl, so repeated calls keep adding parameters. The URL must be http or
	 * https. Each value is percent-encoded, so '&', '=', '+' or braces stay part of it.
	 */
	public void appendQueryParameters(String parameter, Object... values) {
		// Several values repeat the parameter: ("id", 1, 2) adds ?id=1&id=2.
		this.serviceUrl = UriComponentsBuilder.fromHttpUrl(serviceUrl)
			.queryParam(parameter, UriUtils.encodeUriVariables(values))
			.build().toUriString();
	}

	public ResponseEntity<R> execute(RestTemplate restTemplate) {		
		// serviceUrl is already encoded: as a URI it is sent as it is, neither expanded nor encoded again
		return restTemplate.exchange(URI.create(serviceUrl), method, request(), responseClass);
	}
	
	private void setSystemUrl(String systemUrl) throws MalformedURLException {
		Validate.notBlank(systemUrl);
		// A trailing slash is refused so that joining "/path" or the CAS check suffix never yields
		// "//".
		Validate.isTrue(!systemUrl.endsWith("/"));
		this.systemUrl = new URL(systemUrl).toString();
	}
	
	private void setServiceUrl(String serviceUrl) throws MalformedURLException {
		Validate.notBlank(serviceUrl);
		Validate.isTrue(serviceUrl.startsWith("/"));
		this.serviceUrl = UriComponentsBuilder.fromUriString(new URL(systemUrl + serviceUrl).toString())
			.build().encode().toUriString();
	}
	
	private void setResponseClass(Class<R> responseClass) {
		Validate.notNull(responseClass);
		this.responseClass = responseClass;
	}	
	
	/**
	 * A new entity is built on each execute, using the current body and headers.
	 */
	private HttpEntity<Q> request() {
		return new HttpEntity<>(requestBody, headers);
	}	
	
}
