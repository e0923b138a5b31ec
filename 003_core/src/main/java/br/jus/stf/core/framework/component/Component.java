package br.jus.stf.core.framework.component;

import java.lang.annotation.Annotation;
import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Indica que uma anotação define um componente do produto.
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.ANNOTATION_TYPE)
@Documented
public @interface Component {

	/**
	 * @return A anotação que define o componente.
	 */
	Class<? extends Annotation> value();

}
