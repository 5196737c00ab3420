/*
 * Builds a Guice injector from the configuration, marshaller, Jetty web and Greeting client
 * modules. It points the deployment at the gateway URL passed as the first argument, then calls
 * the API twice synchronously and once asynchronously, printing each reply's text.
 */
package org.nornevio.example;

import com.google.inject.Guice;
import com.google.inject.Injector;

import java.util.concurrent.CompletableFuture;

import org.nornevio.configuration.guice.ConfigServiceModule;
import org.nornevio.core.annotation.AsyncOf;
import org.nornevio.core.annotation.SlimModule;
import org.nornevio.core.deployment.ServiceConfiguration;
import org.nornevio.marshaller.guice.MarshallerModule;
import org.nornevio.slim.base.injection.ServiceSlimModule;
import org.nornevio.web.jetty.JettyWebServiceModule;

/**
 * Calls the running Greeting service through its interfaces.
 */
public class GreetingClient {

    /**
     * Async counterpart of GreetingApi's echo: the same operation, but the reply comes back as a
     * CompletableFuture instead of a Message.
     */
    @AsyncOf(sync = GreetingApi.class)
    public interface Async {
        CompletableFuture<Message> echo(Message message);
    }

    /**
     * Client-side module of the Greeting service that binds both the synchronous and the
     * asynchronous interface.
     */
    @SlimModule(serviceName = Greeting.class)
    public static class Module extends ServiceSlimModule {

        @Override
        public void configureModule() {
            bindServiceApi(GreetingApi.class);
            bindAsyncServiceApi(Async.class);
        }
    }

    /**
     * @param args the gateway URL, e.g. http://127.0.0.1:8080/
     */
    public static void main(String[] args) throws Exception {
        Injector injector = Guice.createInjector(new ConfigServiceModule(), new MarshallerModule(),
                new JettyWebServiceModule(), new Module());
        // ConfigServiceModule binds ServiceConfiguration as a singleton, so the gateway set here
        // is the one the later instances see. It must come before any call, and a missing argument
        // throws ArrayIndexOutOfBoundsException.
        injector.getInstance(ServiceConfiguration.class).setGatewayUrl(args[0]);
        GreetingApi greeting = injector.getInstance(GreetingApi.class);
        System.out.println(greeting.hello("Ada", "!").text);
        System.out.println(greeting.echo(new Message("hi")).text);
        // get() blocks until the future completes and rethrows a failed call as an
        // ExecutionException.
        System.out.println(injector.getInstance(Async.class).echo(new Message("hi, later")).get().text);
        System.exit(0);
    }
}
