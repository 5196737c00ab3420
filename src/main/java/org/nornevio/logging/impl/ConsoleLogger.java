/*
 * Builds one LogMeta per record through the with methods and prints its level and message to
 * standard output on log; getMeta creates the record lazily, and log discards it so the next
 * record gets a fresh timestamp and logger name.
 */
package org.nornevio.logging.impl;

import com.google.inject.Inject;

import org.nornevio.core.annotation.Config;
import org.nornevio.logging.meta.Level;
import org.nornevio.log.service.slim.service.LogMeta;
import org.nornevio.logging.logger.Logger;
import org.nornevio.logging.logger.config.LoggerConfig;

public class ConsoleLogger implements Logger {

    private LogMeta meta;
    private LoggerConfig config;
    public String loggerClassName;

    @Override
    public Logger withLevel(Level level) {

	getMeta().addAttribute(LogMeta.LEVEL.value(), level);
	return this;
    }

    public boolean isEnabled(Level level) {

	Level enabledLevel = getConfig().getLevel();
	// A null configured level also counts as enabled, since OFF.equals(null) is false; the config
	// must have been injected first.
	return !Level.OFF.equals(enabledLevel);
    }

    @Override
    public Logger withMessage(String message) {

	getMeta().addAttribute(LogMeta.MESSAGE.value(), message);
	return this;
    }

    @Override
    public Logger withMeta(LogMeta meta) {

	// A supplied record replaces the current one and gets no LOGGERNAME, since getMeta adds it
	// only when it creates a record.
	setMeta(meta);
	return this;
    }

    @Override
    public Logger withMeta(String key, Object value) {

	getMeta().addAttribute(key, value);
	return this;
    }

    @Override
    public boolean log() {

	// The casts fail if LEVEL or MESSAGE were set through withMeta to other types; missing values
	// print as "null".
	Level level = (Level) getMeta().getAttributeValue(LogMeta.LEVEL.value());
	String message = (String) getMeta().getAttributeValue(LogMeta.MESSAGE.value());
	System.out.println(level + " " + message);

	setMeta(null);
	return true;
    }

    public LogMeta getMeta() {

	if (meta == null) {
	    meta = new LogMeta();
	    if (loggerClassName != null) {
		meta.addAttribute(LogMeta.LOGGERNAME.value(), loggerClassName);
	    }
	}
	return meta;
    }

    public void setMeta(LogMeta meta) {

	this.meta = meta;
    }

    public LoggerConfig getConfig() {

	return config;
    }

    @Inject
    public void setConfig(@Config LoggerConfig config) {

	this.config = config;
    }

    @Override
    public Logger setLoggerName(String loggerName) {

	this.loggerClassName = loggerName;
	return this;
    }
}
