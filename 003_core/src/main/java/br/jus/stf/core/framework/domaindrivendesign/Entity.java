package br.jus.stf.core.framework.domaindrivendesign;

/**
 * Entities are all about continuity and identity. For usages example, even
 * though a same name can be shared by diferents persons, each of them has one
 * ID that differenciate them from each other.<br/>
 * <br/>
 * The most important point is to differentiate them and share the Entity
 * pattern. There are different challenges of this pattern.
 * 
 * @param <T>
 *            Entity class type.
 * @param <I>
 *            Identity class.
 * 
 * @see ValueObject
 * @see DomainService
 * @see EntitySupport
 */
public interface Entity<T, I> {

	/**
	 * Checks if an element is the same Identity as this one.
	 * 
	 * @param other
	 *            Attribute to be compared.
	 * @return true if other and this are equal, false otherwise.
	 */
	boolean sameIdentityAs(T other);

	/**
	 * EntitySupport builds equals and hashCode from this value, so it must not change while the
	 * entity sits in a hash-based collection.
	 */
	I identity();
}
