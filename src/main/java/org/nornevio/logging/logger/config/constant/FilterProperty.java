/*
 * Record properties a filter rule can be applied to: the logger name or the message.
 */
package org.nornevio.logging.logger.config.constant;

public enum FilterProperty {
    LOGGER_NAME,
    MESSAGE
}
