/*
 * Calls the identity service over HTTP to register resources, groups and roles, to grant
 * permissions to users, and to read roles, groups, resources and users back. Every request goes
 * through the injected IdentidadesRestTemplate to a path resolved against serviceUri by getURI.
 * Write operations assemble nested Map commands. Granting permissions first turns the names in the
 * given DTOs into ids with one GET per item, and a user without an id is also registered, which
 * first creates a person record. Two read operations are cached by Spring through an expiring
 * cache manager.
 */
package br.jus.stf.core.framework.security;

import static java.lang.Boolean.FALSE;
import static java.lang.Boolean.TRUE;

import java.net.URI;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.Validate;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Cliente REST para o Serviço de Identidades
 */
public class IdentidadesRestClient {

	private static final String PAPEIS_POR_RECURSO_CACHE = "identidades:papeisPorRecurso";
	private static final String DETALHES_POR_USUARIO_CACHE = "identidades:detalhesPorUsuario";
	
	private URI serviceUri;
	
	private IdentidadesRestTemplate identidadesRestTemplate;
	
	/**
	 * Both arguments are required; Validate.notNull throws a NullPointerException when either is
	 * null.
	 */
	public IdentidadesRestClient(IdentidadesRestTemplate identidadesRestTemplate, URI serviceUri) {
		Validate.notNull(identidadesRestTemplate);
		Validate.notNull(serviceUri);
		
		this.identidadesRestTemplate = identidadesRestTemplate;
		this.serviceUri = serviceUri;
	}
	
	/**
	 * Every public resource method funnels into disponibilizarRecurso with a different mix of
	 * optional group, role and flags; here neither group nor role is sent and all flags are false,
	 * so only the resource is saved.
	 */
	public void salvarRecurso(RecursoDto recurso) {
		this.disponibilizarRecurso(recurso, null, FALSE, null, FALSE, FALSE);
	}
	
	public void disponibilizarRecursoParaUmGrupo(RecursoDto recurso, GrupoDto grupo) {
		this.disponibilizarRecurso(recurso, grupo, TRUE, null, FALSE, FALSE);
	}
	
	public void disponibilizarRecursoParaUmPapel(RecursoDto recurso, PapelDto papel) {
		this.disponibilizarRecurso(recurso, null, FALSE, papel, FALSE, TRUE);
	}
	
	/**
	 * Sends both group and role; the flags link the group to the role and the resource to the
	 * role, while the direct resource-to-group link stays false.
	 */
	public void disponibilizarRecursoParaUmPapelComGrupo(RecursoDto recurso, PapelDto papel, GrupoDto grupo) {
		this.disponibilizarRecurso(recurso, grupo, FALSE, papel, TRUE, TRUE);
	}
	
	/**
	 * The three helpers below fill one of the three lists and pass null for the rest, which the
	 * builders treat as empty.
	 */
	public void permissionarUsuarioComPapel(UsuarioDto usuario, List<PapelDto> nomePapeisAdicionados) {
		this.permissionarUsuario(usuario, nomePapeisAdicionados, null, null);
	}
	
	public void permissionarUsuarioComGrupo(UsuarioDto usuario, List<GrupoDto> nomesGruposAdicionados) {
		this.permissionarUsuario(usuario, null, nomesGruposAdicionados, null);
	}
	
	public void permissionarUsuarioComRecurso(UsuarioDto usuario, List<RecursoDto> nomesRecursosAdicionados) {
		this.permissionarUsuario(usuario, null, null, nomesRecursosAdicionados);
	}
	
