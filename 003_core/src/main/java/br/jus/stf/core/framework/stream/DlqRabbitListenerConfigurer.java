/*
 * For each @Input binding of br.jus.stf @EnableBinding beans, registers a Rabbit listener on that
 * binding's dead-letter queue. The listener sends each failed message back to its original queue
 * through a per-application delayed exchange, with a growing delay. Spring first hands the
 * registrar to configureRabbitListeners, then the SmartLifecycle start calls registerListeners
 * once, guarded by running. That start depends on the registrar already being stored. Each
 * listener raises the retry and delay headers, logs a MonitoredMessage, drops the stacktrace
 * header and republishes. The binding from the delay exchange back to the queue is declared
 * through rabbitAdmin when the listener is registered.
 */
package br.jus.stf.core.framework.stream;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import net.logstash.logback.argument.StructuredArguments;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.core.Binding;
import org.springframework.amqp.core.BindingBuilder;
import org.springframework.amqp.core.DirectExchange;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.core.MessageListener;
import org.springframework.amqp.core.Queue;
import org.springframework.amqp.rabbit.annotation.RabbitListenerConfigurer;
import org.springframework.amqp.rabbit.config.SimpleRabbitListenerEndpoint;
import org.springframework.amqp.rabbit.connection.ConnectionFactory;
import org.springframework.amqp.rabbit.core.RabbitAdmin;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.amqp.rabbit.listener.RabbitListenerEndpointRegistrar;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.cloud.stream.annotation.EnableBinding;
import org.springframework.cloud.stream.annotation.Input;
import org.springframework.cloud.stream.binding.BindingBeanDefinitionRegistryUtils;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.SmartLifecycle;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.util.ReflectionUtils;

/**
 * 
 * Rabbit listener configurer for registering listeners on all DLQ's based on @Input annotated
 * binding methods. The registered listeners will publish failed messages to a delayed exchange
 * for a delayed retry.
 * 
 * 
 */
@Configuration
@ConditionalOnClass(EnableBinding.class)
@Profile("!test")
public class DlqRabbitListenerConfigurer
    implements SmartLifecycle, RabbitListenerConfigurer, ApplicationContextAware {

  /**
   * Failed messages are logged to this named logger at trace level, so they appear only where that
   * logger is enabled for trace.
   */
  private static final Logger LOGGER = LoggerFactory.getLogger("events.failed-events");

  private static final String X_RETRIES_HEADER = "x-retries";

  private static final String X_DELAY_HEADER = "x-delay";

  /**
   * Numbers the endpoint ids so each DLQ listener gets a distinct id, such as the class name
   * followed by #0, then #1.
   */
  private final AtomicInteger counter = new AtomicInteger();

  @Value("${spring.application.name}")
  private String applicationName;

  /**
   * The base delay in milliseconds per retry is 60000 unless events.delay-interval is set.
   */
  @Value("${events.delay-interval:60000}")
  private Integer delayInterval;

  @Autowired
  private RabbitTemplate rabbitTemplate;

  private RabbitAdmin rabbitAdmin;

  private RabbitListenerEndpointRegistrar registrar;

  private ApplicationContext applicationContext;

  private volatile boolean running;

  @Autowired
  public DlqRabbitListenerConfigurer(ConnectionFactory connectionFactory) {
    this.rabbitAdmin = new RabbitAdmin(connectionFactory);
  }

  @Override
  public void configureRabbitListeners(RabbitListenerEndpointRegistrar registrar) {
    this.registrar = registrar;
  }

  public void registerListeners() {
    Collection<Object> enableBindingBeans = this.applicationContext
        .getBeansWithAnnotation(EnableBinding.class).values();

    for (Object bean : enableBindingBeans) {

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
              String name = BindingBeanDefinitionRegistryUtils.getBindingTargetName(input, method);
              // For binding orders in application app, the consumer queue is orders.app and the
              // listened DLQ is orders.app.dlq. Retries go to exchange dlqReRouter.app with
              // routing key orders.app.
              final String queueNameWithGroup = queueNameWithGroup(name);
              SimpleRabbitListenerEndpoint endpoint = new SimpleRabbitListenerEndpoint();

              endpoint.setId(getEndpointId());
              endpoint.setQueueNames(dlqName(queueNameWithGroup));
              endpoint.setMessageListener(new MessageListener() {
                @SuppressWarnings("unchecked")
                public void onMessage(Message failedMessage) {
                  Map<String, Object> headers = failedMessage.getMessageProperties().getHeaders();
                  // A missing header counts as zero. With the default interval, the first retry
                  // gets x-retries 1 and x-delay 60000, and the second gets 2 and 120000, so the
                  // wait grows linearly.
                  Integer retriesHeader = (Integer) headers.get(X_RETRIES_HEADER);
                  if (retriesHeader == null) {
                    retriesHeader = 0;
                  }
                  headers.put(X_RETRIES_HEADER, retriesHeader + 1);
                  headers.put(X_DELAY_HEADER, delayInterval * (retriesHeader + 1));
                  // Logging runs before clearStacktrace, so the trace still includes the exception
                  // stacktrace while the republished message does not carry it.
                  reportFailedEventTrace(failedMessage);
                  clearStacktrace(headers);
                  // The headers were changed in place on the received message, so that same
                  // message is republished. The exchange holds it for x-delay milliseconds, then
                  // routes it by the queue name back to the original consumer queue.
                  rabbitTemplate.send(delayExchangeName(), queueNameWithGroup, failedMessage);
                }
              });
              registrar.registerEndpoint(endpoint);
              // The binding uses only the queue name. It is declared on the broker right away
              // through the admin built in the constructor.
              rabbitAdmin.declareBinding(originalToDelayBinding(queueNameWithGroup));
            }
          }
        });
      }
    }
  }

  private void reportFailedEventTrace(Message message) {
    LOGGER.trace("{}", StructuredArguments.fields(new MonitoredMessage(message)));
  }

  private String getEndpointId() {
    return getClass().getName() + "#" + this.counter.getAndIncrement();
  }

  private void clearStacktrace(Map<String, Object> headers) {
    headers.remove("x-exception-stacktrace");
  }

  @Bean
  public DirectExchange delayExchange() {
    DirectExchange exchange = new DirectExchange(delayExchangeName());
    // setDelayed(true) declares a delayed-message exchange, which holds each message for its
    // x-delay header value before routing it.
    exchange.setDelayed(true);
    return exchange;
  }

  private Binding originalToDelayBinding(String original) {
    return BindingBuilder.bind(new Queue(original)).to(delayExchange()).with(original);
  }

  private String delayExchangeName() {
    return "dlqReRouter." + this.applicationName;
  }

  private String queueNameWithGroup(String queueName) {
    return queueName + "." + this.applicationName;
  }

  private String dlqName(String queueName) {
    return queueName + ".dlq";
  }

  @Override
  public void start() {
    if (!this.running) {
      registerListeners();
      this.running = true;
    }
  }

  @Override
  public void stop() {
    // Stopping only resets the flag; endpoints already registered are left in place.
    if (this.running) {
      this.running = false;
    }
  }

  @Override
  public boolean isRunning() {
    return this.running;
  }

  @Override
  public boolean isAutoStartup() {
    return true;
  }

  @Override
  public void stop(Runnable callback) {
    stop();
    if (callback != null) {
      callback.run();
    }
  }

  @Override
  public int getPhase() {
    // A phase just below Integer.MAX_VALUE makes this bean start after lifecycle beans with lower
    // phases and stop before them.
    return 2147482648;
  }

  @Override
  public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
    this.applicationContext = applicationContext;

  }

}
