/*
 * LoggerImpl subclass that only adds a name constant; it logs exactly as LoggerImpl does.
 */
package org.nornevio.logging.impl;

public class AppopsRootLogger extends LoggerImpl {
    public static final String NAME = "APPOPS_ROOT_LOGGER";

}
