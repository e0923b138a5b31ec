// Stand-in (not a part of the product) for the Identidades service that 003_core calls.
package br.jus.stf.stubs.core;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

/**
 * Stand-in for the Identidades service (not a part of the product): an OAuth2 client-credentials
 * token endpoint, and in memory the roles (papéis), groups, resources, people and users behind
 * {@code /api/acessos/*}, {@code /api/pessoas} and {@code /user/details}. Every call but the token
 * one needs a bearer token that it issued. It starts with roles {@code analista} and
 * {@code revisor}, the resource {@code analisar/TAREFA} given to {@code analista}, and the users
 * {@code maria} (analista, lotação SEJ) and {@code joao} (revisor).
 */
class IdentidadesStub extends StubServer {

	private final String clientCredentials;
	private final Set<String> tokens = ConcurrentHashMap.newKeySet();
	private final Map<String, AtomicInteger> calls = new ConcurrentHashMap<>();
	private final AtomicLong ids = new AtomicLong();

	private final Map<String, Map<String, Object>> papeis = new HashMap<>();
	private final Map<String, Map<String, Object>> grupos = new HashMap<>();
	private final Map<String, Map<String, Object>> recursos = new HashMap<>();
	private final Map<String, Map<String, Object>> usuarios = new HashMap<>();
	/** Links: "recurso:1" -> {"papel:2", "grupo:3"}, "grupo:3" -> {"papel:2"}, "usuario:4" -> ... */
	private final Map<String, Set<String>> links = new HashMap<>();

	IdentidadesStub(String clientId, String clientSecret) {
		this.clientCredentials = Base64.getEncoder().encodeToString((clientId + ":" + clientSecret).getBytes());
		Map<String, Object> analista = save(papeis, "analista", entry("nome", "analista"));
		Map<String, Object> revisor = save(papeis, "revisor", entry("nome", "revisor"));
		link("recurso", save(recursos, "analisar/TAREFA", entry("nome", "analisar", "tipo", "TAREFA")), "papel", analista);
		link("usuario", save(usuarios, "maria", entry("login", "maria", "nome", "Maria", "lotacao", "SEJ")), "papel", analista);
		link("usuario", save(usuarios, "joao", entry("login", "joao", "nome", "João")), "papel", revisor);
	}

	/** How many times a path was called, e.g. to see a client's cache at work. */
	int calls(String path) {
		return calls.getOrDefault(path, new AtomicInteger()).get();
	}

	@Override
	synchronized Response handle(Request request) throws IOException {
		calls.computeIfAbsent(request.path, p -> new AtomicInteger()).incrementAndGet();
		if (request.path.equals("/oauth/token")) {
			if (!("Basic " + clientCredentials).equals(request.header("Authorization"))
					|| !"client_credentials".equals(request.params.get("grant_type"))) {
				// A wrong grant_type gets the same 401 invalid_client as bad credentials in this
				// stub, whereas OAuth2 (RFC 6749) answers an unsupported grant with 400
				// unsupported_grant_type. The client credentials are read only from the Basic
				// header, never from the form body.
				return json(401, entry("error", "invalid_client"));
			}
			String token = UUID.randomUUID().toString();
			tokens.add(token);
			// The token is said to last 3600 seconds, but this stub never drops one, so any token
			// it issued stays valid for as long as the stub runs.
			return json(200, entry("access_token", token, "token_type", "bearer", "expires_in", 3600));
		}
		String authorization = String.valueOf(request.header("Authorization"));
		// Scheme words are matched case-sensitively here ("Bearer " here, "Basic " above), though
		// HTTP treats authentication scheme names as case-insensitive. The 401 also carries no
		// WWW-Authenticate header, which RFC 6750 requires of a resource server.
		if (!authorization.startsWith("Bearer ") || !tokens.contains(authorization.substring(7))) {
			return json(401, entry("error", "invalid_token"));
		}
		String[] path = request.path.substring(1).split("/");
		String resource = String.join("/", List.of(path).subList(0, Math.min(3, path.length)));
		String key = String.join("/", List.of(path).subList(Math.min(3, path.length), path.length));
		boolean get = request.method.equals("GET");
		switch (resource + (get ? "" : ":" + request.method)) {
		case "user/details":
			return found(details(request.params.get("login")));
		case "api/pessoas:POST":
			List<Map<String, Object>> pessoas = new ArrayList<>();
			for (Object nome : (List<?>) request.json(Map.class).get("nomes")) {
				pessoas.add(entry("id", ids.incrementAndGet(), "nome", nome));
			}
			return json(200, pessoas);
		case "api/acessos/papeis":
			return found(papeis.get(key));
		case "api/acessos/grupos":
			return found(grupos.get(key));
		case "api/acessos/recursos":
			if (key.equals("papeis")) {
				Map<String, Object> recurso = recursos.get(request.params.get("nome") + "/" + request.params.get("tipo"));
				return json(200, recurso == null ? List.of() : papeisOf("recurso", recurso));
			}
			return found(recursos.get(key));
		case "api/acessos/recursos:POST":
			return disponibilizar(request.json(Map.class));
		case "api/acessos/usuarios":
			return found(usuarios.get(request.params.get("login")));
		case "api/acessos/usuarios:POST":
			return permissionar(key, request.json(Map.class));
		default:
			return json(404, entry("error", "not_found"));
		}
	}

