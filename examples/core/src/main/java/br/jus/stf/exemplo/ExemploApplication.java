package br.jus.stf.exemplo;

import org.springframework.amqp.core.Binding;
import org.springframework.amqp.core.BindingBuilder;
import org.springframework.amqp.core.Queue;
import org.springframework.amqp.core.TopicExchange;
import org.springframework.amqp.support.converter.Jackson2JsonMessageConverter;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cloud.stream.annotation.EnableBinding;
import org.springframework.context.annotation.Bean;

/**
 * Aplicação de exemplo do Core: um serviço que o recebe por varredura de {@code br.jus.stf}.
 */
@SpringBootApplication(scanBasePackages = "br.jus.stf")
@EnableBinding(Modelos.class)
public class ExemploApplication {

	/**
	 * A fila em que o exemplo lê as notificações publicadas na exchange {@code notification}.
	 */
	public static final String FILA_NOTIFICACOES = "exemplo.notificacoes";

	public static void main(String[] args) {
		SpringApplication.run(ExemploApplication.class, args);
	}

	/**
	 * As mensagens que o exemplo publica pelo RabbitTemplate, como as notificações, vão em JSON.
	 */
	@Bean
	public Jackson2JsonMessageConverter conversorJson() {
		return new Jackson2JsonMessageConverter();
	}

	@Bean
	public TopicExchange notification() {
		return new TopicExchange("notification");
	}

	@Bean
	public Queue filaNotificacoes() {
		return new Queue(FILA_NOTIFICACOES);
	}

	@Bean
	public Binding notificacoesDoExemplo() {
		return BindingBuilder.bind(filaNotificacoes()).to(notification()).with("#");
	}

}
