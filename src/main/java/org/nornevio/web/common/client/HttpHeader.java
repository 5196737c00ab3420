package org.nornevio.web.common.client;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The headers put on a request.
 */
public class HttpHeader {

	/**
	 * Headers are sent in insertion order; putting a name again keeps its first position with the
	 * new value.
	 */
	private final Map<String, String> headers = new LinkedHashMap<>();

	public Map<String, String> getHeaders() {
		return headers;
	}
}