	private Response disponibilizar(Map<?, ?> command) throws IOException {
		Map<String, Object> recurso = saveCommand(recursos, command.get("salvarRecursoCommand"));
		Map<String, Object> grupo = saveCommand(grupos, command.get("salvarGrupoCommand"));
		Map<String, Object> papel = saveCommand(papeis, command.get("salvarPapelCommand"));
		if (Boolean.TRUE.equals(command.get("vincularRecursoAoGrupo"))) {
			link("recurso", recurso, "grupo", grupo);
		}
		if (Boolean.TRUE.equals(command.get("vincularGrupoAoPapel"))) {
			link("grupo", grupo, "papel", papel);
		}
		if (Boolean.TRUE.equals(command.get("vincularRecursoAoPapel"))) {
			link("recurso", recurso, "papel", papel);
		}
		return json(201, recurso).header("Location", "/api/acessos/recursos/" + recurso.get("id"));
	}

	private Response permissionar(String key, Map<?, ?> command) throws IOException {
		Map<String, Object> usuario;
		Map<?, ?> permissoes;
		if (key.equals("permissionamento")) {
			Map<?, ?> cadastro = (Map<?, ?>) command.get("cadastrarUsuarioCommand");
			if (usuarios.containsKey(cadastro.get("login"))) {
				return json(409, entry("error", "usuario_existente"));
			}
			usuario = save(usuarios, (String) cadastro.get("login"), new LinkedHashMap<>(
					entry("login", cadastro.get("login"), "nome", cadastro.get("nome"), "pessoaId", cadastro.get("pessoaId"))));
			permissoes = (Map<?, ?>) command.get("configurarPermissoesUsuarioCommand");
		} else {
			String id = key.split("/")[0];
			usuario = usuarios.values().stream().filter(u -> u.get("id").toString().equals(id)).findFirst().orElse(null);
			if (usuario == null) {
				return json(404, entry("error", "not_found"));
			}
			permissoes = command;
		}
		for (String tipo : List.of("papel", "grupo", "recurso")) {
			String name = tipo.equals("papel") ? "papeisAdicionados" : tipo + "sAdicionados";
			for (Object id : (Collection<?>) permissoes.get(name)) {
				links.computeIfAbsent("usuario:" + usuario.get("id"), k -> new HashSet<>()).add(tipo + ":" + id);
			}
		}
		return json(201, usuario).header("Location", "/api/acessos/usuarios/" + usuario.get("id"));
	}

	/** The user's login, name, lotação and authorities: his roles and his groups' roles. */
	private Map<String, Object> details(String login) {
		Map<String, Object> usuario = usuarios.get(login);
		if (usuario == null) {
			return null;
		}
		Map<String, Object> details = new LinkedHashMap<>(usuario);
		details.put("authorities", papeisOf("usuario", usuario).stream().map(p -> p.get("nome")).collect(Collectors.toList()));
		return details;
	}

	/** The roles linked to an entry, directly or through its groups. */
	private List<Map<String, Object>> papeisOf(String tipo, Map<String, Object> entry) {
		Set<String> linked = new HashSet<>(links.getOrDefault(tipo + ":" + entry.get("id"), Set.of()));
		new ArrayList<>(linked).stream().filter(l -> l.startsWith("grupo:"))
				.forEach(g -> linked.addAll(links.getOrDefault(g, Set.of())));
		return papeis.values().stream().filter(p -> linked.contains("papel:" + p.get("id"))).collect(Collectors.toList());
	}

	private Map<String, Object> saveCommand(Map<String, Map<String, Object>> table, Object command) {
		if (command == null) {
			return null;
		}
		Map<String, Object> values = new LinkedHashMap<>((Map<String, Object>) command);
		values.remove("id");
		String key = values.get("nome") + (values.containsKey("tipo") ? "/" + values.get("tipo") : "");
		return table.containsKey(key) ? table.get(key) : save(table, key, values);
	}

	private Map<String, Object> save(Map<String, Map<String, Object>> table, String key, Map<String, Object> values) {
		Map<String, Object> saved = new LinkedHashMap<>();
		saved.put("id", ids.incrementAndGet());
		saved.putAll(values);
		table.put(key, saved);
		return saved;
	}

	private void link(String fromType, Map<String, Object> from, String toType, Map<String, Object> to) {
		links.computeIfAbsent(fromType + ":" + from.get("id"), k -> new HashSet<>()).add(toType + ":" + to.get("id"));
	}

	private static Response found(Object value) throws IOException {
		return value == null ? json(404, entry("error", "not_found")) : json(200, value);
	}

	static Map<String, Object> entry(Object... namesAndValues) {
		Map<String, Object> entry = new LinkedHashMap<>();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			entry.put((String) namesAndValues[i], namesAndValues[i + 1]);
		}
		return entry;
	}

}
