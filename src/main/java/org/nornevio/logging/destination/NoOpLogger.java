/*
 * Discards everything while still honouring the destination and Logger contracts. The log methods
 * report success without writing, the builder-style with and setLoggerName methods return this
 * same instance, and the handler methods do nothing. There is no underlying logger, so
 * internalLogger and formatPattern return null.
 */
package org.nornevio.logging.destination;

import java.util.List;

import org.nornevio.logging.logger.Logger;
import org.nornevio.logging.logger.config.HandlerConfig;
import org.nornevio.logging.logger.config.constant.LoggerType;
import org.nornevio.logging.meta.Level;
import org.nornevio.log.service.slim.service.LogMeta;

public class NoOpLogger extends DestinationLogger implements Logger {

    @Override
   public boolean log(Level level, String message) {
        // Returns true so that callers treat the message as handled, even though it is dropped.
        return true;
    }

    @Override
    public boolean log() {
        return true;
    }

    @Override
    public LoggerType type() {
        return LoggerType.NO_OP;
    }

    @Override
    protected Object internalLogger() {
        return null;
    }

    @Override
    public Logger withLevel(Level level) {
        // Returning this keeps chained calls such as withLevel(...).withMessage(...).log() on the
        // no-op instance.
        return this;
    }

    @Override
    public Logger withMessage(String message) {
        return this;
    }

    @Override
    public Logger withMeta(LogMeta meta) {
        return this;
    }

    @Override
    public Logger withMeta(String key, Object value) {
        return this;
    }

    @Override
    protected String formatPattern(String pattern) {
        return null;
    }

    @Override
    public void removeAllHandlers() {
    }

    @Override
    public void addHandlers(List handlers) {
    }

    @Override
    public void addHandler(HandlerConfig handler) {
    }

    @Override
    public Logger setLoggerName(String loggerName) {
        return this;
    }

}
