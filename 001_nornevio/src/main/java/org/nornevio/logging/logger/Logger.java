package org.nornevio.logging.logger;

import org.nornevio.log.service.slim.service.Level;
import org.nornevio.log.service.slim.service.LogMeta;

/**
 * Each call returns a Logger, so calls can be chained and ended with log().
 */
public interface Logger {

    Logger withLevel(Level level);

    Logger withMessage(String message);

    Logger withMeta(LogMeta meta);

    Logger withMeta(String key, Object value);

    boolean log();

    Logger setLoggerName(String loggerName);
}
