/*
 * At startup, collects the @Input binding methods of br.jus.stf @EnableBinding beans and adds
 * Rabbit binder properties for each one. These turn on autoBindDlq and republishToDlq and set the
 * consumer group to spring.application.name. configureDlqs runs as a post-construct step, after
 * setApplicationContext has stored the context it reads. It walks each listed binding class by
 * reflection and appends a single property source to the environment.
 */
package br.jus.stf.core.framework.stream;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Properties;

import javax.annotation.PostConstruct;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.cloud.stream.annotation.EnableBinding;
import org.springframework.cloud.stream.annotation.Input;
import org.springframework.cloud.stream.binding.BindingBeanDefinitionRegistryUtils;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.MutablePropertySources;
import org.springframework.core.env.PropertiesPropertySource;
import org.springframework.util.ReflectionUtils;

/**
 * Configuration for adding properties to environment to enable autoBindDlq and republishToDlq
 * and to set the consumer group for the @Input annotated binding methods.
 * 
 *
 */
@Configuration
@ConditionalOnClass(EnableBinding.class)
@Profile("!test")
public class DlqRabbitFallbackPropertiesConfiguration implements ApplicationContextAware {

  @Value("${spring.application.name}")
  private String applicationName;

  @Autowired
  private ConfigurableEnvironment env;

  private ApplicationContext applicationContext;

  @PostConstruct
  public void configureDlqs() {
    Properties properties = new Properties();

    Collection<Object> enableBindingBeans = this.applicationContext
        .getBeansWithAnnotation(EnableBinding.class).values();
    for (Object bean : enableBindingBeans) {

      // Beans whose runtime class name is outside the br.jus.stf prefix are skipped, including
      // @EnableBinding beans supplied by libraries.
      if (!bean.getClass().getName().startsWith("br.jus.stf")) {
        continue;
      }

      EnableBinding binding = AnnotationUtils.findAnnotation(bean.getClass(), EnableBinding.class);
      for (Class<?> bindingClazz : binding.value()) {

        ReflectionUtils.doWithMethods(bindingClazz, new ReflectionUtils.MethodCallback() {
          @Override
          public void doWith(Method method) throws IllegalArgumentException {
            Input input = AnnotationUtils.findAnnotation(method, Input.class);

            if (input != null) {
              // For an input binding named orders in application app, this yields
              // spring.cloud.stream.rabbit.bindings[orders].consumer.autoBindDlq=true, the
              // matching republishToDlq=true and spring.cloud.stream.bindings[orders].group=app. A
              // binding found twice just rewrites the same values.
              String name = BindingBeanDefinitionRegistryUtils.getBindingTargetName(input, method);
              properties.put(
                  "spring.cloud.stream.rabbit.bindings[" + name + "].consumer.autoBindDlq", true);
              properties.put(
                  "spring.cloud.stream.rabbit.bindings[" + name
                      + "].consumer.republishToDlq", true);
              properties.put(
                  "spring.cloud.stream.bindings[" + name + "].group", applicationName);
            }
          }
        });

      }
    }

    MutablePropertySources propertySources = this.env.getPropertySources();
    // addLast gives this source the lowest precedence, so a value set for the same key in any
    // other property source wins over these defaults.
    propertySources
        .addLast(new PropertiesPropertySource("dqlCustomPropertySource", properties));

  }

  @Override
  public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
    this.applicationContext = applicationContext;

  }
}