	public void permissionarUsuario(UsuarioDto usuario, List<PapelDto> nomePapeisAdicionados, 
			List<GrupoDto> nomesGruposAdicionados, List<RecursoDto> nomesRecursosAdicionados) {

		// A user without an id is unknown to the service, so one request registers it and applies
		// permissions. A known user gets only the permission command, posted under its own id: id
		// 42 gives .../usuarios/42/configuracoes-permissao.
		if(usuario.getId() == null) {
			identidadesRestTemplate.postForLocation(this.getURI("/api/acessos/usuarios/permissionamento"), 
						buildPermissionarUsuarioCommand(usuario, nomePapeisAdicionados, nomesGruposAdicionados, nomesRecursosAdicionados));
		} else {
			URI uri = UriComponentsBuilder.fromUri(this.getURI("/api/acessos/usuarios"))
						.pathSegment(usuario.getId().toString(), "configuracoes-permissao")
						.build().toUri();
			
			identidadesRestTemplate.postForLocation(uri, 
					buildCommandConfigurarPermissoes(usuario, nomePapeisAdicionados, nomesGruposAdicionados, nomesRecursosAdicionados));
		}
		
	}
	
	/**
	 * Looks a role up by its name as a path segment; the response is mapped to PapelDto.
	 */
	public PapelDto recuperarPapel(String nome) {
		URI uri = UriComponentsBuilder.fromUri(this.getURI("/api/acessos/papeis"))
				.pathSegment(nome)
				.build().toUri();

		return identidadesRestTemplate.getForObject(uri, PapelDto.class);
	}
	
	/**
	 * Group and resource lookups use name then type as two path segments: nome X and tipo Y give
	 * /api/acessos/grupos/X/Y.
	 */
	public GrupoDto recuperarGrupo(String nome, String tipo) {
		URI uri = UriComponentsBuilder.fromUri(this.getURI("/api/acessos/grupos"))
				.pathSegment(nome, tipo)
				.build().toUri();

		return identidadesRestTemplate.getForObject(uri, GrupoDto.class);
	}
	
	public RecursoDto recuperarRecurso(String nome, String tipo) {
		URI uri = UriComponentsBuilder.fromUri(this.getURI("/api/acessos/recursos"))
				.pathSegment(nome, tipo)
				.build().toUri();

		return identidadesRestTemplate.getForObject(uri, RecursoDto.class);
	}
	
	/**
	 * Users are looked up by login as a query parameter rather than a path segment.
	 */
	public UsuarioDto recuperarUsuario(String login) {
		URI uri = UriComponentsBuilder.fromUri(this.getURI("/api/acessos/usuarios"))
		           .queryParam("login", login)
		           .build().toUri();
		
		return identidadesRestTemplate.getForObject(uri, UsuarioDto.class);
	}
	
	/**
	 * Results are cached per login in DETALHES_POR_USUARIO_CACHE through the expiresCacheManager
	 * bean. As with any Spring cache annotation, caching applies only to calls that pass through
	 * the Spring proxy, not to calls made from inside this class.
	 */
	@Cacheable(value = DETALHES_POR_USUARIO_CACHE, cacheManager = "expiresCacheManager")
	@SuppressWarnings("unchecked")
	public Map<String, Object> recuperarDetalhesDoUsuario(String login) {			  
		URI uri = UriComponentsBuilder.fromUri(this.getURI("/user/details"))
		           .queryParam("login", login)
		           .build().toUri();
		
		return identidadesRestTemplate.getForObject(uri, Map.class);
	}
	
	/**
	 * Cached per (recurso, tipo) pair. The service's array of objects is reduced to the set of
	 * their "nome" values, so a role listed twice appears once.
	 */
	@Cacheable(value = PAPEIS_POR_RECURSO_CACHE, cacheManager = "expiresCacheManager")
	@SuppressWarnings("unchecked")
	public Set<String> recuperarPapeisPorRecurso(String recurso, String tipo) {
		URI uri = UriComponentsBuilder.fromUri(this.getURI("/api/acessos/recursos/papeis"))
				.queryParam("nome", recurso)
				.queryParam("tipo", tipo)
				.build().toUri();
		
		Map<String, String>[] dtos = identidadesRestTemplate.getForObject(uri, Map[].class);

		return Arrays.asList(dtos).stream()
									.map(dto -> dto.get("nome"))
									.collect(Collectors.toSet());
	}
	
