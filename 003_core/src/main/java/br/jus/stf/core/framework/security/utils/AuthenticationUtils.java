package br.jus.stf.core.framework.security.utils;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.oauth2.provider.OAuth2Authentication;

/**
 * Acesso à autenticação do usuário no contexto de segurança da Thread corrente.
 */
public class AuthenticationUtils {

	private AuthenticationUtils() {
	}

	/**
	 * @return a autenticação corrente ou {@code null} se não houver
	 */
	public static Authentication getAuthentication() {
		return SecurityContextHolder.getContext().getAuthentication();
	}

	/**
	 * @return o login do usuário autenticado ou {@code null} se não houver
	 */
	public static String getLogin() {
		Authentication authentication = getAuthentication();
		return authentication != null ? authentication.getName() : null;
	}

	/**
	 * @return os papéis do usuário autenticado, vazio se não houver
	 */
	public static List<String> getAuthorities() {
		Authentication authentication = getAuthentication();
		if (authentication == null) {
			return Collections.emptyList();
		}
		return authentication.getAuthorities().stream()
				.map(GrantedAuthority::getAuthority)
				.collect(Collectors.toList());
	}

	/**
	 * Recupera um detalhe do usuário autenticado. Numa autenticação OAuth2, os detalhes são os da
	 * autenticação do usuário que ela contém.
	 * 
	 * @param key a chave do detalhe, por exemplo {@code casTGT} ou {@code lotacao}
	 * @param type o tipo do detalhe
	 * @return o detalhe, vazio se não houver ou se for de outro tipo
	 */
	public static <T> Optional<T> getUserDetail(String key, Class<T> type) {
		Authentication authentication = getAuthentication();
		if (authentication instanceof OAuth2Authentication) {
			authentication = ((OAuth2Authentication) authentication).getUserAuthentication();
		}
		Object details = authentication != null ? authentication.getDetails() : null;
		if (details instanceof Map) {
			return Optional.ofNullable(((Map<?, ?>) details).get(key)).filter(type::isInstance).map(type::cast);
		}
		return Optional.empty();
	}

}
