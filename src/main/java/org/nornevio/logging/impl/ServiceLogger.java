/*
 * Gathers attributes into one LogMeta through the with methods and, on log, hands that record to
 * the injected LogServiceManager; getMeta creates the record lazily with the logger name, and log
 * clears it so each record is built fresh. Config and manager come by setter injection and must be
 * set before isEnabled or log is called.
 */
package org.nornevio.logging.impl;

import com.google.inject.Inject;

import org.nornevio.core.annotation.Config;
import org.nornevio.logging.meta.Level;
import org.nornevio.log.service.slim.service.LogMeta;
import org.nornevio.log.service.slim.service.LogServiceManager;
import org.nornevio.logging.logger.Logger;
import org.nornevio.logging.logger.config.LoggerConfig;

public class ServiceLogger implements Logger {

    private LogMeta meta;

    private LoggerConfig serviceLoggerConfig;

    public String loggerClassName;

    private LogServiceManager logServiceManager;

    @Override
    public Logger withLevel(Level level) {

	getMeta().addAttribute(LogMeta.LEVEL.value(), level);
	return this;
    }

    public boolean isEnabled(Level level) {

	Level enabledLevel = getServiceLoggerConfig().getLevel();
	// Only an OFF configured level disables logging; a null configured level counts as enabled.
	return !Level.OFF.equals(enabledLevel);
    }

    @Override
    public Logger withMessage(String message) {

	getMeta().addAttribute(LogMeta.MESSAGE.value(), message);
	return this;
    }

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
    public boolean log() {

	Level level = (Level) getMeta().getAttributeValue(LogMeta.LEVEL.value());
	String message = (String) getMeta().getAttributeValue(LogMeta.MESSAGE.value());

	// Do the log
	getLogServiceManager().addLogRecord(getMeta());
	// Clearing the field only drops this logger's reference; the manager already holds the record
	// object, which keeps its contents.
	setMeta(null);
	return true;
    }

    public LogMeta getMeta() {

	// A record supplied through withMeta skips this branch, so it gets no LOGGERNAME unless it
	// already has one.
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

    public LoggerConfig getServiceLoggerConfig() {

	return serviceLoggerConfig;
    }

    @Inject
    public void setServiceLoggerConfig(@Config LoggerConfig serviceLoggerConfig) {

	this.serviceLoggerConfig = serviceLoggerConfig;
    }

    @Override
    public Logger setLoggerName(String loggerName) {

	this.loggerClassName = loggerName;
	return this;
    }

    public LogServiceManager getLogServiceManager() {

	return logServiceManager;
    }

    @Inject
    public void setLogServiceManager(LogServiceManager logServiceManager) {

	this.logServiceManager = logServiceManager;
    }
}
