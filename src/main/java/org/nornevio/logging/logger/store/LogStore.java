package org.nornevio.logging.logger.store;

import java.util.Collection;

import org.nornevio.logging.meta.Level;
import org.nornevio.log.service.slim.service.LogMeta;

/**
 * This interface will add records in store whenever logging enable & provide
 * some methods for filteration of logs.
 */
public interface LogStore {

    /**
     * This method will add log records into store collection.
     *
     * @param logRecord
     */
    void addLogRecord(LogMeta logRecord);

    /**
     * This method will fetch all records from store.
     *
     * @return
     */
    Collection<LogMeta> getAllLogRecords();

    /**
     * This method will filter all records having a value containing the keyword &
     * return filtered records.
     *
     * @param keyword
     * @return
     */
    Collection<LogMeta> filterByKeyword(String keyword);

    /**
     * This method will filter all records which are having same LEVEL.
     *
     * @param expectedLevel
     * @return
     */
    Collection<LogMeta> filterByLevel(Level expectedLevel);

    /**
     * This method is use to fetch records from store by page.
     *
     * @param startIndex
     * @param pageSize
     * @return
     */
    Collection<LogMeta> getLogRecordsByPage(Integer startIndex, Integer pageSize);

    /**
     * This method is used to get records from specific start date till current
     *
     * @param startDate
     * @return
     */
    Collection<LogMeta> getLogRecordsByStartDate(String startDate);

    /**
     * This method is used to filter the records by start date and till end date
     *
     * @param startDate
     * @param endDate
     * @return
     */
    Collection<LogMeta> getLogRecords(String startDate, String endDate);

    /**
     * This method is used to filter record started from specific time till current time on todays date.
     * time format should be HH:MM and it can be in 24 hr format.
     *
     * @param startTime
     * @return
     */
    Collection<LogMeta> getLogRecordsByStartTime(String startTime);

    /**
     * This method is used to filter records on be basis of start time
     * and and time on current date. time format should be HH:MM and it can be in 24 hr format.
     *
     * @param startTime
     * @param endTime
     * @return
     */
    Collection<LogMeta> getLogRecordsByStartTimeEndTime(String startTime, String endTime);

    /**
     * This method is used to filter records between specific date with specific time range.
     *
     * @param startDate
     * @param endDate
     * @param startTime
     * @param endTime
     * @return
     */
    Collection<LogMeta> getLogRecordsByDateAndTime(String startDate, String endDate, String startTime, String endTime);

    /**
     * Drops records that are too old according to the store's own rule.
     */
    void removeOlderLogs();
}
