/*
 * Guice serves one WebClient backed by a single Jetty HttpClient, created and started on the first
 * get and reused afterwards. The nested client builds each GET or POST on that HttpClient, sends
 * it synchronously through send, and returns the status and body as a ServerResponse. Cookies and
 * proxies are added to the HttpClient itself, so they apply to every later request made through
 * the provider's client.
 */
package org.nornevio.web.jetty.client;

import com.google.inject.Provider;
import com.google.inject.Singleton;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.net.HttpCookie;
import java.net.URI;
import java.util.Map;

import org.eclipse.jetty.client.HttpClient;
import org.eclipse.jetty.client.HttpProxy;
import org.eclipse.jetty.client.api.ContentResponse;
import org.eclipse.jetty.client.api.Request;
import org.eclipse.jetty.client.util.InputStreamContentProvider;
import org.eclipse.jetty.client.util.MultiPartContentProvider;
import org.eclipse.jetty.client.util.StringContentProvider;
import org.eclipse.jetty.http.HttpFields;
import org.eclipse.jetty.http.HttpMethod;
import org.nornevio.core.mime.MimeType;
import org.nornevio.core.response.Blob;
import org.nornevio.web.common.client.Cookie;
import org.nornevio.web.common.client.HttpHeader;
import org.nornevio.web.common.client.MultiPartData;
import org.nornevio.web.common.client.Proxy;
import org.nornevio.web.common.client.ServerResponse;
import org.nornevio.web.common.client.WebClient;

/**
 * Provides a {@link WebClient} over one started Jetty {@link HttpClient}.
 */
@Singleton
public class JettyWebClientProvider implements Provider<WebClient<HttpClient>> {

	private JettyWebClient webClient;

	@Override
	public synchronized WebClient<HttpClient> get() {
		if (webClient == null) {
			HttpClient httpClient = new HttpClient();
			// If start fails the field stays null, so the next get builds and starts a fresh
			// HttpClient rather than returning a half-made one.
			try {
				httpClient.start();
			} catch (Exception e) {
				throw new IllegalStateException("Cannot start the HTTP client", e);
			}
			webClient = new JettyWebClient(httpClient);
		}
		return webClient;
	}

	static class JettyWebClient extends WebClient<HttpClient> {

		JettyWebClient(HttpClient httpClient) {
			super(httpClient);
		}

		@Override
		public ServerResponse get(String url) {
			return get(url, null, null);
		}

		@Override
		public ServerResponse get(String url, Cookie cookie, HttpHeader headers) {
			return send(wrappedClient().newRequest(url).method(HttpMethod.GET), cookie, headers);
		}

		@Override
		public ServerResponse post(String url, Object payload, MimeType mimeType) {
			return post(url, payload, mimeType, null, null);
		}

		@Override
		public ServerResponse post(String url, Object payload, MimeType mimeType, Cookie cookie, HttpHeader headers) {
			Request request = wrappedClient().newRequest(url).method(HttpMethod.POST);
			// For multipart payloads the mimeType argument is not used: the body's type comes from
			// the multipart provider, and each Blob field becomes a file part carrying the blob's
			// own Content-Type and file name.
			if (payload instanceof MultiPartData) {
				MultiPartContentProvider multiPart = new MultiPartContentProvider();
				for (Map.Entry<String, Object> field : ((MultiPartData) payload).getFields().entrySet()) {
					if (field.getValue() instanceof Blob) {
						Blob blob = (Blob) field.getValue();
						HttpFields fields = new HttpFields();
						fields.put("Content-Type", blob.getMimeType());
						multiPart.addFilePart(field.getKey(), blob.getNameOfFile(),
								new InputStreamContentProvider(blob.getInputStream()), fields);
					} else {
						// Any other field value is sent as text via String.valueOf, with no part
						// headers.
						multiPart.addFieldPart(field.getKey(), new StringContentProvider(String.valueOf(field.getValue())),
								null);
					}
				}
				// Closing ends the part list so the provider can produce the final boundary; it
				// has to come after the last part is added.
				multiPart.close();
				request.content(multiPart);
			} else {
				request.content(new StringContentProvider(mimeType.value(), String.valueOf(payload), UTF_8));
			}
			return send(request, cookie, headers);
		}

		private ServerResponse send(Request request, Cookie cookie, HttpHeader headers) {
			if (cookie != null) {
				request.cookie(new HttpCookie(cookie.getName(), cookie.getValue()));
			}
			if (headers != null) {
				// Headers are set in insertion order, as HttpHeader keeps them in a LinkedHashMap.
				headers.getHeaders().forEach(request::header);
			}
			try {
				ContentResponse response = request.send();
				return new ServerResponse(response.getStatus(), response.getContentAsString());
			} catch (Exception e) {
				// Any failure of the blocking send, whether I/O, timeout or interruption, surfaces
				// as an unchecked exception naming the request URI.
				throw new IllegalStateException("Request failed: " + request.getURI(), e);
			}
		}

		@Override
		public void addCookie(String urlPattern, Cookie cookie) {
			wrappedClient().getCookieStore().add(URI.create(urlPattern), new HttpCookie(cookie.getName(), cookie.getValue()));
		}

		@Override
		public void addProxy(Proxy proxy) {
			wrappedClient().getProxyConfiguration().getProxies().add(new HttpProxy(proxy.getHost(), proxy.getPort()));
		}
	}
}
