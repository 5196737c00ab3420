/*
 * Tests the in-memory and file-backed log stores against the same three records spread over three
 * days, checking keyword, level, page, date and time queries. The file store is built through
 * Guice from a LoggerConfig entry that sets its path, size limit and ttl; the size-limit tests
 * show that once the file is full, records older than the ttl are dropped.
 */
package org.nornevio.logging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.inject.Guice;
import com.google.inject.Injector;

import java.io.File;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.nornevio.configuration.store.ConfigurationStore;
import org.nornevio.log.service.slim.service.LogMeta;
import org.nornevio.logging.guice.FileBasedLoggerModule;
import org.nornevio.logging.logger.config.LoggerConfig;
import org.nornevio.logging.logger.store.LogStore;
import org.nornevio.logging.logger.store.LogStoreImpl;
import org.nornevio.logging.meta.Level;

public class LogStoreTest {

    static LogMeta record(Level level, String message, String datetime) {
        return new LogMeta().withLevel(level).withMessage(message).addAttribute(LogMeta.DATETIME.value(), datetime);
    }

    /**
     * The three records fall on Mar 05 09:15, Mar 06 13:30 and Mar 08 18:45, which the date and
     * time queries below select between.
     */
    static final LogMeta BOOT = record(Level.INFO, "boot done", "Mar 05,2024 09:15:00 AM");

    static final LogMeta DISK = record(Level.WARN, "disk low", "Mar 06,2024 01:30:00 PM").addAttribute("device", "disk sda");

    static final LogMeta STOP = record(Level.INFO, "shutdown", "Mar 08,2024 06:45:00 PM");

    static List<String> messages(Collection<LogMeta> records) {
        return records.stream().map(LogMeta::message).collect(Collectors.toList());
    }

    static LogStore fill(LogStore store) {
        for (LogMeta record : List.of(BOOT, DISK, STOP)) {
            store.addLogRecord(record);
        }
        return store;
    }

    static LogStore fileStore(File file, String maxFileSize, String ttl) {
        Injector injector = Guice.createInjector(new FileBasedLoggerModule());
        // The ttl is single-quoted because in this flow-style mapping the comma inside it would
        // otherwise end the value; a null ttl leaves the key out.
        injector.getInstance(ConfigurationStore.class).addConfiguration(LoggerConfig.class.getCanonicalName(),
                "storage: {filepath: " + file + ", maxFileSize: " + maxFileSize + (ttl == null ? "" : ", ttl: '" + ttl + "'") + "}");
        return injector.getInstance(LogStore.class);
    }

    @Test
    void memoryStoreAnswersEveryQuery() {
        LogStore store = fill(new LogStoreImpl());
        assertEquals(List.of("disk low"), messages(store.filterByKeyword("disk")));
        assertEquals(List.of("boot done", "shutdown"), messages(store.filterByLevel(Level.INFO)));
        assertEquals(3, store.filterByLevel(Level.ALL).size());
        // With these three records, arguments 2 and 2 return the second and third.
        assertEquals(List.of("disk low", "shutdown"), messages(store.getLogRecordsByPage(2, 2)));
        // Dates are given as MMMddyyyy; a start date keeps records on or after that day, and a
        // date range includes both end days.
        assertEquals(List.of("disk low", "shutdown"), messages(store.getLogRecordsByStartDate("Mar062024")));
        assertEquals(List.of("boot done", "disk low"), messages(store.getLogRecords("Mar052024", "Mar062024")));
        // Times compare on the 24-hour clock, so the 01:30 PM record counts as 13:30 and passes a
        // 13:00 start.
        assertEquals(List.of("disk low", "shutdown"), messages(store.getLogRecordsByStartTime("13:00")));
        assertEquals(List.of("boot done", "disk low"), messages(store.getLogRecordsByStartTimeEndTime("09:00", "14:00")));
        // DISK is the only record both within the days and, at 13:30, inside the time window; STOP
        // on Mar 08 is at 18:45.
        assertEquals(List.of("disk low"), messages(store.getLogRecordsByDateAndTime("Mar062024", "Mar082024", "12:00", "15:00")));
    }

