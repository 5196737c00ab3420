/*
 * Synchronous counterpart of the async client base: subclasses send GET and POST requests that
 * return a ServerResponse directly. The overloads can also carry a cookie and headers. The
 * underlying client of type W is held in one field, filled by the constructor or the setter.
 */
package org.nornevio.web.common.client;

import org.nornevio.core.mime.MimeType;

public abstract class WebClient<W> {

	private W wrappedClient;

	protected WebClient(W wrappedClient) {
		setWrappedClient(wrappedClient);
	}

	/**
	 * With this constructor, wrappedClient returns null until setWrappedClient supplies the
	 * client.
	 */
	protected WebClient() {
		super();
	}

	public abstract ServerResponse get(String url);

	public abstract ServerResponse get(String url, Cookie cookie, HttpHeader headers);

	public abstract ServerResponse post(String url, Object payload, MimeType mimeType);

	public abstract ServerResponse post(String url, Object payload, MimeType mimeType, Cookie cookie,
			HttpHeader headers);

	public abstract void addCookie(String urlPattern, Cookie cookie);

	public abstract void addProxy(Proxy proxy);

	public W wrappedClient() {
		return wrappedClient;
	}

	public void setWrappedClient(W wrappedClient) {
		this.wrappedClient = wrappedClient;
	}

}
