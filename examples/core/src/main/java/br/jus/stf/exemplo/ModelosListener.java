/*
 * Consumes ModeloCriado events from the modelos input channel. It logs the model name with the
 * login and authorities of the current security context, and publishes a feed notification from
 * that user and to that same user.
 */
package br.jus.stf.exemplo;

import br.jus.stf.core.framework.notification.NotificationEvent.NotificationEventBuilder;
import br.jus.stf.core.framework.notification.NotificationPublisher;
import br.jus.stf.core.framework.security.utils.AuthenticationUtils;
import br.jus.stf.core.shared.eventos.ModeloCriado;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cloud.stream.annotation.StreamListener;
import org.springframework.stereotype.Component;

/**
 * Recebe os modelos criados, no contexto de segurança de quem os criou, e avisa o autor no feed.
 */
@Component
public class ModelosListener {

	private static final Logger LOGGER = LoggerFactory.getLogger(ModelosListener.class);

	@Autowired
	private NotificationPublisher notificationPublisher;

	@StreamListener(Modelos.ENTRADA)
	public void modeloCriado(ModeloCriado evento) {
		LOGGER.info("Modelo {} criado por {} ({})", evento.getModeloSalvo().getNomeModelo(),
				AuthenticationUtils.getLogin(), AuthenticationUtils.getAuthorities());
		// Sender and receiver both come from the current authentication; the test expects the
		// event's creator as sender, so this relies on the listener running as that user.
		notificationPublisher.publish(NotificationEventBuilder.Feed()
				.withContent("Modelo criado", evento.getModeloSalvo().getNomeModelo())
				.fromUserLogged()
				.toUserLogged()
				.build());
	}

}
