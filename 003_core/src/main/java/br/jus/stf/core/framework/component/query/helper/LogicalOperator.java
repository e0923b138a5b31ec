/*
 * Logical operators that print as lowercase names, so MUST_NOT prints as must_not.
 */
package br.jus.stf.core.framework.component.query.helper;

public enum LogicalOperator {
	MUST, SHOULD, MUST_NOT;
	
	@Override
	public String toString() {
		return name().toLowerCase();
	}
}
