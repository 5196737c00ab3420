/*
 * Guice Provider that resolves DestinationLogger injections by delegating to the injected
 * DestinationLoggerStore, which picks the backend named in the logger configuration. Both
 * collaborators arrive through setter injection, so get() relies on Guice having injected the
 * store first.
 */
package org.nornevio.logging.destination;

import com.google.inject.Inject;
import com.google.inject.Provider;

import org.nornevio.core.annotation.Config;
import org.nornevio.logging.logger.config.LoggerConfig;

public class DestinationLoggerProvider implements Provider<DestinationLogger> {

    private LoggerConfig config;
    private DestinationLoggerStore destinationLoggerStore;


    @Override
    public DestinationLogger get() {

        return getDestinationLoggerStore().get();
    }

    public LoggerConfig getConfig() {
        return config;
    }

    @Inject
    public void setConfig(@Config LoggerConfig config) {
        this.config = config;
    }

    public DestinationLoggerStore getDestinationLoggerStore() {
        return destinationLoggerStore;
    }

    @Inject
    public void setDestinationLoggerStore(DestinationLoggerStore destinationLoggerStore) {
        this.destinationLoggerStore = destinationLoggerStore;
    }
}
