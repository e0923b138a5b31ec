package br.jus.stf.core.framework.domaindrivendesign;

/**
 * Special spread interface, with the idea of value.<br/>
 * Different from Entities, has no identity.<br/>
 * All we care about is what they are, not who they are.<br/>
 * <br/>
 * Value object descriptive aspect is usually composed of one of many attributes
 * of the Entities that reference them, and help to describe a characteristic.<br/>
 * Value Objects are only tested for sameness based on their content.<br/>
 * <br/>
 * Many attributes catalogging, quatifying or factoring in the Domain can be very
 * well made using Value Objects. Interfaces of Services used in the Domain soften
 * when Value Objects are included as parameters.
 * 
 *
 * @param <T>
 *            typed Value Object class.
 * @see Entity
 * @see EntitySupport
 */
@FunctionalInterface
public interface ValueObject<T> {

	/**
	 * Checks if a value is equal to one another.
	 * 
	 * @param other
	 *            Value to be compared.
	 * @return true if other and this are equal, false other wise.
	 */
	boolean sameValueAs(T other);
}
