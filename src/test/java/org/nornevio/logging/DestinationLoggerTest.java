/*
 * Runs the same handler scenarios against the Log4j, java.util.logging and Logback destinations,
 * checking console output captured from the standard streams and the files the handlers write.
 * Every scenario goes through printed, which clears handlers before and after, so no handler from
 * one test writes into another's capture. Levels are checked across both naming families: SEVERE
 * and FINE next to ERROR, WARN and INFO.
 */
package org.nornevio.logging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.logging.log4j.LoggingException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.MethodSource;
import org.nornevio.logging.destination.DestinationLogger;
import org.nornevio.logging.destination.JavaUtilLogger;
import org.nornevio.logging.destination.Log4jLogger;
import org.nornevio.logging.destination.LogbackLogger;
import org.nornevio.logging.logger.config.HandlerConfig;
import org.nornevio.logging.logger.config.LogFilter;
import org.nornevio.logging.logger.config.constant.FilterProperty;
import org.nornevio.logging.logger.config.constant.FilterReply;
import org.nornevio.logging.logger.config.constant.FilterType;
import org.nornevio.logging.logger.config.constant.HandlerAttribute;
import org.nornevio.logging.logger.config.constant.HandlerType;
import org.nornevio.logging.meta.Level;

public class DestinationLoggerTest {

    static Stream<DestinationLogger<?>> destinations() {
        return Stream.of(new Log4jLogger(), new JavaUtilLogger(), new LogbackLogger());
    }

    static LogFilter filter(FilterProperty applyOn, String expression, FilterReply onMatch) {
        LogFilter filter = new LogFilter();
        filter.setName(FilterType.RegEx);
        filter.setApplyOn(applyOn);
        filter.setExpression(expression);
        filter.setOnMatch(onMatch);
        return filter;
    }

    /** Runs the logging with standard output and error read into one text. */
    static String printed(DestinationLogger<?> logger, Runnable logging) {
        // The original streams are kept so the finally block can restore them even when logging
        // throws.
        PrintStream out = System.out;
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush pushes each console write into the buffer before it is read; both streams
        // share the buffer since backends differ in which one their console handler uses.
        System.setOut(new PrintStream(printed, true));
        System.setErr(new PrintStream(printed, true));
        try {
            // Handlers are added inside the runnable, after redirection, and removed again in
            // finally, so no handler outlives the capture.
            logger.removeAllHandlers();
            logging.run();
        } finally {
            logger.removeAllHandlers();
            System.setOut(out);
            System.setErr(err);
        }
        return printed.toString();
    }

    @ParameterizedTest
    @MethodSource("destinations")
    void consoleAndFileHandlersWriteWhatTheirFiltersLetThrough(DestinationLogger<?> logger, @TempDir Path dir) throws Exception {
        Path file = dir.resolve("out.log");
        // The filter denies any message containing secret, on both handlers.
        LogFilter denySecrets = filter(FilterProperty.MESSAGE, ".*secret.*", FilterReply.DENY);
        HandlerConfig console = new HandlerConfig().withName(HandlerType.CONSOLE).withPattern("%level  %msg%n")
                .withLevel(Level.INFO).enable();
        console.addFilter(denySecrets);
        HandlerConfig fileHandler = new HandlerConfig().withName(HandlerType.FILE).withFileName(file.toString())
                .withPattern("%d %level %msg%n").withMaxSize("1MB").withMaxBackupIndex(1).enable();
        fileHandler.addFilter(denySecrets);

        String printed = printed(logger, () -> {
            logger.addHandlers(List.of(console, fileHandler));
            logger.log(Level.WARN, "kept message");
            logger.log(Level.WARN, "a secret message");
            logger.removeAllHandlers();
            // Logged after all handlers are gone, so it must reach neither the console capture nor
            // the file.
            logger.log(Level.WARN, "after removal");
        });
        String written = Files.readString(file);

        // WARN(ING)? accepts the java.util.logging level name; the optional tail allows a
        // backend's notice about having no appenders once the handlers are removed.
        assertTrue(printed.matches("(?s)WARN(ING)? kept message\\R[^\\w]*(log4j:WARN No appenders.*)?"), printed);
        // The file gets exactly one timestamped line, with optional fractional seconds; the denied
        // and post-removal messages must be absent.
        assertTrue(written.matches("(?s)\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d(,\\d+)? WARN(ING)? kept message\\R"), written);
    }

