/*
 * Subclasses Spring's OAuth2RestTemplate without adding behavior, giving the resource-details
 * constructor a distinct type that other beans can depend on.
 */
package br.jus.stf.core.framework.security;

import org.springframework.security.oauth2.client.OAuth2RestTemplate;
import org.springframework.security.oauth2.client.resource.OAuth2ProtectedResourceDetails;

/**
 * Extended OAuth2RestTemplate
 */
public class IdentidadesRestTemplate extends OAuth2RestTemplate {

  public IdentidadesRestTemplate(OAuth2ProtectedResourceDetails resource) {
    super(resource);
  }
}
