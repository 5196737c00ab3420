/*
 * Adapts the java.util.logging root logger, fetched lazily from LogManager, to the
 * DestinationLogger contract. addHandler turns each enabled HandlerConfig into a ConsoleHandler or
 * a rotating FileHandler, with level, formatter and regex filter taken from the config map.
 * convertLevel and formatPattern translate the project's level names and pattern tokens into JUL
 * levels and java.util.Formatter specifiers. Handlers accumulate on the JVM-wide root logger until
 * removeAllHandlers detaches and closes them.
 */
package org.nornevio.logging.destination;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Filter;
import java.util.logging.Handler;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.apache.logging.log4j.LoggingException;
import org.nornevio.logging.logger.config.HandlerConfig;
import org.nornevio.logging.logger.config.LogFilter;
import org.nornevio.logging.logger.config.constant.FilterProperty;
import org.nornevio.logging.logger.config.constant.FilterReply;
import org.nornevio.logging.logger.config.constant.FilterType;
import org.nornevio.logging.logger.config.constant.HandlerAttribute;
import org.nornevio.logging.logger.config.constant.LoggerType;
import org.nornevio.logging.logger.formatter.JavaUtilLogFormatter;
import org.nornevio.logging.meta.Level;

public class JavaUtilLogger extends DestinationLogger<java.util.logging.Logger> {

    private Logger internalLogger;

    public LoggerType type() {
        return LoggerType.JUL;
    }

    /**
     * A null level is treated as ALL before conversion, and the call always returns true.
     */
    public boolean log(Level level, String message) {
        if (level == null) {
            level = Level.ALL;
        }
        internalLogger().log(convertLevel(level.name()), message);
        return true;
    }

    protected Logger internalLogger() {
        if (internalLogger == null) {
            // The empty name is LogManager's name for the root logger, so handlers added here see
            // records from every logger that propagates to the root.
            internalLogger = LogManager.getLogManager().getLogger("");
        }
        return internalLogger;
    }

    public void removeAllHandlers() {
        // Looping over the returned array is unaffected by removing handlers from the logger;
        // close() releases resources such as open log files.
        Handler[] handlers = internalLogger().getHandlers();
        for (Handler handler : handlers) {
            internalLogger().removeHandler(handler);
            handler.close();
        }
    }

    public void addHandlers(List<HandlerConfig> handlers) {
        // A null or empty list is rejected. Otherwise handlers are added in order, and an
        // exception part-way leaves the earlier ones attached.
        if (handlers != null && !handlers.isEmpty()) {
            for (HandlerConfig handler : handlers) {
                addHandler(handler);
            }
        } else {
            throw new LoggingException("Please provide valid log handlers.");
        }

    }

    public void addHandler(HandlerConfig handler) {
        if (handler == null) {
            throw new LoggingException("Log handler cannot be null.");
        }
        // A disabled handler is skipped without error and leaves the root level unchanged.
        if (handler.enabled()) {
            // Each handler's own level decides; the root logger passes every record on.
            internalLogger().setLevel(java.util.logging.Level.ALL);
            switch (handler.name()) {
                case CONSOLE:
                    addConsoleHandler(handler);
                    break;
                case FILE:
                    addFileAppender(handler);
                    break;

                default:
                    throw new LoggingException("Please provide valid log handler.");
            }
        }
    }

    /**
     * Level defaults to ALL, and the formatter's format is only set when PATTERN is present.
     * Filters are attached before the handler is registered.
     */
    public void addConsoleHandler(HandlerConfig logHandler) {
        Map<HandlerAttribute, Object> config = logHandler.getConfig();
        ConsoleHandler handler = new ConsoleHandler();
        java.util.logging.Level level = java.util.logging.Level.ALL;
        if (config.get(HandlerAttribute.LEVEL) != null) {
            level = convertLevel(config.get(HandlerAttribute.LEVEL).toString());
        }
        handler.setLevel(level);
        JavaUtilLogFormatter julFormatter = new JavaUtilLogFormatter();
        if (config.get(HandlerAttribute.PATTERN) != null) {
            julFormatter.setFormat(formatPattern(config.get(HandlerAttribute.PATTERN).toString()));
        }
        handler.setFormatter(julFormatter);
        addFilters(handler, logHandler.getFilters());
        internalLogger().addHandler(handler);

    }

