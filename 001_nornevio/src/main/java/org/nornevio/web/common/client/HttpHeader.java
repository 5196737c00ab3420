package org.nornevio.web.common.client;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The headers put on a request.
 */
public class HttpHeader {

    private final Map<String, String> headers = new LinkedHashMap<>();

    public HttpHeader addHeader(String name, String value) {
        headers.put(name, value);
        return this;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }
}
