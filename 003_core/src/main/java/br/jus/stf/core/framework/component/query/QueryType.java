/*
 * Two kinds of query: a full search or a suggestion.
 */
package br.jus.stf.core.framework.component.query;

public enum QueryType {
	SEARCH, SUGGESTION;
}