	/**
	 * Posts the combined command; a null group or role becomes a null sub-command in the request
	 * body.
	 */
	private void disponibilizarRecurso(RecursoDto recurso, GrupoDto grupo, Boolean vincularRecursoAoGrupo, 
			PapelDto papel, Boolean vincularGrupoAoPapel, Boolean vincularRecursoAoPapel) {
		identidadesRestTemplate.postForLocation(this.getURI("/api/acessos/recursos/disponibilizacao"), 
					this.buildDisponibilizarRecursoCommand(recurso, grupo, vincularRecursoAoGrupo, 
						papel, vincularGrupoAoPapel, vincularRecursoAoPapel));
	
	}
	
	/**
	 * The body always carries all six keys, even when a sub-command is null.
	 */
	private Map<String, Object> buildDisponibilizarRecursoCommand(RecursoDto recurso, GrupoDto grupo, 
			Boolean vincularRecursoAoGrupo, PapelDto papel, Boolean vincularGrupoAoPapel, 
			Boolean vincularRecursoAoPapel) {
		Map<String, Object> command = new HashMap<>();
		
		command.put("salvarRecursoCommand", this.buildCommandSalvarRecurso(recurso));
		command.put("salvarGrupoCommand", this.buildCommandSalvarGrupo(grupo));
		command.put("vincularRecursoAoGrupo", vincularRecursoAoGrupo);
		command.put("salvarPapelCommand", this.buildCommandSalvarPapel(papel));
		command.put("vincularGrupoAoPapel", vincularGrupoAoPapel);
		command.put("vincularRecursoAoPapel", vincularRecursoAoPapel);
		
		return command;
		
	}
	
	/**
	 * Returns null for a null resource, so the key is present with a null value; the group and
	 * role builders follow the same pattern.
	 */
	private Map<String, Object> buildCommandSalvarRecurso(RecursoDto recurso) {
		Map<String, Object> commandSalvarRecurso = null;
		
		if (recurso != null) {
			commandSalvarRecurso = new HashMap<>();
			commandSalvarRecurso.put("id", recurso.getId());
			commandSalvarRecurso.put("nome", recurso.getNome());
			commandSalvarRecurso.put("tipo", recurso.getTipo());
		}
		
		return commandSalvarRecurso;
	}
	
	private Map<String, Object> buildCommandSalvarGrupo(GrupoDto grupo) {
		Map<String, Object> commandSalvarGrupo = null;
		
		if (grupo != null) {
			commandSalvarGrupo = new HashMap<>();
			commandSalvarGrupo.put("id", grupo.getId());
			commandSalvarGrupo.put("nome", grupo.getNome());
			commandSalvarGrupo.put("tipo", grupo.getTipo());
		}
		
		return commandSalvarGrupo;
	}
	
	/**
	 * Role commands carry only id and name, with no type.
	 */
	private Map<String, Object> buildCommandSalvarPapel(PapelDto papel) {
		Map<String, Object> commandSalvarPapel = null;
		
		if (papel != null) {
			commandSalvarPapel = new HashMap<>();
			commandSalvarPapel.put("id", papel.getId());
			commandSalvarPapel.put("nome", papel.getNome());
		}
		
		return commandSalvarPapel;
	}
	
	/**
	 * Command for an unknown user: registration data plus the permission command, which lacks
	 * usuarioId because the id is null.
	 */
	private Map<String, Object> buildPermissionarUsuarioCommand(UsuarioDto usuario, 
			List<PapelDto> nomesPapeisAdicionados, List<GrupoDto> nomesGruposAdicionados, 
			List<RecursoDto> nomesRecursosAdicionados) {
		Map<String, Object> command = new HashMap<>();
		
		command.put("cadastrarUsuarioCommand", this.buildCommandUsuario(usuario));
		command.put("configurarPermissoesUsuarioCommand", 
				this.buildCommandConfigurarPermissoes(usuario, nomesPapeisAdicionados, 
						nomesGruposAdicionados, nomesRecursosAdicionados));
		
		return command;
		
	}
	
