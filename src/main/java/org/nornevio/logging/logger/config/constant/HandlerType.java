/*
 * Handler kinds a HandlerConfig can name: console or file output.
 */
package org.nornevio.logging.logger.config.constant;

public enum HandlerType {
    CONSOLE,
    FILE
}
