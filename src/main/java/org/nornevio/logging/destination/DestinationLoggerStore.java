/*
 * Keeps one DestinationLogger per LoggerType and returns either the one selected by the injected
 * LoggerConfig or the one for an explicit type. The injecting constructor fills the map first.
 * Guice's method injection then supplies the config and the NoOp provider, which get() and
 * get(LoggerType) need for the selection and for the null-type fallback.
 */
package org.nornevio.logging.destination;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.HashMap;

import org.nornevio.core.annotation.Config;
import org.nornevio.logging.logger.config.LoggerConfig;
import org.nornevio.logging.logger.config.constant.LoggerType;

public class DestinationLoggerStore {

    /**
     * Keyed by each logger's own type(). It is created lazily by getDestinationLoggers because
     * register already runs inside the constructor.
     */
    private HashMap<LoggerType, DestinationLogger<?>> destinationLoggers;
    private LoggerConfig config;
    private Provider<NoOpLogger> noOpLogger;

    /**
     * Builds an empty store; loggers, config and the NoOp provider must then be supplied through
     * register and the setters before get is used.
     */
    public DestinationLoggerStore() {

    }

    public void register(DestinationLogger<?> logger) {
        // A second logger that reports the same type replaces the first.
        getDestinationLoggers().put(logger.type(), logger);
    }

    /**
     * Registers one instance each of Log4j, JUL, Logback and NoOp at construction; a null type
     * also gives a NoOpLogger.
     */
    @Inject
    public DestinationLoggerStore(Provider<Log4jLogger> log4jLogger, Provider<JavaUtilLogger> javaUtilLogger,
                                  Provider<LogbackLogger> logbackLogger, Provider<NoOpLogger> noOpLogger) {
        register(log4jLogger.get());
        register(javaUtilLogger.get());
        register(logbackLogger.get());
        register(noOpLogger.get());
    }

    public DestinationLogger get() {
        LoggerType destinationLogger = getConfig().getDestinationLogger();
        if (destinationLogger != null) {
            // A type with no registered logger gives null here, as HashMap.get does.
            return getDestinationLoggers().get(destinationLogger);
        } else {
            return getNoOpLogger();
        }
    }

    public DestinationLogger<?> get(LoggerType logger) {

        if (logger != null) {
            return getDestinationLoggers().get(logger);
        } else {
            return getNoOpLogger();
        }
    }

    public HashMap<LoggerType, DestinationLogger<?>> getDestinationLoggers() {
        if (destinationLoggers == null) {
            destinationLoggers = new HashMap<LoggerType, DestinationLogger<?>>();
        }
        return destinationLoggers;
    }

    public void setDestinationLoggers(HashMap<LoggerType, DestinationLogger<?>> destinationLoggers) {
        this.destinationLoggers = destinationLoggers;
    }

    public LoggerConfig getConfig() {
        return config;
    }

    @Inject
    public void setConfig(@Config LoggerConfig config) {
        this.config = config;
    }

    public NoOpLogger getNoOpLogger() {
        return noOpLogger.get();
    }

    @Inject
    public void setNoOpLogger(Provider<NoOpLogger> noOpLogger) {
        this.noOpLogger = noOpLogger;
    }

}