	private Map<String, Object> buildCommandUsuario(UsuarioDto usuario) {
		Map<String, Object> commandUsuario = new HashMap<>();
		
		commandUsuario.put("login", usuario.getLogin());
		// The person is registered by a separate POST made while the command is being built, so it
		// happens before the permission request and is not undone if that request fails.
		commandUsuario.put("pessoaId", cadastrarPessoa(usuario.getNome()).getId());
		commandUsuario.put("nome", usuario.getNome());
		
		return commandUsuario;
		
	}
	
	private PessoaDto cadastrarPessoa(String nome) {
		@SuppressWarnings("unchecked")
		List<Map<String, Object>> list = identidadesRestTemplate.postForObject(this.getURI("/api/pessoas"), 
				buildCadastrarPessoaCommand(nome), List.class);
		
		// The service answers with a list; the id of its first element, read through toString(),
		// becomes the person id.
		return new PessoaDto(Long.valueOf(list.get(0).get("id").toString()));
	}
	
	private Map<String, Object> buildCadastrarPessoaCommand(String nome) {
		Map<String, Object> command = new HashMap<>();
		
		// The person command carries the name as a one-element list.
		command.put("nomes", Arrays.asList(nome));
		
		return command;
	}
	
	private Map<String, Object> buildCommandConfigurarPermissoes(UsuarioDto usuario, 
			List<PapelDto> nomePapeisAdicionados, List<GrupoDto> nomesGruposAdicionados, 
			List<RecursoDto> nomesRecursosAdicionados) {
		Map<String, Object> commandConfigurarPermissoes = new HashMap<>();
		
		// usuarioId is included only for a user that already has an id.
		if (usuario.getId() != null) {
			commandConfigurarPermissoes.put("usuarioId", usuario.getId());
		}
		commandConfigurarPermissoes.put("papeisAdicionados", this.buildPapeisAdicionados(nomePapeisAdicionados));
		commandConfigurarPermissoes.put("gruposAdicionados", this.buildGruposAdicionados(nomesGruposAdicionados));
		commandConfigurarPermissoes.put("recursosAdicionados", this.buildRecursosAdicionados(nomesRecursosAdicionados));
		
		return commandConfigurarPermissoes;
		
	}
	
	/**
	 * Only the role names in the input are used. Each name is resolved by recuperarPapel to the
	 * service's id, so a list of three roles costs three GETs, and duplicate ids collapse in the
	 * set.
	 */
	private Set<Long> buildPapeisAdicionados(List<PapelDto> nomePapeisAdicionados) {
		Set<Long> papeisAdicionados = new HashSet<>();
		
		for (PapelDto papel : Optional.ofNullable(nomePapeisAdicionados).orElse(Collections.emptyList())) {
			PapelDto papelDto = this.recuperarPapel(papel.getNome());
			papeisAdicionados.add(papelDto.getId());
		}
		
		return papeisAdicionados;
	}
	
	private Set<Long> buildGruposAdicionados(List<GrupoDto> nomeGruposAdicionados) {
		Set<Long> gruposAdicionados = new HashSet<>();
		
		// Groups, like the resources below, are resolved by both name and type.
		for (GrupoDto grupo : Optional.ofNullable(nomeGruposAdicionados).orElse(Collections.emptyList())) {
			GrupoDto grupoDto = this.recuperarGrupo(grupo.getNome(), grupo.getTipo());
			gruposAdicionados.add(grupoDto.getId());
		}
		
		return gruposAdicionados;
	}

	private Set<Long> buildRecursosAdicionados(List<RecursoDto> nomeRecursosAdicionados) {
		Set<Long> recursosAdicionados = new HashSet<>();
		
		for (RecursoDto recurso : Optional.ofNullable(nomeRecursosAdicionados).orElse(Collections.emptyList())) {
			RecursoDto recursoDto = this.recuperarRecurso(recurso.getNome(), recurso.getTipo());
			recursosAdicionados.add(recursoDto.getId());
		}
		
		return recursosAdicionados;
	}
	
