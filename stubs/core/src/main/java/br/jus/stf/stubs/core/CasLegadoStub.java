// Stand-in (not a part of the product) for CAS and a legacy system that signs in through it.
package br.jus.stf.stubs.core;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for a CAS server with its REST ticket API and for a legacy system that signs in through
 * it (not a part of the product). CAS: {@code POST /cas/api/tickets} (username, password) gives a
 * ticket-granting ticket; {@code POST /cas/api/tickets/{TGT}} (service) gives a one-time service
 * ticket for that service. Legacy system: {@code /legado/j_spring_cas_security_check?ticket=ST}
 * checks the ticket for its own check URL and opens a session (cookie {@code JSESSIONID});
 * {@code /legado/api/processos/{id}} answers only within such a session, with the process asked
 * for and who asked.
 */
class CasLegadoStub extends StubServer {

	private static final String CHECK = "/legado/j_spring_cas_security_check";

	private final Map<String, String> passwords;
	private final Map<String, String> grantingTickets = new ConcurrentHashMap<>();
	/** Service ticket -> {service, login}. */
	private final Map<String, String[]> serviceTickets = new ConcurrentHashMap<>();
	private final Map<String, String> sessions = new ConcurrentHashMap<>();
	private int port;

	/**
	 * @param passwords the users' passwords by login
	 */
	CasLegadoStub(Map<String, String> passwords) {
		this.passwords = passwords;
	}

	@Override
	int start(int port) throws IOException {
		this.port = super.start(port);
		return this.port;
	}

	@Override
	Response handle(Request request) throws IOException {
		String path = request.path;
		if (path.equals("/cas/api/tickets") && request.method.equals("POST")) {
			String login = request.params.get("username");
			if (login == null || !String.valueOf(passwords.get(login)).equals(request.params.get("password"))) {
				return text(401, "Credenciais inválidas");
			}
			String tgt = "TGT-" + UUID.randomUUID();
			grantingTickets.put(tgt, login);
			return text(201, tgt).header("Location", "http://127.0.0.1:" + port + path + "/" + tgt);
		}
		if (path.startsWith("/cas/api/tickets/") && request.method.equals("POST")) {
			String login = grantingTickets.get(path.substring("/cas/api/tickets/".length()));
			String service = request.params.get("service");
			if (login == null || service == null) {
				return text(404, "TGT desconhecido");
			}
			String st = "ST-" + UUID.randomUUID();
			serviceTickets.put(st, new String[] { service, login });
			return text(200, st);
		}
		if (path.equals(CHECK)) {
			String[] ticket = serviceTickets.remove(String.valueOf(request.params.get("ticket")));
			if (ticket == null || !ticket[0].equals("http://127.0.0.1:" + port + CHECK)) {
				return text(401, "Service ticket inválido");
			}
			String session = UUID.randomUUID().toString();
			sessions.put(session, ticket[1]);
			return text(200, "").header("Set-Cookie", "JSESSIONID=" + session + "; Path=/legado");
		}
		if (path.startsWith("/legado/api/processos/")) {
			String cookie = String.valueOf(request.header("Cookie"));
			String login = cookie.startsWith("JSESSIONID=") ? sessions.get(cookie.substring(11).split(";")[0]) : null;
			if (login == null) {
				return text(401, "Sessão não autenticada");
			}
			return json(200, IdentidadesStub.entry("processo", path.substring(22), "consultadoPor", login));
		}
		return text(404, "Não encontrado");
	}

}