    /**
     * Attach a rotating file handler to the root logger, configured from the
     * given handler config.
     *
     * @param handlerConfig
     */
    private void addFileAppender(HandlerConfig handlerConfig) {
        // Defaults are file JUL.log, a FileHandler count of 2, level ALL, and 10 MB per file from
        // getFileSize.
        Map<HandlerAttribute, Object> config = handlerConfig.getConfig();
        String filename = "JUL.log";
        if (config.get(HandlerAttribute.FILENAME) != null) {
            filename = config.get(HandlerAttribute.FILENAME).toString();
        }

        Integer maxBackupIndex = 2;
        if (config.get(HandlerAttribute.MAX_BACKUP_INDEX) != null) {
            // Parsed outside the try below, so a non-numeric value throws NumberFormatException to
            // the caller.
            maxBackupIndex = Integer.parseInt(config.get(HandlerAttribute.MAX_BACKUP_INDEX).toString());
        }

        java.util.logging.Level level = java.util.logging.Level.ALL;
        if (config.get(HandlerAttribute.LEVEL) != null) {
            level = convertLevel(config.get(HandlerAttribute.LEVEL).toString());
        }

        JavaUtilLogFormatter julFormatter = new JavaUtilLogFormatter();
        if (config.get(HandlerAttribute.PATTERN) != null) {
            julFormatter.setFormat(formatPattern(config.get(HandlerAttribute.PATTERN).toString()));
        }

        int fileSize = getFileSize(config.get(HandlerAttribute.MAXSIZE));

        try {
            // The file name is used as a FileHandler pattern, so sequences such as %g or %t in it
            // are expanded. append=true keeps existing content, and rotation cycles through
            // maxBackupIndex files of at most fileSize bytes.
            FileHandler fileHandler = new FileHandler(filename, fileSize, maxBackupIndex, true);

            fileHandler.setLevel(level);
            fileHandler.setFormatter(julFormatter);
            addFilters(fileHandler, handlerConfig.getFilters());
            internalLogger().addHandler(fileHandler);
        } catch (Exception e) {
            // Any failure is printed and the handler is simply not added; no exception reaches the
            // caller.
            System.out.println("Exception occurs while adding file handler::" + e);
        }
    }

    /**
     * Method to convert the input String value into File Size (in bytes) value.
     * default size value is 10 MB
     *
     * @param object size such as "10MB"
     * @return size in bytes
     */
    private int getFileSize(Object object) {
        int fileSize = 10 * 1024 * 1024;
        try {
            if (object == null) {
                return fileSize;
            }


            String sizeStr = String.valueOf(object);
            // The last two characters are the unit and the rest is the number. For example, "10MB"
            // gives unit MB and 10, so 10 * 1024 * 1024 = 10485760 bytes. Input shorter than two
            // characters, or with a non-numeric prefix, throws and the default stays.
            String unit = sizeStr.substring(sizeStr.length() - 2, sizeStr.length());

            int number = Integer.parseInt(sizeStr.substring(0, sizeStr.length() - 2));

            switch (unit.toUpperCase()) {
                case "KB":
                    fileSize = number * 1024;
                    break;
                case "MB":
                    fileSize = number * 1024 * 1024;
                    break;
                case "GB":
                    // Only 0 or 1 GB is taken, since 2 * 1024^3 = 2147483648 exceeds int range.
                    // Larger values, and unknown units such as TB, keep the 10 MB default.
                    if (number < 2) {
                        fileSize = number * 1024 * 1024 * 1024;
                    }
                    break;
            }
        } catch (Exception ex) {
            System.out.println("Exception occured while converting file size it will use default size." + ex);
        }
        return fileSize;
    }

    /**
     * Method to get the corresponding Logger level.
     *
     * @param level to be converted.
     * @return logger level.
     */
    private java.util.logging.Level convertLevel(String level) {
        // WARN and WARNING both map to JUL WARNING, ERROR and SEVERE to SEVERE; any unknown name
        // becomes INFO.
        if (Level.WARN.name().equals(level) || Level.WARNING.name().equals(level)) {
            return java.util.logging.Level.WARNING;
        } else if (Level.SEVERE.name().equals(level) || Level.ERROR.name().equals(level)) {
            return java.util.logging.Level.SEVERE;
        } else if (Level.ALL.name().equals(level)) {
            return java.util.logging.Level.ALL;
        } else if (Level.INFO.name().equals(level)) {
            return java.util.logging.Level.INFO;
        } else if (Level.FINE.name().equals(level)) {
            return java.util.logging.Level.FINE;
        } else if (Level.OFF.name().equals(level)) {
            return java.util.logging.Level.OFF;
        }

        return java.util.logging.Level.INFO;
    }

