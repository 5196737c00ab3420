/*
 * Base for asynchronous HTTP clients that wrap some underlying client of type W. Subclasses send
 * GET and POST requests, optionally with a cookie, and return a CompletableFuture of a Response
 * from async-http-client. They also register cookies by URL pattern and add proxies. The wrapped
 * client lives in one field, set by the constructor or the public setter.
 */
package org.nornevio.web.common.client;

import java.util.concurrent.CompletableFuture;

import org.nornevio.core.mime.MimeType;
import org.asynchttpclient.Response;

public abstract class AsyncWebClient<W> {

	private W wrappedAsyncClient;

	protected AsyncWebClient(W wrappedClient) {
		setWrappedAsyncHttpClient(wrappedClient);
	}

	/**
	 * Leaves the wrapped client null, so wrappedAsyncHttpClient returns null until the setter is
	 * called.
	 */
	protected AsyncWebClient() {
		super();
	}

	public abstract CompletableFuture<Response> get(String url);

	public abstract CompletableFuture<Response> get(String url, Cookie cookie);

	public abstract CompletableFuture<Response> post(String url, Object payload, MimeType mimeType);

	public abstract CompletableFuture<Response> post(String url, Object payload, MimeType mimeType, Cookie cookie);

	public abstract void addCookie(String urlPattern, Cookie cookie);

	public abstract void addProxy(Proxy proxy);

	public W wrappedAsyncHttpClient() {
		return wrappedAsyncClient;
	}

	public void setWrappedAsyncHttpClient(W wrappedClient) {
		this.wrappedAsyncClient = wrappedClient;
	}
}
