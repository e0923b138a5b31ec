package br.jus.stf.core.framework.domaindrivendesign;

/**
 * Equality and hashing come only from identity(); they are final so subclasses stay consistent.
 */
public abstract class EntitySupport<T extends Entity<T, I>, I> implements Entity<T, I> {

	@Override
	public final boolean sameIdentityAs(T other) {
		return other != null && this.identity() != null && this.identity().equals(other.identity());
	}

	@Override
	public final boolean equals(Object other) {
		// Requires the exact same class, so a subclass instance never equals a parent instance
		// with the same identity. Without an identity, an entity equals only itself.
		if (this == other) {
			return true;
		}
		if (other == null || this.getClass() != other.getClass()) {
			return false;
		}
		@SuppressWarnings("unchecked")
		T that = (T) other;
		return this.sameIdentityAs(that);
	}

	@Override
	public final int hashCode() {
		// Without an identity, falls back to the per-object hash.
		return this.identity() != null ? this.identity().hashCode() : super.hashCode();
	}
}
