package br.jus.stf.core.framework.component;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.EnableAspectJAutoProxy;
import org.springframework.scheduling.annotation.EnableAsync;

/**
 * Configurações genéricas do framework dos componentes. Inclui a configuração de AspectJ genérica para a aplicação. 
 * 
 *
 */
@Configuration
@EnableAspectJAutoProxy
@EnableAsync(proxyTargetClass = true)
public class ComponentConfiguration {	
	
}
