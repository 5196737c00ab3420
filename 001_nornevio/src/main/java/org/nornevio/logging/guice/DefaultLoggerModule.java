package org.nornevio.logging.guice;

import org.nornevio.core.CoreModule;
import org.nornevio.logging.impl.ConsoleLogger;
import org.nornevio.logging.logger.Logger;

public class DefaultLoggerModule extends CoreModule {

    @Override
    public void configure() {

	// Binds the logger to console output by default.
	bind(Logger.class).to(ConsoleLogger.class);
    }
}
