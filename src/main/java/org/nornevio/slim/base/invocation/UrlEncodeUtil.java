package org.nornevio.slim.base.invocation;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Encodes and decodes the value of a path segment.
 */
public class UrlEncodeUtil {

	public String encodePathParam(String value) {
		// URLEncoder writes a space as "+", which a path keeps literally, so "%20" is used.
		return URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", "%20");
	}

	public String decodePathParam(String value) {
		// A literal "+" is escaped first so decoding keeps it instead of making a space.
		return URLDecoder.decode(value.replace("+", "%2B"), StandardCharsets.UTF_8);
	}
}
