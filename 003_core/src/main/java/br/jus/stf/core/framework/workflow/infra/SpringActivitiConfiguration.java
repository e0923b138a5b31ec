package br.jus.stf.core.framework.workflow.infra;

import java.io.InputStream;

import org.activiti.spring.SpringProcessEngineConfiguration;

/**
 * 
 * Implementação que sobrescreve a configuração para ler o arquivo de mapeamento padrão a partir do classloader.
 * Este novo método permite que os arquivos de mapeamento personalizados sejam lidos a partir de um jar de um módulo.
 *
 */
public class SpringActivitiConfiguration extends SpringProcessEngineConfiguration {

	@Override
	protected InputStream getMyBatisXmlConfigurationSteam() {
		return getResourceAsStream("activiti/mybatis/mappings.xml");
	}
}
