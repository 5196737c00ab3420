/*
 * Adapts the org.apache.log4j root logger to the DestinationLogger contract. addHandler turns each
 * enabled HandlerConfig into a ConsoleAppender or RollingFileAppender, with a threshold,
 * PatternLayout and regex filter chain taken from the config map. convertLevel and formatPattern
 * translate the project's level names and pattern tokens into Log4j levels and conversion
 * patterns. Appenders pile up on the root logger until removeAllHandlers clears them.
 */
package org.nornevio.logging.destination;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Appender;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;
import org.apache.log4j.spi.Filter;
import org.apache.log4j.spi.LoggingEvent;
import org.apache.logging.log4j.LoggingException;
import org.nornevio.logging.logger.config.HandlerConfig;
import org.nornevio.logging.logger.config.LogFilter;
import org.nornevio.logging.logger.config.constant.FilterProperty;
import org.nornevio.logging.logger.config.constant.FilterReply;
import org.nornevio.logging.logger.config.constant.FilterType;
import org.nornevio.logging.logger.config.constant.HandlerAttribute;
import org.nornevio.logging.logger.config.constant.LoggerType;
import org.nornevio.logging.meta.Level;

public class Log4jLogger extends DestinationLogger<Logger> {

    private Logger internalLogger;

    /**
     * A null level counts as ALL, and success is always reported.
     */
    public boolean log(Level level, String message) {
        if (level == null) {
            level = Level.ALL;
        }
        internalLogger().log(convertLevel(level.name()), message);
        return true;
    }

    @Override
    public LoggerType type() {
        return LoggerType.LOG4J;
    }

    protected Logger internalLogger() {
        if (internalLogger == null) {
            // The root logger is shared, so appenders added here receive events from every logger
            // that inherits root appenders.
            internalLogger = Logger.getRootLogger();
        }
        return internalLogger;
    }

    public void addHandlers(List<HandlerConfig> handlers) {
        // A null or empty list, and any failure from addHandler, is rethrown as a LoggingException
        // naming this class. Handlers added before a failure stay attached.
        try {
            if (handlers == null || handlers.isEmpty()) {
                throw new LoggingException("Please provide valid log handlers.");
            }
            for (HandlerConfig handler : handlers) {
                addHandler(handler);
            }
        } catch (Exception e) {
            throw new LoggingException("Exception Occured while adding handler to ::"
                    + this.getClass().getCanonicalName() + e);

        }
    }

    public void addHandler(HandlerConfig handler) {
        if (handler == null) {
            throw new LoggingException("Handler cant't be null");
        }
        // Disabled handlers are skipped. The root logger's own level is not changed here, so it
        // still gates events before any appender threshold applies.
        if (handler.enabled()) {
            switch (handler.name()) {
                case CONSOLE:
                    addConsoleAppender(handler);
                    break;
                case FILE:
                    addFileAppender(handler);
                    break;

                default:
                    throw new LoggingException("Please provide valid log handler.");
            }
        }
    }

    public void removeAllHandlers() {
        internalLogger().removeAllAppenders();
    }

    private void addConsoleAppender(HandlerConfig handler) {
        ConsoleAppender console = new ConsoleAppender();
        Map<HandlerAttribute, Object> config = handler.getConfig();
        // The default layout prints the date in brackets, the level padded to five characters,
        // then the message and a line separator.
        String pattern = "[%-5d] %-5p - %m%n";
        if (config.get(HandlerAttribute.PATTERN) != null) {
            pattern = formatPattern(config.get(HandlerAttribute.PATTERN).toString());

        }

        console.setLayout(new PatternLayout(pattern));
        org.apache.log4j.Level level = org.apache.log4j.Level.ALL;
        if (config.get(HandlerAttribute.LEVEL) != null) {
            level = convertLevel(config.get(HandlerAttribute.LEVEL).toString());
        }
        // The threshold drops events below the configured level, which defaults to ALL. Filters
        // are attached before activateOptions so they are in place when the appender starts.
        console.setThreshold(level);
        addFilters(console, handler.getFilters());
        console.activateOptions();
        // The name is the handler kind, e.g. CONSOLE, so several console handlers share one name.
        console.setName(handler.name().name());
        internalLogger().addAppender(console);
    }

