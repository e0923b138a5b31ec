package br.jus.stf.exemplo;

import java.util.HashMap;
import java.util.Map;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.core.userdetails.User;
import org.springframework.security.provisioning.InMemoryUserDetailsManager;
import org.springframework.security.web.SecurityFilterChain;

/**
 * Usuários do exemplo por HTTP Basic; as autoridades são os papéis, que servem de grupos candidatos.
 * O TGT do CAS do usuário, quando enviado no cabeçalho {@code X-CAS-TGT}, fica nos detalhes da
 * autenticação sob a chave {@code casTGT}.
 */
@Configuration
public class SegurancaConfiguration {

	@Bean
	public SecurityFilterChain filtros(HttpSecurity http) throws Exception {
		http.csrf().disable()
				.authorizeRequests().anyRequest().authenticated().and()
				.httpBasic().authenticationDetailsSource(request -> {
					Map<String, Object> detalhes = new HashMap<>();
					if (request.getHeader("X-CAS-TGT") != null) {
						detalhes.put("casTGT", request.getHeader("X-CAS-TGT"));
					}
					return detalhes;
				});
		return http.build();
	}

	@Bean
	public InMemoryUserDetailsManager usuarios() {
		return new InMemoryUserDetailsManager(
				User.withUsername("maria").password("{noop}senha").authorities("analista").build(),
				User.withUsername("joao").password("{noop}senha").authorities("revisor").build());
	}

}
