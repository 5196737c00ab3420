/*
 * Contract for adapters over one logging backend whose native logger type is T: each adapter
 * writes a message at a project Level, attaches or clears handlers built from HandlerConfig, and
 * reports its LoggerType.
 */
package org.nornevio.logging.destination;

import java.util.List;

import org.nornevio.logging.logger.config.HandlerConfig;
import org.nornevio.logging.logger.config.constant.LoggerType;
import org.nornevio.logging.meta.Level;

public abstract class DestinationLogger<T> {

    public abstract boolean log(Level level, String message);

    public abstract void removeAllHandlers();

    public abstract void addHandlers(List<HandlerConfig> handlers);

    public abstract void addHandler(HandlerConfig handler);

    protected abstract T internalLogger();

    public abstract LoggerType type();

    protected abstract String formatPattern(String pattern);

}
