/*
 * Possible outcomes a filter rule can give when its expression matches.
 */
package org.nornevio.logging.logger.config.constant;

public enum FilterReply {
    ACCEPT,
    DENY,
    NEUTRAL
}
