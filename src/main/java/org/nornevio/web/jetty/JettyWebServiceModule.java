/*
 * Wires the Jetty-based web layer into dependency injection. Server containers resolve to
 * JettyContainer, and both client types are built on demand by their providers.
 */
package org.nornevio.web.jetty;

import org.nornevio.core.CoreModule;
import org.nornevio.web.common.client.AsyncWebClient;
import org.nornevio.web.common.client.WebClient;
import org.nornevio.web.common.server.WebAppContainer;
import org.nornevio.web.jetty.client.AsyncHttpClientProvider;
import org.nornevio.web.jetty.client.JettyWebClientProvider;
import org.nornevio.web.jetty.server.JettyContainer;

public class JettyWebServiceModule extends CoreModule {

    public JettyWebServiceModule() {
        super();
    }

    @Override
    public void configure() {
        bind(WebAppContainer.class).to(JettyContainer.class);
        // Binding the raw classes means only injection points that ask for the raw WebClient or
        // AsyncWebClient type match these provider bindings.
        bind(WebClient.class).toProvider(JettyWebClientProvider.class);
        bind(AsyncWebClient.class).toProvider(AsyncHttpClientProvider.class);
    }

}
