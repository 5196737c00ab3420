package org.nornevio.logging.guice;

import org.nornevio.configuration.guice.ConfigServiceModule;
import org.nornevio.core.CoreModule;
import org.nornevio.logging.destination.DestinationLogger;
import org.nornevio.logging.destination.DestinationLoggerProvider;
import org.nornevio.marshaller.guice.MarshallerModule;

/**
 * The logger's base bindings: the destination logger that the configuration names, the
 * configuration itself and the marshaller.
 */
public class BaseLoggerModule extends CoreModule {

    @Override
    public void configure() {
        install(new ConfigServiceModule());
        install(new MarshallerModule());
        // No scope is given, so Guice calls the provider each time a DestinationLogger is injected
        // or requested.
        bind(DestinationLogger.class).toProvider(DestinationLoggerProvider.class);
    }
}
