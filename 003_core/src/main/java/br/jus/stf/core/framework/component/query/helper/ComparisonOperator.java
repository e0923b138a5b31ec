/*
 * Fixed set of comparison operators for building query conditions.
 */
package br.jus.stf.core.framework.component.query.helper;

public enum ComparisonOperator {
	EQUALS, CONTAINS, BETWEEN, LESS_THAN, GREATER_THAN, EXISTS;
}