    /**
     * Attach a rolling file appender to the root logger, configured from the
     * given handler config.
     *
     * @param handlerConfig
     */
    private void addFileAppender(HandlerConfig handlerConfig) {
        Logger logger = internalLogger();
        Map<HandlerAttribute, Object> config = handlerConfig.getConfig();
        // Defaults are log4j.log, the console's layout, 10MB per file and 2 backups.
        // MAX_BACKUP_INDEX is parsed before the try, so a non-numeric value escapes as
        // NumberFormatException.
        String filename = "log4j.log";
        if (config.get(HandlerAttribute.FILENAME) != null) {
            filename = config.get(HandlerAttribute.FILENAME).toString();
        }
        String pattern = "[%-5d] %-5p - %m%n";
        if (config.get(HandlerAttribute.PATTERN) != null) {
            pattern = formatPattern(config.get(HandlerAttribute.PATTERN).toString());
        }
        String maxSize = "10MB";
        if (config.get(HandlerAttribute.MAXSIZE) != null) {
            maxSize = config.get(HandlerAttribute.MAXSIZE).toString();
        }
        Integer maxBackupIndex = 2;
        if (config.get(HandlerAttribute.MAX_BACKUP_INDEX) != null) {
            maxBackupIndex = Integer.parseInt(config.get(HandlerAttribute.MAX_BACKUP_INDEX).toString());
        }
        org.apache.log4j.Level level = org.apache.log4j.Level.ALL;
        if (config.get(HandlerAttribute.LEVEL) != null) {
            level = convertLevel(config.get(HandlerAttribute.LEVEL).toString());
        }
        PatternLayout layout = new PatternLayout(pattern);
        try {
            RollingFileAppender fileHandler = new RollingFileAppender();
            fileHandler.setThreshold(level);
            fileHandler.setFile(filename);
            fileHandler.setLayout(layout);
            // Log4j parses the size text itself, accepting KB, MB or GB suffixes as in "10MB".
            fileHandler.setMaxFileSize(maxSize);
            fileHandler.setMaxBackupIndex(maxBackupIndex);
            fileHandler.setName(handlerConfig.name().name());
            addFilters(fileHandler, handlerConfig.getFilters());
            // activateOptions opens the file with the settings above, so it must come after
            // setFile and setLayout.
            fileHandler.activateOptions();
            logger.addAppender(fileHandler);

        } catch (Exception e) {
            // Errors are rethrown here, whereas the JUL adapter prints them and carries on.
            throw new LoggingException("Exception occurs while adding file handler::" + e);
        }
    }

    /**
     * Method to get the corresponding Logger level.
     *
     * @param level to be converted.
     * @return logger level.
     */
    private org.apache.log4j.Level convertLevel(String level) {

        // SEVERE maps to ERROR and FINE to DEBUG; unknown names fall back to INFO.
        if (Level.WARN.name().equals(level) || Level.WARNING.name().equals(level)) {
            return org.apache.log4j.Level.WARN;
        } else if (Level.ERROR.name().equals(level) || Level.SEVERE.name().equals(level)) {
            return org.apache.log4j.Level.ERROR;
        } else if (Level.FINE.name().equals(level)) {
            return org.apache.log4j.Level.DEBUG;
        } else if (Level.ALL.name().equals(level)) {
            return org.apache.log4j.Level.ALL;
        } else if (Level.INFO.name().equals(level)) {
            return org.apache.log4j.Level.INFO;
        } else if (Level.OFF.name().equals(level)) {
            return org.apache.log4j.Level.OFF;
        }
        return org.apache.log4j.Level.INFO;
    }

