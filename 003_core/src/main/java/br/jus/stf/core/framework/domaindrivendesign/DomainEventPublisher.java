/*
 * Single-method publisher of domain events, usable as a lambda.
 */
package br.jus.stf.core.framework.domaindrivendesign;

@FunctionalInterface
public interface DomainEventPublisher {

	void publish(DomainEvent<?> event);
}
