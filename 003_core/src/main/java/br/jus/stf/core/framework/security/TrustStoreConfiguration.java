package br.jus.stf.core.framework.security;

import javax.annotation.PostConstruct;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;

/**
 * Define o trust store da JVM, usado nas conexões HTTPS (por exemplo com o CAS), quando as
 * configurações o informam. Sem elas, vale o trust store padrão da JVM.
 */
@Configuration
public class TrustStoreConfiguration {

	@Value("${seguranca.truststore.path:}")
	private String trustStore;

	@Value("${seguranca.truststore.password:}")
	private String trustStorePassword;

	@PostConstruct
	public void configureTrustStore() {
		if (StringUtils.isNotBlank(trustStore)) {
			System.setProperty("javax.net.ssl.trustStore", trustStore);
			System.setProperty("javax.net.ssl.trustStorePassword", trustStorePassword);
		}
	}

}