    @Test
    void fileStoreAppendsReadsBackAndAnswersQueries(@TempDir Path dir) {
        LogStore store = fill(fileStore(dir.resolve("logs/store.json").toFile(), "1MB", "Jan 01,2024"));
        assertEquals(List.of("boot done", "disk low", "shutdown"), messages(store.getAllLogRecords()));
        assertEquals(List.of("disk low"), messages(store.filterByKeyword("disk")));
        assertEquals(List.of("boot done", "shutdown"), messages(store.filterByLevel(Level.INFO)));
        assertEquals(List.of("disk low", "shutdown"), messages(store.getLogRecordsByPage(2, 2)));
        assertEquals(List.of("disk low", "shutdown"), messages(store.getLogRecordsByStartDate("Mar062024")));
        assertEquals(List.of("boot done", "disk low"), messages(store.getLogRecords("Mar052024", "Mar062024")));
        assertEquals(List.of("disk low"), messages(store.getLogRecordsByDateAndTime("Mar062024", "Mar082024", "12:00", "15:00")));
        // BOOT is on Mar 05 but at 09:15, outside 12:00 to 13:00, so nothing matches.
        assertEquals(List.of(), messages(store.getLogRecordsByDateAndTime("Mar052024", "Mar052024", "12:00", "13:00")));
        // A store whose file was never written answers with an empty result rather than an error.
        assertEquals(List.of(), messages(fileStore(dir.resolve("none.json").toFile(), "1MB", "Jan 01,2024").filterByKeyword("disk")));
    }

    @Test
    void fullFileStoreDropsRecordsOlderThanTheTtl(@TempDir Path dir) {
        File file = dir.resolve("store.json").toFile();
        LogStore store = fileStore(file, "1KB", "Mar 06,2024");
        // BOOT (Mar 05) and STOP (Mar 08) are added in pairs until the file reaches its 1 KB
        // limit.
        while (file.length() < 1024) {
            store.addLogRecord(BOOT);
            store.addLogRecord(STOP);
        }
        // This add finds the file full, so with a ttl of Mar 06 every BOOT is dropped and only
        // STOP records remain.
        store.addLogRecord(STOP);
        List<String> left = messages(store.getAllLogRecords());
        assertFalse(left.isEmpty());
        assertTrue(left.stream().allMatch("shutdown"::equals), left.toString());

        // Once every record is past the ttl, the emptied file takes new records again.
        File expired = dir.resolve("expired.json").toFile();
        store = fileStore(expired, "1KB", "Mar 09,2024");
        while (expired.length() < 1024) {
            store.addLogRecord(BOOT);
        }
        // Past the limit again, and with a ttl of Mar 09 none of the stored records is kept, so
        // only the STOP written next is left.
        store.addLogRecord(BOOT);
        store.addLogRecord(STOP);
        assertEquals(List.of("shutdown"), messages(store.getAllLogRecords()));
    }

    @Test
    void fileStoreDatesAreEnglishWhateverTheDefaultLocale(@TempDir Path dir) {
        Locale locale = Locale.getDefault();
        // Under a German default locale month abbreviations differ from the English ones the
        // store's dates use.
        Locale.setDefault(Locale.GERMANY);
        try {
            File file = dir.resolve("store.json").toFile();
            LogStore store = fileStore(file, "1KB", null);
            while (file.length() < 1024) {
                store.addLogRecord(new LogMeta().withMessage("now"));
            }
            // Past its size, the store keeps what is within the default ttl of seven days.
            store.addLogRecord(new LogMeta().withMessage("now"));
            String today = new SimpleDateFormat("MMMddyyyy", Locale.ENGLISH).format(new Date());
            assertFalse(store.getLogRecordsByStartDate(today).isEmpty());
            assertFalse(store.getLogRecordsByStartTimeEndTime("00:00", "23:59").isEmpty());
        } finally {
            // Restored in finally so later tests run under the original locale.
            Locale.setDefault(locale);
        }
    }
}
