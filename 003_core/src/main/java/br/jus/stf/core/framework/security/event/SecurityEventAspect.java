/*
 * Wraps each StreamListener or RabbitListener method under br.jus.stf that takes at least one
 * argument, so the listener runs with a security context built from its first argument. When no
 * authentication exists yet and that argument is an Event, its createdBy login is passed to
 * identidadesRestClient. createAuthentication turns the returned details into an
 * OAuth2Authentication stored in the thread-local context. Any other payload only logs a warning
 * and proceeds with no context.
 */
package br.jus.stf.core.framework.security.event;

import br.jus.stf.core.framework.security.IdentidadesRestClient;
import br.jus.stf.core.framework.security.utils.AuthenticationUtils;
import br.jus.stf.core.framework.stream.event.Event;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.oauth2.provider.OAuth2Authentication;
import org.springframework.security.oauth2.provider.OAuth2Request;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

/**
 * Aspecto que define, na Thread local, um contexto de segurança a partir do evento.
 * 
 */
@Aspect
@Component
public class SecurityEventAspect {

    private static Logger logger = LoggerFactory.getLogger(SecurityEventAspect.class);

    @Autowired
    private IdentidadesRestClient identidadesRestClient;

    @Around("execution(* br.jus.stf..*(..)) && args(event,..) "
            + "&& (@annotation(org.springframework.cloud.stream.annotation.StreamListener)"
            + " ||@annotation(org.springframework.amqp.rabbit.annotation.RabbitListener))")
    @SuppressWarnings("unchecked")
    public void process(ProceedingJoinPoint joinPoint, Object event) throws Throwable {

        // Cria o contexto de seguranca, se ainda nao houver
        if (AuthenticationUtils.getAuthentication() == null) {
            if (Event.class.isAssignableFrom(event.getClass())) {
                String login = ((Event) event).getCreatedBy();
                
                // An empty or null createdBy stops the call before the listener runs, so the
                // message fails instead of being processed without a user.
                if (StringUtils.isEmpty(login)) {
                  throw new IllegalStateException("A propriedade 'createdBy' do evento est\u00e1 nula ou vazia!");
                }
                
                SecurityContextHolder.getContext().setAuthentication(createAuthentication(login));
            } else {
                logger.warn("N\u00e3o foi poss\u00edvel definir um contexto de seguran\u00e7a a partir do evento!"
                        + " Considere utilizar a interface '" + Event.class.getCanonicalName() + "'");
            }
        }

        // The finally block clears the context on success and on exception, so a reused consumer
        // thread does not carry this user into the next message. It also removes any context that
        // existed before the call.
        try {
            joinPoint.proceed();
        } catch (Throwable e) {
            // So relanca a excecao
            throw e;
        } finally {
            // Limpa o contexto de seguranca da Thread local
            SecurityContextHolder.clearContext();
        }
    }

    private Authentication createAuthentication(String login) {
        Map<String, Object> details = identidadesRestClient.recuperarDetalhesDoUsuario(login);

        // The principal is the login and the password is a fixed placeholder. The grants come from
        // the details map's authorities entry, read as a list of strings.
        UsernamePasswordAuthenticationToken userAuth = new UsernamePasswordAuthenticationToken(
                login, "[PROTECTED]", populateAuthorities((List<String>) details.get("authorities")));
        userAuth.setDetails(details);

        // The request carries only the client id identidades and approved=true. Every other
        // OAuth2Request field is null.
        OAuth2Request request = new OAuth2Request(null, "identidades", null, true, null, null, null, null, null);

        return new OAuth2Authentication(request, userAuth);
    }

    /**
     * Maps each authority string to a SimpleGrantedAuthority. A null list yields an empty list, so
     * the token is still built, just without grants.
     */
    private List<SimpleGrantedAuthority> populateAuthorities(List<String> authorities) {
        return Optional.ofNullable(authorities).map(auths -> {
            return auths.stream().map(SimpleGrantedAuthority::new).collect(Collectors.toList());
        }).orElse(Collections.emptyList());
    }

}
