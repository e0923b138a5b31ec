/*
 * Runs the example application on a random port against the servers that CoreStubs starts on free
 * ports and against a message broker, and drives each feature over HTTP as the two in-memory
 * users. Dynamic properties point the Identidades, CAS and legacy URLs at the ports CoreStubs
 * picked before the context starts, and stop shuts those servers down after all tests. A test
 * listener collects the class of each ComponentConfiguredEvent in a static set. Ids from a shared
 * counter keep the processes, users and messages of each test apart from one another and from
 * earlier runs.
 */
package br.jus.stf.exemplo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.jus.stf.core.framework.component.ComponentConfiguredEvent;
import br.jus.stf.core.framework.component.command.CommandConfiguredEvent;
import br.jus.stf.core.framework.component.configuration.ConfigurationConfiguredEvent;
import br.jus.stf.core.framework.component.errorhandling.ExceptionErrorConfiguredEvent;
import br.jus.stf.core.framework.component.errorhandling.ValidationErrorConfiguredEvent;
import br.jus.stf.stubs.core.CoreStubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.netflix.appinfo.ApplicationInfoManager;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.amqp.core.AmqpAdmin;
import org.springframework.amqp.core.BindingBuilder;
import org.springframework.amqp.core.DirectExchange;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.core.MessageProperties;
import org.springframework.amqp.core.Queue;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.TestConfiguration;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.context.annotation.Bean;
import org.springframework.context.event.EventListener;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * Each job of the Core library as the example application runs it: over HTTP, with the stand-ins of
 * stubs/core on free ports and the broker that .ci/run starts on 127.0.0.1:5672.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class ExemploApplicationTest {

	/**
	 * Seeded with the current time so ids differ between runs that share one broker and database;
	 * incrementAndGet gives each use a fresh value.
	 */
	private static final AtomicLong IDS = new AtomicLong(System.currentTimeMillis());
	private static final ObjectMapper JSON = new ObjectMapper();
	/**
	 * As a set, each event class counts once however often it fires, and the concurrent
	 * implementation lets the listener add while tests read.
	 */
	private static final Set<Class<?>> CONFIGURED = new CopyOnWriteArraySet<>();
	private static CoreStubs stubs;

	@TestConfiguration
	static class Eventos {
		@Bean
		Object configuredEvents() {
			return new Object() {
				@EventListener
				public void on(ComponentConfiguredEvent event) {
					CONFIGURED.add(event.getClass());
				}
			};
		}
	}

	@DynamicPropertySource
	static void standIns(DynamicPropertyRegistry registry) throws IOException {
		// Set before CoreStubs.start; the ports actually used are read back from stubs below.
		System.setProperty("identidades.port", "0");
		System.setProperty("cas.port", "0");
		stubs = CoreStubs.start();
		// The suppliers are evaluated when the context resolves the properties, after stubs has
		// started, so they see the real ports.
		registry.add("identidades.rest.baseUrl", () -> "http://127.0.0.1:" + stubs.identidadesPort());
		registry.add("seguranca.cas.url", () -> "http://127.0.0.1:" + stubs.casPort() + "/cas");
		registry.add("exemplo.legado.url", () -> "http://127.0.0.1:" + stubs.casPort() + "/legado");
		// queues and delay exchange of their own; a refused event of an earlier run may still come
		// back to them, and fails at once instead of holding the listener through 3 attempts
		registry.add("spring.application.name", () -> "exemplo-teste");
		registry.add("spring.cloud.stream.bindings.modelos.group", () -> "exemplo-teste");
		registry.add("spring.cloud.stream.bindings.modelos.consumer.max-attempts", () -> "1");
	}

	@AfterAll
	static void stop() {
		stubs.stop();
	}

	@Autowired
	private TestRestTemplate http;

	@Autowired
	private ApplicationInfoManager applicationInfoManager;

	@Autowired
	private RabbitTemplate rabbitTemplate;

	@Autowired
	private AmqpAdmin amqpAdmin;

	private TestRestTemplate maria() {
		return http.withBasicAuth("maria", "senha");
	}

	/**
	 * Sends JSON as the given user and asserts the exact status, with the body as the failure
	 * message. It parses the body, or returns null when the response has none.
	 */
	private JsonNode call(TestRestTemplate as, HttpMethod method, String url, Object body, HttpStatus expected) throws IOException {
		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.APPLICATION_JSON);
		ResponseEntity<String> response = as.exchange(url, method, new HttpEntity<>(body, headers), String.class);
		assertEquals(expected, response.getStatusCode(), response.getBody());
		return response.getBody() == null ? null : JSON.readTree(response.getBody());
	}

	private JsonNode get(String url) throws IOException {
		return call(maria(), HttpMethod.GET, url, null, HttpStatus.OK);
	}

	private JsonNode post(String url, Object body, HttpStatus expected) throws IOException {
		return call(maria(), HttpMethod.POST, url, body, expected);
	}

	/** Starts a process and gives the id of its task, as maria lists it. */
	private String iniciar(long id) throws IOException {
		post("/processos/" + id + "?protocolo=P-" + id, null, HttpStatus.OK);
		// Scans the analyst user's task list for the task whose informationId is the process id,
		// and fails if that user cannot see it.
		for (JsonNode task : get("/tarefas")) {
			if (task.get("informationId").asText().equals(String.valueOf(id))) {
				return task.get("id").asText();
			}
		}
		throw new AssertionError("Tarefa do processo " + id + " não listada");
	}

	@Test
	void registriesLoadAtStartAndPublishTheirEvents() throws IOException {
		// Compared exactly: each of the four registries must have published during start-up, and
		// any other event kind fails the test.
		assertEquals(Set.of(ConfigurationConfiguredEvent.class, CommandConfiguredEvent.class,
				ExceptionErrorConfiguredEvent.class, ValidationErrorConfiguredEvent.class), CONFIGURED);
		// The value 5 comes from the exemplo.processo configuration loaded at start.
		assertEquals(5, get("/configuracoes/exemplo.processo").get("prazoEmDias").asInt());
		// Registered configurations are also advertised in the instance metadata under
		// configurations.
		assertTrue(applicationInfoManager.getInfo().getMetadata().get("configurations").contains("exemplo.processo"));
	}

	@Test
	void globalHandlerTurnsExceptionsAndValidationErrorsIntoErrorDtos() throws IOException {
		long id = IDS.incrementAndGet();
		iniciar(id);
		// Starting the same id a second time is mapped to 409 with internal code 100.001.
		JsonNode mapped = post("/processos/" + id + "?protocolo=P", null, HttpStatus.CONFLICT);
		assertEquals("100.001", mapped.at("/errors/0/internalCode").asText());

		// Without the X-CAS-TGT header the legacy call fails in a way that has no mapping, so it
		// falls to the generic 500 with code 999.001.
		JsonNode unmapped = call(maria(), HttpMethod.GET, "/legado/processos/1", null, HttpStatus.INTERNAL_SERVER_ERROR);
		assertEquals("999.001", unmapped.at("/errors/0/internalCode").asText());
		assertTrue(unmapped.at("/errors/0/userMessage").asText().contains("CASTGT"));

		// An empty protocolo breaks @NotBlank and gives 400 with code 200.001.
		JsonNode violation = post("/processos/" + IDS.incrementAndGet() + "?protocolo=", null, HttpStatus.BAD_REQUEST);
		assertEquals("200.001", violation.at("/errors/0/internalCode").asText());
		// An empty task list without a reason yields two errors in a single response.
		JsonNode invalid = post("/tarefas/cancelar", "{\"tasks\":[]}", HttpStatus.BAD_REQUEST);
		assertEquals(2, invalid.get("errors").size());
		// A 501-character reason gives 422 instead of 400, and the body's httpCode mirrors the
		// status.
		assertEquals(422, post("/tarefas/cancelar", "{\"tasks\":[\"1\"],\"reason\":\"" + "x".repeat(501) + "\"}",
				HttpStatus.UNPROCESSABLE_ENTITY).get("httpCode").asInt());
	}

	@Test
	void workflowStartListAssumePrioritizeAndComplete() throws IOException {
		long id = IDS.incrementAndGet();
		String task = iniciar(id);
		assertEquals("EM_ANALISE", get("/processos/" + id + "/situacao").asText());
		// The reviewer user's list must not hold this protocol, since that user's role is not
		// among the task's candidate groups.
		assertFalse(call(http.withBasicAuth("joao", "senha"), HttpMethod.GET, "/tarefas", null, HttpStatus.OK)
				.toString().contains("\"P-" + id + "\""));

		// Completing the task before assuming it is refused with 409.
		post("/tarefas/" + task + "/analisar?transicao=aprovar", null, HttpStatus.CONFLICT);
		post("/tarefas/assumir", "{\"tasks\":[\"" + task + "\"]}", HttpStatus.OK);
		post("/tarefas/prioridade", "{\"taskId\":\"" + task + "\",\"priority\":true}", HttpStatus.OK);
		JsonNode dto = get("/tarefas/" + task);
		assertEquals("maria", dto.get("assignee").asText());
		assertTrue(dto.get("priority").asBoolean());
		// command and cancelable come from the @Command annotation on TarefasController.analisar.
		assertEquals("analisar", dto.get("command").asText());
		assertTrue(dto.get("cancelable").asBoolean());
		assertEquals("Analisar P-" + id, dto.get("title").asText());

		post("/tarefas/" + task + "/analisar?transicao=aprovar", null, HttpStatus.OK);
		// The aprovar transition leads the process to ANALISADO.
		assertEquals("ANALISADO", get("/processos/" + id + "/situacao").asText());
	}

	@Test
	void workflowCancel() throws IOException {
		String task = iniciar(IDS.incrementAndGet());
		post("/tarefas/cancelar", "{\"tasks\":[\"" + task + "\"],\"reason\":\"Duplicado\"}", HttpStatus.OK);
		// The canceled task leaves the active list but is still found by id, with the variables
		// TarefasController set.
		assertFalse(get("/tarefas").toString().contains("\"" + task + "\""));
		JsonNode canceled = get("/tarefas/" + task);
		assertEquals("Duplicado", canceled.at("/cancellation/reason").asText());
		assertEquals("maria", canceled.at("/cancellation/canceledBy").asText());
		assertTrue(get("/tarefas/canceladas").toString().contains("\"" + task + "\""));
	}

	/** Waits for the notification, read from the example's queue, whose content is the one given. */
	private JsonNode notificacao(String content) throws Exception {
		// Polls at most 100 times with 100 ms pauses, about 10 s in all, because delivery through
		// the broker is asynchronous.
		for (int i = 0; i < 100; i++) {
			for (JsonNode body : get("/notificacoes")) {
				// Each read drains the queue, so bodies that don't match are lost; the endpoint
				// returns each body as a string, so the JSON text is parsed again here.
				if (body.asText().startsWith("{") && body.asText().contains(content)) {
					return JSON.readTree(body.asText());
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("Notificação não recebida: " + content);
	}

	@Test
	void notificationsArePublishedToTheNotificationExchange() throws Exception {
		String mensagem = "Ola" + IDS.incrementAndGet();
		post("/notificacoes?para=joao&mensagem=" + mensagem, null, HttpStatus.OK);
		JsonNode notification = notificacao(mensagem);
		assertEquals("maria", notification.get("sender").asText());
		// receivers is a list holding only the login the notification was sent to.
		assertEquals("[\"joao\"]", notification.get("receivers").toString());
		assertEquals("UI_EVENT", notification.get("type").asText());
	}

	@Test
	void listenerRunsAsTheEventsCreator() throws Exception {
		String nome = "Despacho" + IDS.incrementAndGet();
		post("/modelos/1?nome=" + nome, null, HttpStatus.OK);
		JsonNode feed = notificacao(nome);
		assertEquals("maria", feed.get("sender").asText());
		// The feed content is itself a JSON string with title and description, as ModelosListener
		// builds it.
		assertEquals("{\"title\":\"Modelo criado\",\"description\":\"" + nome + "\"}", feed.get("content").asText());
	}

	/** The next message on the queue whose body holds the text given (earlier runs' events are skipped). */
	private Message receber(Queue queue, String text) {
		// Each receive waits up to 15 s, and a null after that ends the loop and fails; messages
		// that don't match are consumed and dropped.
		for (Message m; (m = rabbitTemplate.receive(queue.getName(), 15000)) != null;) {
			if (new String(m.getBody(), StandardCharsets.UTF_8).contains(text)) {
				return m;
			}
		}
		throw new AssertionError("Não voltou: " + text);
	}

	@Test
	void refusedEventComesBackAfterAGrowingDelay() {
		// a queue bound to the delay exchange like the listener's gets what comes back to it
		Queue volta = new Queue("exemplo-teste.volta", false, true, false);
		// The queue is exclusive and non-durable. Bound to the delay exchange with the listener's
		// routing key, it receives every message routed back to the listener.
		amqpAdmin.declareQueue(volta);
		amqpAdmin.declareBinding(BindingBuilder.bind(volta).to(new DirectExchange("dlqReRouter.exemplo-teste"))
				.with("modelos.exemplo-teste"));
		String nome = "SemAutor" + IDS.incrementAndGet();
		MessageProperties properties = new MessageProperties();
		properties.setContentType(MessageProperties.CONTENT_TYPE_JSON);
		long sent = System.currentTimeMillis();
		// Published through the default exchange straight to the listener's queue. The event
		// carries no creator, and the test expects it to be refused.
		rabbitTemplate.send("", "modelos.exemplo-teste", new Message(
				("{\"modeloSalvo\":{\"modeloId\":1,\"nomeModelo\":\"" + nome + "\"}}").getBytes(StandardCharsets.UTF_8), properties));

		Message first = receber(volta, nome);
		long back = System.currentTimeMillis();
		// The first return carries x-retries 1 after 2000 ms and the second x-retries 2 after 4000
		// ms, so the delay doubles with each attempt.
		assertEquals(1, (Integer) first.getMessageProperties().getHeader("x-retries"));
		assertEquals(2000, first.getMessageProperties().getReceivedDelay());
		assertTrue(back - sent >= 2000, "after " + (back - sent) + " ms");
		Message second = receber(volta, nome);
		assertEquals(2, (Integer) second.getMessageProperties().getHeader("x-retries"));
		assertEquals(4000, second.getMessageProperties().getReceivedDelay());
		assertTrue(System.currentTimeMillis() - back >= 4000);
	}

	@Test
	void casLegacyIntegrationCall() throws IOException {
		String cas = "http://127.0.0.1:" + stubs.casPort() + "/cas/api/tickets";
		// Obtains a ticket-granting ticket from the CAS server for the analyst user.
		String tgt = http.postForObject(cas + "?username=maria&password=senha", null, String.class);
		HttpHeaders headers = new HttpHeaders();
		headers.set("X-CAS-TGT", tgt);
		ResponseEntity<String> response = maria().exchange("/legado/processos/ADI-1", HttpMethod.GET, new HttpEntity<>(headers), String.class);
		// The legacy endpoint reports the process and the user the CAS ticket belongs to.
		assertEquals("{\"processo\":\"ADI-1\",\"consultadoPor\":\"maria\"}", response.getBody());

		headers.set("X-CAS-TGT", "TGT-desconhecido");
		response = maria().exchange("/legado/processos/ADI-1", HttpMethod.GET, new HttpEntity<>(headers), String.class);
		// An unknown TGT fails when the service ticket is requested, and the error text comes back
		// in the body.
		assertTrue(response.getBody().contains("service ticket"), response.getBody());
	}

	@Test
	void identidadesClientCalls() throws IOException {
		String login = "u" + IDS.incrementAndGet();
		assertEquals(login, post("/identidades/usuarios?login=" + login + "&nome=Ana&papel=revisor", null, HttpStatus.OK)
				.get("login").asText());
		assertEquals("[\"revisor\"]", get("/identidades/usuarios/" + login).get("authorities").toString());
	}

	@Test
	void cacheServesTheSecondLookupWithoutACall() throws IOException {
		String path = "/user/details";
		// Counts calls made before this test, so other tests don't skew the check; the two lookups
		// must add exactly one call.
		int before = stubs.identidadesCalls(path);
		get("/identidades/usuarios/joao");
		get("/identidades/usuarios/joao");
		assertEquals(before + 1, stubs.identidadesCalls(path));
	}

}