	/**
	 * path() appends to any path already in serviceUri, so a base ending in /svc plus /api/pessoas
	 * gives /svc/api/pessoas.
	 */
	private URI getURI(String path) {
		return UriComponentsBuilder.fromUri(serviceUri).path(path).build().toUri();
	}
	
	/**
	 * The DTO constructors are package-private, so code in other packages creates DTOs through the
	 * createXxxDto methods on the client. The no-argument constructors and setters let
	 * getForObject fill the DTOs from responses.
	 */
	@SuppressWarnings("unused")
	public static class PapelDto {

		private Long id;
		
		private String nome;
	
		PapelDto() {
		}
		
		PapelDto(Long id, String nome) {
			this.id = id;
			this.nome = nome;
		}

		public Long getId() {
			return id;
		}
		
		public void setId(Long id) {
			this.id = id;
		}
		
		public String getNome() {
			return nome;
		}
		
		public void setNome(String nome) {
			this.nome = nome;
		}

	}
	
	/**
	 * Instance factory for PapelDto, needed outside this package because its constructors are
	 * package-private.
	 */
	public PapelDto createPapelDto(Long id, String nome) {
		return new PapelDto(id, nome);
	}
	
	@SuppressWarnings("unused")
	public static class GrupoDto {

		private Long id;
		
		private String nome;
		
		private String tipo;

		GrupoDto() {
		}
		
		GrupoDto(Long id, String nome, String tipo) {
			this.id = id;
			this.nome = nome;
			this.tipo = tipo;
		}
		
		public Long getId() {
			return id;
		}
		
		public void setId(Long id) {
			this.id = id;
		}
		
		public String getNome() {
			return nome;
		}
		
		public void setNome(String nome) {
			this.nome = nome;
		}
		
		public String getTipo() {
			return tipo;
		}
		
		public void setTipo(String tipo) {
			this.tipo = tipo;
		}
		
	}
	
	public GrupoDto createGrupoDto(Long id, String nome, String tipo) {
		return new GrupoDto(id, nome, tipo);
	}
	
	@SuppressWarnings("unused")
	public static class RecursoDto {

		private Long id;
		
		private String nome;

		private String tipo;
		
		RecursoDto() {
		}
		
		RecursoDto(Long id, String nome, String tipo) {
			this.id = id;
			this.nome = nome;
			this.tipo = tipo;
		}

		public Long getId() {
			return id;
		}
		
		public void setId(Long id) {
			this.id = id;
		}		
		
		public String getNome() {
			return nome;
		}
		
		public void setNome(String nome) {
			this.nome = nome;
		}
		
		public String getTipo() {
			return tipo;
		}
		
		public void setTipo(String tipo) {
			this.tipo = tipo;
		}
		
	}
	
	public RecursoDto createRecursoDto(Long id, String nome, String tipo) {
		return new RecursoDto(id, nome, tipo);
	}
	
	/**
	 * Whether the id is null decides, in permissionarUsuario, if the user is registered before
	 * permissions are applied.
	 */
	@SuppressWarnings("unused")
	public static class UsuarioDto {

		private Long id;
		
		private String login;

		private String nome;
		
		UsuarioDto() {
		}
		
		UsuarioDto(Long id, String login, String nome) {
			this.id = id;
			this.login = login;
			this.nome = nome;
		}

		public Long getId() {
			return id;
		}
		
		public void setId(Long id) {
			this.id = id;
		}		
		
		public String getLogin() {
			return login;
		}
		
		public void setLogin(String login) {
			this.login = login;
		}
		
		public String getNome() {
			return nome;
		}
		
		public void setNome(String nome) {
			this.nome = nome;
		}
		
	}
	
	public UsuarioDto createUsuarioDto(Long id, String login, String nome) {
		return new UsuarioDto(id, login, nome);
	}
	
	/**
	 * Holds only the id returned when a person is created; used only within this class.
	 */
	private class PessoaDto {
		
		private Long id;
		
		PessoaDto(Long id) {
			this.id = id;
		}

		public Long getId() {
			return id;
		}
		
	}
	
}
