/*
 * Contract for running a LegacyIntegration and returning its typed response.
 */
package br.jus.stf.core.framework.legacy;

import org.springframework.http.ResponseEntity;

public interface LegacyIntegrationService {

	public <Q, R> ResponseEntity<R> execute(LegacyIntegration<Q, R> legacyIntegration);
	
}
