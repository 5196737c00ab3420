/*
 * Guice module that makes every injected Logger a ServiceLogger, so records go through
 * LogServiceManager.
 */
package org.nornevio.logging.guice;

import org.nornevio.core.CoreModule;
import org.nornevio.logging.impl.ServiceLogger;
import org.nornevio.logging.logger.Logger;

public class ServiceLoggerModule extends CoreModule {

    @Override
    public void configure() {

	bind(Logger.class).to(ServiceLogger.class);

    }
}