    @Override
    public String formatPattern(String pattern) {
        // Runs of spaces collapse to one. A bare %d becomes date and time from argument 1, e.g.
        // "%d %level %msg" becomes "%1$tF %1$tT %4$s %5$s". With %d{...}, the %d and all braces
        // are dropped so the tokens inside are converted below, e.g. "%d{%yyyy-%MM} %msg" becomes
        // "%1$tY-%1$tm %5$s".
        pattern = pattern.trim().replaceAll(" +", " ");
        if (pattern.contains("%d")) {
            if (!pattern.contains("%d{")) {
                pattern = pattern.replaceAll("%d", "%1\\$tF %1\\$tT");
            } else {
                pattern = pattern.replaceFirst("%d", "");
                pattern = pattern.replaceAll("\\{", "");
                pattern = pattern.replaceAll("\\}", "");
            }
        }

        // Longer tokens are replaced before their prefixes (%MMMM, %MMM, then %MM) so a month name
        // is not consumed as a month number. %HH gives the unpadded 24-hour hour and %hh the
        // unpadded 12-hour hour.
        pattern = pattern.replaceAll("%yyyy", "%1\\$tY");
        pattern = pattern.replaceAll("%MMMM", "%1\\$tB");
        pattern = pattern.replaceAll("%MMM", "%1\\$tb");
        pattern = pattern.replaceAll("%MM", "%1\\$tm");
        pattern = pattern.replaceAll("%dd", "%1\\$td");
        pattern = pattern.replaceAll("%HH", "%1\\$tk");
        pattern = pattern.replaceAll("%hh", "%1\\$tl");
        pattern = pattern.replaceAll("%mm", "%1\\$tM");
        pattern = pattern.replaceAll("%ss", "%1\\$tS");
        // These positions only line up if JavaUtilLogFormatter supplies the logger name, level and
        // message as arguments 2, 4 and 5.
        pattern = pattern.replaceAll("%logger", "%2\\$s");
        pattern = pattern.replaceAll("%level", "%4\\$s");
        pattern = pattern.replaceAll("%msg", "%5\\$s");
        return pattern;
    }

    private void addFilters(Handler handler, ArrayList<LogFilter> filters) {
        try {
            // Only RegEx filters are used. setFilter replaces any earlier filter, so with several
            // RegEx entries only the last takes effect. A null list or any error is rethrown as
            // LoggingException.
            for (LogFilter filterConfig : filters) {
                if (FilterType.RegEx.equals(filterConfig.getName())) {
                    handler.setFilter(addLogFilter(filterConfig));
                }

            }

        } catch (Exception e) {
            throw new LoggingException("Exception Occured while adding filter to ::"
                    + this.getClass().getCanonicalName() + e);
        }
    }

    private Filter addLogFilter(final LogFilter config) {
        Filter filter = new Filter() {

            public boolean isLoggable(LogRecord log) {
                if (config != null) {
                    if (FilterProperty.LOGGER_NAME.equals(config.getApplyOn())) {

                        // String.matches needs the whole name to match, e.g. "app\\..*" accepts
                        // "app.db" but not "core.app.db".
                        if (log.getLoggerName().matches(config.getExpression())) {
                            return getvalue(config.getOnMatch());
                        }
                    } else if (FilterProperty.MESSAGE.equals(config.getApplyOn())) {
                        if (log.getMessage().toString().matches(config.getExpression())) {
                            return getvalue(config.getOnMatch());
                        }
                    }
                }
                // A record that does not match, or whose applyOn is neither property, gets the
                // opposite of the onMatch result, so onMatch DENY lets non-matching records
                // through.
                return !getvalue(config.getOnMatch());
            }
        };
        return filter;
    }

    /**
     * DENY gives false and every other reply true, so a reply other than ACCEPT or DENY keeps
     * matching records and drops the rest.
     */
    private boolean getvalue(FilterReply onMatch) {
        switch (onMatch) {
            case DENY:
                return false;
            case ACCEPT:
                return true;
            default:
                return true;
        }
    }

}
