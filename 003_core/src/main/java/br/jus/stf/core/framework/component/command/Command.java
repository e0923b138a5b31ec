package br.jus.stf.core.framework.component.command;

import br.jus.stf.core.framework.component.Component;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Indica que um método é um comando de um componente do produto.
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
@Documented
@Inherited
@Component(Command.class)
public @interface Command {

	/**
	 * @return O código que identifica o comando.
	 */
	String value() default "";

	/**
	 * @return A descrição do comando.
	 */
	String description() default "";

	/**
	 * @return O tipo do objeto recebido como parâmetro do comando.
	 */
	Class<?> targetType() default Default.class;

	/**
	 * @return O tipo do destinatário, um ou vários.
	 */
	CommandTarget.Mode targetMode() default CommandTarget.Mode.One;

	/**
	 * @return {@code true} se é um comando que deve ser apresentado na listagem de comandos (padrão {@code true}).
	 */
	boolean listable() default true;

	/**
	 * @return {@code true} se é um comando que inicia processo (padrão {@code false}).
	 */
	boolean startProcess() default false;

	/**
	 * @return {@code true} se é um comando que pode ser cancelado (padrão {@code false}).
	 */
	boolean cancelable() default false;

	/**
	 * Esta classe permite que não seja preciso identificar o tipo do objeto recebido como parâmetro do comando.
	 */
	class Default {
	}

}
