/*
 * Builds one log record at a time. The with- methods add level, message and other attributes to a
 * lazily created LogMeta, which carries the logger name. log() stores that record in the injected
 * LogStore, clears it, and passes its level and message to a DestinationLogger taken from the
 * provider. The store, config and provider arrive through setter injection and must be set before
 * log() or isEnabled() run.
 */
package org.nornevio.logging.impl;

import com.google.inject.Inject;
import com.google.inject.Provider;

import org.nornevio.core.annotation.Config;
import org.nornevio.logging.destination.DestinationLogger;
import org.nornevio.logging.logger.Logger;
import org.nornevio.logging.logger.config.LoggerConfig;
import org.nornevio.logging.logger.store.LogStore;
import org.nornevio.logging.meta.Level;
import org.nornevio.log.service.slim.service.LogMeta;

public class LoggerImpl implements Logger {

    /**
     * Record being built; it is null between log() calls until getMeta() creates a fresh one.
     */
    private LogMeta meta;
    private Provider<DestinationLogger> destinationLogger;
    private LoggerConfig config;
    private LogStore logStore;
    public String loggerClassName;

    @Override
    public Logger withLevel(Level level){
        getMeta().addAttribute(LogMeta.LEVEL.value(), level);
        return this;
    }

    public boolean isEnabled(Level level){
        Level enabledLevel = getConfig().getLevel();
        return !(Level.OFF.equals(enabledLevel));
    }

    @Override
    public Logger withMessage(String message) {
        getMeta().addAttribute(LogMeta.MESSAGE.value(), message);
        return this;
    }

    /**
     * Replaces the whole current record and drops anything added before; a record set this way
     * does not get the logger name that getMeta() adds.
     */
    @Override
    public Logger withMeta(LogMeta meta) {
        setMeta(meta);
        return this;
    }

    @Override
    public Logger withMeta(String key, Object value) {
        getMeta().addAttribute(key, value);
        return this;
    }

    @Override
    public boolean log(){
        Level level = (Level) getMeta().getAttributeValue(LogMeta.LEVEL.value());
        String message = (String) getMeta().getAttributeValue(LogMeta.MESSAGE.value());
        getLogStore().addLogRecord(getMeta());
        // Clearing before sending means the next with- call starts a new record, and later calls
        // on this logger no longer reach the stored one.
        setMeta(null);
        return getDestinationLogger().log(level, message);
    }

    public LogMeta getMeta() {
        if(meta == null){
            meta = new LogMeta();
            // A name set after the record was created is not added to it.
            if(loggerClassName != null) {
                meta.addAttribute(LogMeta.LOGGERNAME.value(), loggerClassName);
            }
        }
        return meta;
    }

    public void setMeta(LogMeta meta) {
        this.meta = meta;
    }

    public DestinationLogger getDestinationLogger() {
        return destinationLogger.get();
    }

    @Inject
    public void setDestinationLogger(Provider<DestinationLogger> destinationLogger) {
        this.destinationLogger = destinationLogger;
    }

    public LoggerConfig getConfig() {
        return config;
    }

    @Inject
    public void setConfig(@Config LoggerConfig config) {
        this.config = config;
    }

    public LogStore getLogStore() {
        return logStore;
    }

    @Inject
    public void setLogStore(LogStore logStore) {
        this.logStore = logStore;
    }

    @Override
    public Logger setLoggerName(String loggerName){
        this.loggerClassName = loggerName;
        return this;
    }
}
