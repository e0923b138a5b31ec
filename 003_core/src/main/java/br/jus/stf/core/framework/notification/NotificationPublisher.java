/*
 * Sends each given notification to the message broker through Spring's RabbitTemplate, using
 * NotificationEvent.KEY as the exchange and "#" as the routing key.
 */
package br.jus.stf.core.framework.notification;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.AmqpException;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Publishes user notifications.
 */
@Component
public class NotificationPublisher {

	private static final Logger logger = LoggerFactory.getLogger(NotificationPublisher.class);
	
	private static final String ROUTING_KEY = "#";
	
	@Autowired
	private RabbitTemplate rabbitTemplate;
	
	/**
	 * Publishes the notifications.
	 * 
	 * @param notifications 
	 * 						The notifications to be published
	 */
	public void publish(NotificationEvent... notifications) {
		// Each notification is sent on its own; an AmqpException is logged and the loop moves on,
		// so callers never see broker failures and later notifications are still attempted.
		for(NotificationEvent notification : notifications) {
			try {
				rabbitTemplate.convertAndSend(NotificationEvent.KEY, ROUTING_KEY, notification);
			} catch (AmqpException e) {
				logger.error("Erro ao enviar notficação para serviço de notificações!", e);
			}
		}
	}
	
}
