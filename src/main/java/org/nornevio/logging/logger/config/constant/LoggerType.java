/*
 * Named choices of logging backend, one of them a no-op.
 */
package org.nornevio.logging.logger.config.constant;

public enum LoggerType {
    LOG4J,
    JUL,
    LOGBACK,
    NO_OP
}