    protected String formatPattern(String pattern) {
        // Space runs collapse to one, a bare %d expands to %d{yyyy-MM-dd HH:mm:ss}, and the % is
        // stripped from date tokens so they fit inside a %d{...} block. For example,
        // "%d{%yyyy-%MM} %level %msg" becomes "%d{yyyy-MM} %p %m".
        pattern = pattern.trim().replaceAll(" +", " ");
        if (pattern.contains("%d") && !pattern.contains("%d{")) {
            pattern = pattern.replaceAll("%d", "%d{yyyy-MM-dd HH:mm:ss}");
        }
        // Longer month tokens go first so %MM does not split %MMMM or %MMM.
        pattern = pattern.replaceAll("%yyyy", "yyyy");
        pattern = pattern.replaceAll("%MMMM", "MMMM");
        pattern = pattern.replaceAll("%MMM", "MMM");
        pattern = pattern.replaceAll("%MM", "MM");
        pattern = pattern.replaceAll("%dd", "dd");
        pattern = pattern.replaceAll("%HH", "HH");
        pattern = pattern.replaceAll("%hh", "hh");
        pattern = pattern.replaceAll("%mm", "mm");
        pattern = pattern.replaceAll("%ss", "ss");
        // %c, %p and %m are Log4j's logger-name, level and message conversions.
        pattern = pattern.replaceAll("%logger", "%c");
        pattern = pattern.replaceAll("%level", "%p");
        pattern = pattern.replaceAll("%msg", "%m");
        return pattern;
    }

    private void addFilters(Appender appender, ArrayList<LogFilter> filters) {
        try {
            // Only RegEx filters are added. addFilter appends to the appender's chain, so the
            // filters run in config order. A null list or any error becomes a LoggingException.
            for (LogFilter filterConfig : filters) {
                if (FilterType.RegEx.equals(filterConfig.getName())) {
                    appender.addFilter(addLogFilter(filterConfig));
                }

            }

        } catch (Exception e) {
            throw new LoggingException("Exception Occured while adding filter to ::"
                    + this.getClass().getCanonicalName() + e);
        }
    }

    private Filter addLogFilter(final LogFilter config) {
        Filter filter = new Filter() {

            public int decide(LoggingEvent log) {
                if (config != null) {
                    if (FilterProperty.LOGGER_NAME.equals(config.getApplyOn())) {

                        // String.matches requires the whole logger name or message to match the
                        // expression.
                        if (log.getLoggerName().matches(config.getExpression())) {
                            return onMatch(config.getOnMatch());
                        }
                    } else if (FilterProperty.MESSAGE.equals(config.getApplyOn())) {
                        if (log.getMessage().toString().matches(config.getExpression())) {
                            return onMatch(config.getOnMatch());
                        }
                    }
                }
                // Non-matching records, and filters whose applyOn is neither property, take the
                // inverted reply.
                return onMismatch(config.getOnMatch());
            }
        };
        return filter;
    }

    private int onMismatch(FilterReply onMatch) {
        return convertFilterReply(onMatch, true);
    }

    private int onMatch(FilterReply onMatch) {
        return convertFilterReply(onMatch, false);
    }

    /**
     * Returns Log4j's filter replies; invert swaps accept and deny on mismatch. Other replies stay
     * NEUTRAL so later filters decide, and a null reply throws.
     */
    private int convertFilterReply(FilterReply onMatch, boolean invert) {
        // For example, onMatch DENY with expression ".*password.*" on MESSAGE denies matching
        // messages and returns ACCEPT for all others, which in Log4j ends the chain so later
        // filters are not consulted.
        switch (onMatch) {
            case DENY:
                return invert ? Filter.ACCEPT : Filter.DENY;
            case ACCEPT:
                return invert ? Filter.DENY : Filter.ACCEPT;
            default:
                return Filter.NEUTRAL;
        }
    }
}
