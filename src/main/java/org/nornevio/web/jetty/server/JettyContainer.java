/*
 * Runs a Jetty server on the loopback address whose only filter is the injector's GuiceFilter, so
 * Guice servlet bindings such as those in WebModule decide how each request is handled. start must
 * run before stop, since the server exists only after start.
 */
package org.nornevio.web.jetty.server;

import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Singleton;
import com.google.inject.servlet.GuiceFilter;
import com.google.inject.servlet.ServletModule;
import com.google.inject.servlet.ServletScopes;

import java.net.InetSocketAddress;
import java.util.EnumSet;

import javax.servlet.DispatcherType;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.nornevio.service.lifecycle.CallStack;
import org.nornevio.service.request.ServiceApiFilter;
import org.nornevio.service.store.RequestParameterStore;
import org.nornevio.web.common.server.WebAppContainer;

/**
 * Jetty on 127.0.0.1, every request going through the injector's GuiceFilter.
 */
@Singleton
public class JettyContainer implements WebAppContainer {

    @Inject
    private Injector injector;

    private Server server;

    @Override
    public void start(int port) throws Exception {
        server = new Server(new InetSocketAddress("127.0.0.1", port));
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        FilterHolder guiceFilter = new FilterHolder(injector.getInstance(GuiceFilter.class));
        // Async support plus the ASYNC dispatch type keep requests that resume asynchronously
        // inside the Guice filter chain.
        guiceFilter.setAsyncSupported(true);
        context.addFilter(guiceFilter, "/*", EnumSet.of(DispatcherType.REQUEST, DispatcherType.ASYNC));
        server.setHandler(context);
        server.start();
    }

    @Override
    public void stop() throws Exception {
        server.stop();
    }

    /**
     * The servlet wiring: requests pass through {@link ServiceApiFilter}, and each has its own
     * call stack and parameter store.
     */
    public static class WebModule extends ServletModule {

        @Override
        protected void configureServlets() {
            // ServiceApiFilter is bound as a singleton, so one instance filters all requests.
            bind(ServiceApiFilter.class).in(Singleton.class);
            // Request scope gives each HTTP request its own CallStack and RequestParameterStore,
            // created on first use within that request.
            bind(CallStack.class).in(ServletScopes.REQUEST);
            bind(RequestParameterStore.class).in(ServletScopes.REQUEST);
            filter("/*").through(ServiceApiFilter.class);
        }
    }
}
