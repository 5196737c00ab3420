package org.nornevio.logging.impl;

public class AppopsRootLogger extends ServiceLogger {

    /**
     * Name used to look up the root logger; it behaves exactly like a service logger.
     */
    public static final String NAME = "APPOPS_ROOT_LOGGER";
}
