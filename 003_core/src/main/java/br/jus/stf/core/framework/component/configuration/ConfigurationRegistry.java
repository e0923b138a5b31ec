/*
 * Loads the product's configuration entries from a JSON resource once the application is ready,
 * and also publishes them, serialised back to JSON, in the service-discovery instance metadata.
 * The Jackson mapper is built in the constructor, and Spring injects the ApplicationInfoManager
 * before registerOn can run.
 */
package br.jus.stf.core.framework.component.configuration;

import br.jus.stf.core.framework.component.ComponentRegistry;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.ImmutableMap;
import com.netflix.appinfo.ApplicationInfoManager;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.stereotype.Component;

/**
 * Configurações do produto existentes somente em nível de definições do produto.
 * 
 *
 */
@Component
public class ConfigurationRegistry extends ComponentRegistry<ConfigurationConfig, ApplicationReadyEvent, ConfigurationConfiguredEvent> {

	private static String CONFIGURATIONS_FILE = "/configurations.json";
	
	private ObjectMapper mapper;

	@Autowired
	private ApplicationInfoManager applicationInfoManager;
	
	public ConfigurationRegistry() {
		mapper = new ObjectMapper();
	}
	
	@Override
	protected List<ConfigurationConfig> registerOn(ApplicationReadyEvent event) throws Exception {
		List<ConfigurationConfig> configurations = new ArrayList<>();
		
		// A leading slash resolves from the classpath root. If the file is missing the stream is
		// null, so the registry returns an empty list and publishes no metadata.
		InputStream input = this.getClass().getResourceAsStream(CONFIGURATIONS_FILE);
	
		if (input != null) {
			List<ConfigurationConfig> configs = mapper.readValue(input, new TypeReference<List<ConfigurationConfig>>() {});
			configs.forEach(c -> configurations.add(c));

			// The whole list goes under the single key "configurations" as one JSON string.
			applicationInfoManager.registerAppMetadata(ImmutableMap.of("configurations", mapper.writer().writeValueAsString(configurations)));
		}
		
		return configurations;
	} 
	
	@Override
	protected String componentName() {
		return "Configuration";
	}
	
}
