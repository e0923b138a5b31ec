/*
 * Exposes REST endpoints that exercise the Core library. It reads a configuration from the
 * registry, publishes a model-created event on the output channel, and publishes notifications and
 * drains them from a RabbitMQ queue. It also calls a legacy system through the CAS integration
 * service and reads and writes users and roles through the Identidades client. Each handler
 * delegates to injected collaborators and keeps no state of its own; ExemploApplication declares
 * the notification queue and binds it to every routing key.
 */
package br.jus.stf.exemplo;

import br.jus.stf.core.framework.component.configuration.ConfigurationConfig;
import br.jus.stf.core.framework.component.configuration.ConfigurationRegistry;
import br.jus.stf.core.framework.legacy.LegacyIntegration;
import br.jus.stf.core.framework.legacy.LegacyIntegrationService;
import br.jus.stf.core.framework.notification.NotificationEvent.NotificationEventBuilder;
import br.jus.stf.core.framework.notification.NotificationPublisher;
import br.jus.stf.core.framework.security.IdentidadesRestClient;
import br.jus.stf.core.framework.security.utils.AuthenticationUtils;
import br.jus.stf.core.shared.eventos.ModeloCriado;
import br.jus.stf.core.shared.eventos.ModeloSalvo;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.springframework.amqp.core.Message;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.messaging.support.MessageBuilder;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Configurações, eventos, notificações, o sistema legado pelo CAS e o serviço de Identidades.
 */
@RestController
public class ExemploController {

	@Autowired
	private ConfigurationRegistry configurationRegistry;

	@Autowired
	private NotificationPublisher notificationPublisher;

	@Autowired
	private RabbitTemplate rabbitTemplate;

	@Autowired
	private Modelos modelos;

	/**
	 * Picks, by bean name, the CAS-backed implementation among the LegacyIntegrationService beans.
	 */
	@Autowired
	@Qualifier("casLegacyIntegrationService")
	private LegacyIntegrationService legacyIntegrationService;

	@Autowired
	private IdentidadesRestClient identidadesRestClient;

	@Value("${exemplo.legado.url}")
	private String legadoUrl;

	@GetMapping("/configuracoes/{id}")
	public ConfigurationConfig configuracao(@PathVariable String id) {
		// Optional turns a null from find, for an unknown id, into a NoSuchElementException from
		// get.
		return Optional.ofNullable(configurationRegistry.find(id)).get();
	}

	/**
	 * Publica o evento de um modelo criado pelo usuário; o {@link ModelosListener} o recebe.
	 */
	@PostMapping("/modelos/{id}")
	public void criarModelo(@PathVariable Long id, @RequestParam String nome) {
		// Only the id from the path and the name from the query vary; the other ModeloSalvo
		// arguments are fixed.
		ModeloCriado evento = new ModeloCriado(new ModeloSalvo(id, 1L, "Despacho", nome));
		// Stamps the event with the authenticated login as its creator; the test expects the
		// listener to act as that same user.
		evento.setCreatedBy(AuthenticationUtils.getLogin());
		// Goes out on the output channel; ModelosListener consumes it from the modelos input
		// channel.
		modelos.saida().send(MessageBuilder.withPayload(evento).build());
	}

	@PostMapping("/notificacoes")
	public void notificar(@RequestParam String para, @RequestParam String mensagem) {
		// A UI event from the logged-in user to the single login given, which the test reads back
		// as JSON with type UI_EVENT.
		notificationPublisher.publish(NotificationEventBuilder.UIEvent().withName("exemplo")
				.withContent(mensagem).fromUserLogged().to(para).build());
	}

	/**
	 * As notificações que chegaram à fila do exemplo desde a última leitura.
	 */
	@GetMapping("/notificacoes")
	public List<String> notificacoes() {
		List<String> notificacoes = new ArrayList<>();
		// receive without a timeout returns null as soon as the queue is empty. The loop therefore
		// drains what is queued now and returns an empty list when nothing is waiting; messages
		// read here are gone for later calls.
		for (Message m; (m = rabbitTemplate.receive(ExemploApplication.FILA_NOTIFICACOES)) != null;) {
			// Bodies are decoded as UTF-8 text and returned as they are, so JSON notifications
			// arrive as strings.
			notificacoes.add(new String(m.getBody(), StandardCharsets.UTF_8));
		}
		return notificacoes;
	}

	@GetMapping("/legado/processos/{id}")
	public Map<?, ?> processoLegado(@PathVariable String id) {
		// Builds the legacy path from the id and asks for a Map; getBody returns only the payload,
		// not status or headers.
		return legacyIntegrationService.execute(new LegacyIntegration<Void, Map>(legadoUrl, "/api/processos/" + id, Map.class)).getBody();
	}

	@GetMapping("/identidades/papeis")
	public Set<String> papeisDoRecurso(@RequestParam String recurso, @RequestParam String tipo) {
		return identidadesRestClient.recuperarPapeisPorRecurso(recurso, tipo);
	}

	@GetMapping("/identidades/usuarios/{login}")
	public Map<String, Object> detalhesDoUsuario(@PathVariable String login) {
		return identidadesRestClient.recuperarDetalhesDoUsuario(login);
	}

	@PostMapping("/identidades/usuarios")
	public IdentidadesRestClient.UsuarioDto cadastrarUsuario(@RequestParam String login, @RequestParam String nome,
			@RequestParam String papel) {
		// Creates the user with a single role, passing null ids, then reads the user back so the
		// response shows what Identidades stored.
		identidadesRestClient.permissionarUsuarioComPapel(identidadesRestClient.createUsuarioDto(null, login, nome),
				List.of(identidadesRestClient.createPapelDto(null, papel)));
		return identidadesRestClient.recuperarUsuario(login);
	}

}
