package org.nornevio.logging.guice;

import com.google.inject.Singleton;

import org.nornevio.logging.impl.ConsoleLogger;
import org.nornevio.logging.logger.Logger;
import org.nornevio.logging.logger.store.LogStore;
import org.nornevio.logging.logger.store.LogStoreImpl;

/**
 * Guice module that keeps the base bindings, stores log records through LogStoreImpl, one
 * shared instance, and logs to the console.
 */
public class DefaultLoggerModule extends BaseLoggerModule {

    @Override
    public void configure(){
        // Base bindings must be installed here too, or the logger has no other dependencies.
        super.configure();
        bind(LogStore.class).to(LogStoreImpl.class).in(Singleton.class);
        // Binds the logger to console output by default.
        bind(Logger.class).to(ConsoleLogger.class);
    }
}
