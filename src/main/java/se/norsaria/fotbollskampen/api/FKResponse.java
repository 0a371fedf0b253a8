package se.norsaria.fotbollskampen.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A list answer of the server: {"results": [...]}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FKResponse<T> {

	private T[] results;

	public T[] getResults() {
		return results;
	}
}
