package org.nornevio.logging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Module;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.nornevio.configuration.store.ConfigurationStore;
import org.nornevio.log.service.slim.service.LogMeta;
import org.nornevio.logging.destination.DestinationLogger;
import org.nornevio.logging.destination.NoOpLogger;
import org.nornevio.logging.guice.DefaultLoggerModule;
import org.nornevio.logging.guice.FileBasedLoggerModule;
import org.nornevio.logging.impl.AppopsRootLogger;
import org.nornevio.logging.impl.LogManager;
import org.nornevio.logging.impl.LoggerImpl;
import org.nornevio.logging.logger.Logger;
import org.nornevio.logging.logger.config.LoggerConfig;
import org.nornevio.logging.logger.config.constant.LoggerType;
import org.nornevio.logging.logger.store.LogStore;
import org.nornevio.logging.meta.Level;

public class LoggerTest {

    static Injector injector(Module module, String loggerConfig) {
        Injector injector = Guice.createInjector(module);
        injector.getInstance(ConfigurationStore.class).addConfiguration(LoggerConfig.class.getCanonicalName(), loggerConfig);
        return injector;
    }

    @Test
    void rootLoggerStoresEachRecordAndHandsItToTheConfiguredDestination() {
        for (LoggerType type : new LoggerType[] { LoggerType.LOG4J, LoggerType.JUL, LoggerType.LOGBACK, LoggerType.NO_OP, null }) {
            Injector injector = injector(new DefaultLoggerModule(), type == null ? "level: INFO" : "destinationLogger: " + type);
            Logger root = injector.getInstance(LogManager.class).getRootLogger();
            assertInstanceOf(AppopsRootLogger.class, root);
            assertTrue(root.withLevel(Level.WARN).withMessage("disk low").log());

            LogMeta record = injector.getInstance(LogStore.class).getAllLogRecords().iterator().next();
            assertEquals("WARN", record.level());
            assertEquals("disk low", record.message());
            assertEquals(AppopsRootLogger.NAME, record.getAttributeValue(LogMeta.LOGGERNAME.value()));
            assertTrue(record.datetime().matches("\\w{3} \\d\\d,\\d{4} \\d\\d:\\d\\d:\\d\\d [AP]M"), record.datetime());
            assertEquals(type == null ? LoggerType.NO_OP : type, injector.getInstance(DestinationLogger.class).type());
        }
        assertTrue(new NoOpLogger().setLoggerName("quiet").withMessage("dropped").log());
    }

    @Test
    void fileBasedModuleStoresRecordsInTheStorageFile(@TempDir Path dir) throws Exception {
        File file = dir.resolve("logs/records.json").toFile();
        Injector injector = injector(new FileBasedLoggerModule(), "storage: {filepath: " + file + "}");
        injector.getInstance(LogManager.class).getRootLogger().withLevel(Level.INFO).withMessage("saved").log();

        assertTrue(Files.readString(file.toPath()).contains("\"MESSAGE\":\"saved\""));
        assertEquals("saved", injector.getInstance(LogStore.class).getAllLogRecords().iterator().next().message());
    }

    @Test
    void loggingIsDisabledOnlyAtOff() {
        LoggerImpl logger = (LoggerImpl) injector(new DefaultLoggerModule(), "level: SEVERE").getInstance(LogManager.class)
                .getRootLogger();
        assertTrue(logger.isEnabled(Level.FINE));
        logger = (LoggerImpl) injector(new DefaultLoggerModule(), "level: 'OFF'").getInstance(LogManager.class).getRootLogger();
        assertFalse(logger.isEnabled(Level.SEVERE));
    }

    @Test
    void consoleLoggerPrintsLevelAndMessage() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            Guice.createInjector(new DefaultLoggerModule()).getInstance(Logger.class).withLevel(Level.INFO)
                    .withMessage("to the console").log();
        } finally {
            System.setOut(out);
        }
        assertEquals("INFO to the console", printed.toString().trim());
    }
}
