/*
 * Fluent logging contract: callers chain a level, a message and extra attributes onto a record,
 * then call log() to emit it.
 */
package org.nornevio.logging.logger;

import org.nornevio.logging.meta.Level;
import org.nornevio.log.service.slim.service.LogMeta;

public interface Logger {

    Logger withLevel(Level level);

    Logger withMessage(String message);

    Logger withMeta(LogMeta meta);

    Logger withMeta(String key, Object value);

    boolean log();

    Logger setLoggerName(String loggerName);

}
