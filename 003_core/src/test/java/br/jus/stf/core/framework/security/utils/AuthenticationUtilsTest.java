/*
 * Tests how AuthenticationUtils reads the SecurityContextHolder. With nothing set, every getter
 * returns null, an empty list or Optional.empty(). With an OAuth2Authentication, login,
 * authorities and details all come from the wrapped user authentication.
 */
package br.jus.stf.core.framework.security.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.oauth2.provider.OAuth2Authentication;
import org.springframework.security.oauth2.provider.OAuth2Request;

class AuthenticationUtilsTest {

	@AfterEach
	void clear() {
		// The holder is static, thread-bound state, so clearing it keeps one test's authentication
		// out of the next.
		SecurityContextHolder.clearContext();
	}

	@Test
	void withoutAuthentication() {
		assertNull(AuthenticationUtils.getAuthentication());
		assertNull(AuthenticationUtils.getLogin());
		assertTrue(AuthenticationUtils.getAuthorities().isEmpty());
		assertEquals(Optional.empty(), AuthenticationUtils.getUserDetail("casTGT", String.class));
	}

	@Test
	void oauth2DetailsComeFromTheUserAuthentication() {
		UsernamePasswordAuthenticationToken user = new UsernamePasswordAuthenticationToken("maria", "",
				AuthorityUtils.createAuthorityList("analista", "revisor"));
		// lotacao is stored as the Integer 7, so asking for it as a String gives Optional.empty(),
		// the same result as the missing key "nada".
		user.setDetails(Map.of("casTGT", "TGT-1", "lotacao", 7));
		// Only the client id "identidades" and approved=true are set. The remaining request fields
		// stay null, which is enough to build the OAuth2Authentication.
		OAuth2Request request = new OAuth2Request(null, "identidades", null, true, null, null, null, null, null);
		SecurityContextHolder.getContext().setAuthentication(new OAuth2Authentication(request, user));

		assertEquals("maria", AuthenticationUtils.getLogin());
		// Authorities come back as names, in the order they were granted.
		assertEquals(List.of("analista", "revisor"), AuthenticationUtils.getAuthorities());
		assertEquals(Optional.of("TGT-1"), AuthenticationUtils.getUserDetail("casTGT", String.class));
		assertEquals(Optional.empty(), AuthenticationUtils.getUserDetail("lotacao", String.class));
		assertEquals(Optional.empty(), AuthenticationUtils.getUserDetail("nada", String.class));
	}

}
