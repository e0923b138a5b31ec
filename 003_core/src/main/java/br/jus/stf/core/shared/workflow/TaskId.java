/*
 * Wraps a non-blank workflow task identifier as a value object. Equality, hash code and JSON form
 * all come from the wrapped string, and Jackson builds the object from a plain string and writes
 * it back as that same string.
 */
package br.jus.stf.core.shared.workflow;

import br.jus.stf.core.framework.domaindrivendesign.ValueObject;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.io.Serializable;

import org.apache.commons.lang3.Validate;

/**
 * O identificador de uma tarefa do workflow.
 */
public class TaskId implements ValueObject<TaskId>, Serializable {

	private static final long serialVersionUID = 1L;

	private final String id;

	@JsonCreator
	public TaskId(String id) {
		// Validate.notBlank throws on null, empty or whitespace-only input, so id is never null
		// and equals and hashCode need no null check.
		Validate.notBlank(id);
		this.id = id;
	}

	@Override
	public boolean sameValueAs(TaskId other) {
		return other != null && id.equals(other.id);
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof TaskId && sameValueAs((TaskId) other);
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}

	@JsonValue
	@Override
	public String toString() {
		return id;
	}

}
