/*
 * Wraps async-http-client behind the AsyncWebClient operations, each request returning a
 * CompletableFuture of the library's Response. Instances made with the no-argument constructor all
 * wrap one lazily created static client, so cookies added through one of them land in a store the
 * others use as well. addProxy swaps only this instance's wrapped client for a new one built with
 * the proxy, and cookies added before the swap are not in the new client's store.
 */
package org.nornevio.web.jetty.client;

import static org.asynchttpclient.Dsl.asyncHttpClient;
import static org.asynchttpclient.Dsl.config;

import io.netty.handler.codec.http.cookie.DefaultCookie;

import java.util.concurrent.CompletableFuture;

import org.asynchttpclient.AsyncHttpClient;
import org.asynchttpclient.BoundRequestBuilder;
import org.asynchttpclient.DefaultAsyncHttpClientConfig;
import org.asynchttpclient.Response;
import org.asynchttpclient.proxy.ProxyServer;
import org.asynchttpclient.uri.Uri;
import org.nornevio.core.mime.MimeType;
import org.nornevio.web.common.client.AsyncWebClient;
import org.nornevio.web.common.client.Cookie;
import org.nornevio.web.common.client.Proxy;

/**
 * An {@link AsyncWebClient} over async-http-client; the wrappers share one client until a proxy
 * is added to one of them.
 */
public class AsynHttpClient extends AsyncWebClient<AsyncHttpClient> {

	private static AsyncHttpClient sharedClient;

	public AsynHttpClient() {
		super(sharedClient());
	}

	/**
	 * Synchronized so that instances constructed at the same time on several threads still end up
	 * with a single shared client.
	 */
	private static synchronized AsyncHttpClient sharedClient() {
		if (sharedClient == null) {
			sharedClient = asyncHttpClient();
		}
		return sharedClient;
	}

	@Override
	public CompletableFuture<Response> get(String url) {
		return get(url, null);
	}

	@Override
	public CompletableFuture<Response> get(String url, Cookie cookie) {
		return execute(wrappedAsyncHttpClient().prepareGet(url), cookie);
	}

	@Override
	public CompletableFuture<Response> post(String url, Object payload, MimeType mimeType) {
		return post(url, payload, mimeType, null);
	}

	@Override
	public CompletableFuture<Response> post(String url, Object payload, MimeType mimeType, Cookie cookie) {
		// The payload goes in as String.valueOf, so a null payload sends the text null; mimeType
		// must be non-null because its value becomes the Content-Type header.
		return execute(wrappedAsyncHttpClient().preparePost(url).setHeader("Content-Type", mimeType.value())
				.setBody(String.valueOf(payload)), cookie);
	}

	private CompletableFuture<Response> execute(BoundRequestBuilder request, Cookie cookie) {
		if (cookie != null) {
			request.addCookie(new DefaultCookie(cookie.getName(), cookie.getValue()));
		}
		return request.execute().toCompletableFuture();
	}

	@Override
	public void addCookie(String urlPattern, Cookie cookie) {
		wrappedAsyncHttpClient().getConfig().getCookieStore().add(Uri.create(urlPattern),
				new DefaultCookie(cookie.getName(), cookie.getValue()));
	}

	@Override
	public void addProxy(Proxy proxy) {
		DefaultAsyncHttpClientConfig.Builder builder = config()
				.setProxyServer(new ProxyServer.Builder(proxy.getHost(), proxy.getPort()));
		setWrappedAsyncHttpClient(asyncHttpClient(builder));
	}
}