    @ParameterizedTest
    @MethodSource("destinations")
    void eachHandlerWritesWhatItsOwnLevelLetsThroughInEitherFamily(DestinationLogger<?> logger, @TempDir Path dir)
            throws Exception {
        Path file = dir.resolve("levels.log");
        HandlerConfig console = new HandlerConfig().withName(HandlerType.CONSOLE).withPattern("%msg%n").withLevel(Level.WARN)
                .enable();
        HandlerConfig fileHandler = new HandlerConfig().withName(HandlerType.FILE).withFileName(file.toString())
                .withPattern("%msg%n").withLevel(Level.INFO).withMaxBackupIndex(1).enable();

        String printed = printed(logger, () -> {
            logger.addHandlers(List.of(console, fileHandler));
            logger.log(Level.SEVERE, "severe");
            logger.log(Level.ERROR, "error");
            logger.log(Level.INFO, "info");
            logger.log(Level.FINE, "fine");
            logger.log(Level.ALL, "all");
            logger.log(Level.OFF, "off");
        });

        // With console at WARN and file at INFO, SEVERE and ERROR pass both, INFO passes only the
        // file, FINE and ALL pass neither, and OFF is written by both.
        assertEquals(List.of("severe", "error", "off"), printed.lines().collect(Collectors.toList()));
        assertEquals(List.of("severe", "error", "info", "off"), Files.readAllLines(file));
    }

    @Test
    void julClosesRemovedFileHandlers(@TempDir Path dir) throws Exception {
        JavaUtilLogger logger = new JavaUtilLogger();
        HandlerConfig fileHandler = new HandlerConfig().withName(HandlerType.FILE).withFileName(dir + "/again.log")
                .withPattern("%msg%n").withMaxBackupIndex(1).enable();
        printed(logger, () -> {
            // The same file handler config is added twice after removal; both lines in order show
            // the first handler released the file and the second appended to it.
            for (String message : new String[] { "first", "second" }) {
                logger.removeAllHandlers();
                logger.addHandler(fileHandler);
                logger.log(Level.INFO, message);
            }
        });
        assertEquals(List.of("first", "second"), Files.readAllLines(dir.resolve("again.log")));
    }

    @ParameterizedTest
    @MethodSource("destinations")
    void fileRollsAtItsSizeAndKeepsTheNewestLines(DestinationLogger<?> logger, @TempDir Path dir) throws Exception {
        HandlerConfig fileHandler = new HandlerConfig().withName(HandlerType.FILE).withFileName(dir + "/roll.log")
                .withPattern("%msg%n").withMaxSize("1KB").withMaxBackupIndex(2).enable();
        printed(logger, () -> {
            logger.addHandler(fileHandler);
            for (int i = 0; i < 60; i++) {
                // Each line is 8 characters of prefix, 100 zeros and a line break, about 109
                // bytes, so 60 lines come to some 6.5 KB, well past the 1 KB limit.
                logger.log(Level.INFO, String.format("line %02d %0100d", i, 0));
            }
        });

        List<Path> files = Files.list(dir).collect(Collectors.toList());
        // Rolling must have happened, and with two backups at most three files remain: the current
        // one and two rolled ones.
        assertTrue(files.size() > 1 && files.size() <= 3, files.toString());
        String written = "";
        for (Path rolled : files) {
            written += Files.readString(rolled);
        }
        // Older lines may be gone, but the last one written must survive in some file.
        assertTrue(written.contains("line 59"), written);
    }

    @ParameterizedTest
    @MethodSource("destinations")
    void loggerNameFilterDeniesWhatDoesNotMatchAnAccept(DestinationLogger<?> logger) {
        HandlerConfig console = new HandlerConfig().withName(HandlerType.CONSOLE).withPattern("%msg%n").enable();
        // The only filter accepts the logger name elsewhere; the logger's own name does not match,
        // so the message is denied.
        console.addFilter(filter(FilterProperty.LOGGER_NAME, "^elsewhere$", FilterReply.ACCEPT));
        assertFalse(printed(logger, () -> {
            logger.addHandler(console);
            logger.log(Level.WARN, "filtered out");
        }).contains("filtered out"));
    }

    @ParameterizedTest
    @MethodSource("destinations")
    void missingOrUnknownHandlersAreRefused(DestinationLogger<?> logger) {
        HandlerConfig unknown = new HandlerConfig().enable();
        unknown.addAttribute(HandlerAttribute.NAME, "SMTP");
        // Empty and null handler lists and a null handler are refused with LoggingException, while
        // a handler whose NAME is not a known type fails with IllegalArgumentException.
        assertThrows(LoggingException.class, () -> logger.addHandlers(List.of()));
        assertThrows(LoggingException.class, () -> logger.addHandlers(null));
        assertThrows(LoggingException.class, () -> logger.addHandler(null));
        assertThrows(IllegalArgumentException.class, () -> logger.addHandler(unknown));
    }
}
