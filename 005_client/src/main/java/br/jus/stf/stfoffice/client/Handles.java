package br.jus.stf.stfoffice.client;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Anotação que marca um método como um tratador da ação.
 * Quando uma ação chega até o aplicativo cliente, o primeiro método anotado com esta anotação para o qual
 * o nome da ação bate será chamado.
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface Handles {
    // Compared with equals() against the action name after one "plugin:" or "action:" prefix is
    // removed. Class.getMethods() has no defined order, so two methods with the same value make
    // the choice unpredictable.
    String value();
}
