package br.jus.stf.core.framework.domaindrivendesign;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.stereotype.Component;

/**
 * Marks a Domain Service: an operation of the domain that does not naturally
 * belong to any Entity or Value Object. It is offered as an interface that
 * stands alone in the model, is named after the ubiquitous language and is
 * stateless.
 * <p>
 * Annotated classes are registered as Spring components.
 *
 * @see Entity
 * @see ValueObject
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Documented
@Component
public @interface DomainService {
	String value() default "";
}
