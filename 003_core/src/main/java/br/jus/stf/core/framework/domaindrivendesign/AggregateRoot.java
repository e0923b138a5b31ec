package br.jus.stf.core.framework.domaindrivendesign;

/**
 * Additional identity and lifecycle rules that are used to manage the interior
 * elements can be anchored in the root Entity itself. <br/>
 * <br/>
 * Root Entity have global identity. Entities inside the boundary have local
 * identity, unique only within the Aggregate.
 * 
 * @param <T>
 *            Root Entity type.
 * @param <I>
 *            Identity class type.
 * 
 * @see Entity
 * @see EntitySupport
 */
public interface AggregateRoot<T, I> extends Entity<T, I> {

}
