/*
 * Holds an immutable title and description; toString renders them as a JSON object with the keys
 * in order, for example title "A" and no description gives {"title":"A","description":null}. A
 * serialisation failure is rethrown as IllegalStateException.
 */
package br.jus.stf.core.framework.notification;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Um item do feed do usuário; o seu texto JSON é o conteúdo da notificação.
 */
public class FeedItem implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Static, so it is shared by every item and is not part of the serialised form.
	 */
	private static final ObjectMapper MAPPER = new ObjectMapper();

	private final String title;

	private final String description;

	public FeedItem(String title, String description) {
		this.title = title;
		this.description = description;
	}

	@Override
	public String toString() {
		Map<String, String> json = new LinkedHashMap<>();
		json.put("title", title);
		json.put("description", description);
		try {
			return MAPPER.writeValueAsString(json);
		} catch (JsonProcessingException e) {
			throw new IllegalStateException(e);
		}
	}

}
