/*
 * Keys of the settings map in HandlerConfig, one per handler setting.
 */
package org.nornevio.logging.logger.config.constant;

public enum HandlerAttribute {
    ENABLED,
    NAME,
    LEVEL,
    PATTERN,
    FILENAME,
    MAXSIZE,
    MAX_BACKUP_INDEX
}
