/*
 * Immutable name and value pair that the HTTP clients copy into their own library's cookie type.
 */
package org.nornevio.web.common.client;

/**
 * A cookie sent with requests.
 */
public class Cookie {

	private final String name;

	private final String value;

	public Cookie(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
