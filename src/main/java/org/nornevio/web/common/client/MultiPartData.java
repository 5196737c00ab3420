package org.nornevio.web.common.client;

import java.util.LinkedHashMap;
import java.util.Map;

import org.nornevio.core.response.Blob;
import org.nornevio.core.service.Parameter;

/**
 * A payload sent as multipart form data: a part per field, a file part for a {@link Blob}.
 */
public class MultiPartData {

	private final Map<String, Object> fields = new LinkedHashMap<>();

	public void addField(String name, Object value) {
		// A Parameter is unwrapped to its value, so a Blob inside a Parameter still becomes a file
		// part. Re-adding a name replaces the value.
		fields.put(name, value instanceof Parameter ? ((Parameter) value).getValue() : value);
	}

	public Map<String, Object> getFields() {
		return fields;
	}
}
