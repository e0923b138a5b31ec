package br.jus.stf.core.framework.component.configuration;

import br.jus.stf.core.framework.component.ComponentConfig;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Uma configuração do arquivo {@code configurations.json}: o identificador e as demais
 * propriedades, mantidas como estão no arquivo.
 * 
 */
public class ConfigurationConfig implements ComponentConfig {

	private String id;

	private final Map<String, Object> properties = new LinkedHashMap<>();

	@Override
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@JsonAnyGetter
	public Map<String, Object> getProperties() {
		return properties;
	}

	@JsonAnySetter
	public void setProperty(String name, Object value) {
		properties.put(name, value);
	}

}
