/*
 * Supplies clients to injection by building a new AsynHttpClient on every call to get.
 */
package org.nornevio.web.jetty.client;

import com.google.inject.Provider;

public class AsyncHttpClientProvider implements Provider<AsynHttpClient> {

	@Override
	public AsynHttpClient get() {
		return new AsynHttpClient();
	}

}
