/*
 * Hands out the root logger by taking an instance from the injected provider and naming it on each
 * call.
 */
package org.nornevio.logging.impl;

import com.google.inject.Inject;
import com.google.inject.Provider;

import org.nornevio.logging.logger.Logger;

/**
 * Hands out the root logger, named {@link AppopsRootLogger#NAME}.
 */
public class LogManager {

    private final Provider<AppopsRootLogger> rootLogger;

    @Inject
    public LogManager(Provider<AppopsRootLogger> rootLogger) {
        this.rootLogger = rootLogger;
    }

    public Logger getRootLogger() {
        // Provider.get runs on every call, so whether callers share one logger depends on the
        // AppopsRootLogger binding's scope. The result of setLoggerName is what is returned.
        return rootLogger.get().setLoggerName(AppopsRootLogger.NAME);
    }
}
