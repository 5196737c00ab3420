package org.nornevio.logging.logger.formatter;

import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * Formats a JUL record with a java.util.Formatter pattern whose arguments are: 1 the time, 2 and 3
 * the logger name, 4 the level, 5 the message.
 */
public class JavaUtilLogFormatter extends Formatter {

    private String format = "%1$tF %1$tT %4$s %2$s - %5$s%n";

    /**
     * A pattern that uses an index above 5 makes format() throw MissingFormatArgumentException for
     * every record.
     */
    public void setFormat(String format) {
        this.format = format;
    }

    @Override
    public String format(LogRecord record) {
        // The logger name fills both index 2 and index 3, so a pattern may use either.
        return String.format(format, new Date(record.getMillis()), record.getLoggerName(), record.getLoggerName(),
                record.getLevel().getName(), formatMessage(record));
    }
}
