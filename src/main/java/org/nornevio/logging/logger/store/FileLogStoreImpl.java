package org.nornevio.logging.logger.store;

import com.google.inject.Inject;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.nornevio.core.annotation.Config;
import org.nornevio.logging.logger.config.LoggerConfig;
import org.nornevio.logging.meta.Level;
import org.nornevio.log.service.slim.service.LogMeta;
import org.nornevio.logging.meta.LogMetaList;
import org.nornevio.marshaller.DescriptorType;
import org.nornevio.marshaller.Marshaller;

/**
 * File-backed store; records are marshalled and appended as comma-terminated entries, then wrapped
 * in brackets when read back.
 */
public class FileLogStoreImpl implements LogStore {

    private Marshaller marshaller;
    private LoggerConfig config;

    /**
     * This method is used to append log records in store file.
     *
     * @param logRecord
     */
    @Override
    public void addLogRecord(LogMeta logRecord) {
        // Format comes from the storage path's extension, JSON by default.
        String logMetaJson = getMarshaller().marshall(logRecord, getMarshallerType());
        saveMeta(logMetaJson);
    }

    /**
     * This method is used to append a marshalled record to the store file,
     * or to remove older logs once the file has reached its maximum size.
     */
    private void saveMeta(String meta) {
        // All I/O errors are printed and swallowed, so the caller's log call never fails because
        // of the store.
        try {
            String path = getStorageFilePath();
            File file = new File(path);
            // Only a path with a directory part has parent folders to create.
            if (path.contains(File.separator)) {
                file.getParentFile().mkdirs();
            }
            // When the file is full the record is not written; older logs are pruned instead.
            if (getMaxFileSize(getConfig().getStorage().getMaxFileSize()) > file.length()) {
                try (FileWriter writer = new FileWriter(file, true)) {
                    writer.write(meta + ",");
                }
            } else {
                // This record is dropped; only existing records within the ttl are kept.
                removeOlderLogs();
            }
        } catch (Exception e) {
            System.out.println(e);
        }
    }

    /**
     * This method is used to get all meta data
     * stored in the store file.
     *
     * @return
     */
    @Override
    public Collection<LogMeta> getAllLogRecords() {
        // A missing, unreadable or empty file holds no records; content that does not parse gives
        // null.
        try {
            String data = readDataFromFile();
            if (data == null || data.isEmpty())
                return new ArrayList<LogMeta>();
            String allLogs = formatLogs(data);
            List<LogMeta> returnMetaList = getMarshaller().unmarshall(allLogs, LogMetaList.class, getMarshallerType());
            return returnMetaList;

        } catch (Exception e) {
            System.out.println("Exception occured while fetching logs from store " + e);
            return null;
        }
    }

    @Override
    public void removeOlderLogs(){
        try {
            Collection<LogMeta> logs = getAllLogRecords();
            // Iterate a copy so removing from logs does not break the loop.
            Collection<LogMeta> allLogs = new ArrayList<LogMeta>(logs);
            for (LogMeta logMeta : allLogs) {
                if (!isValid(logMeta.datetime())) {
                    logs.remove(logMeta);
                }
            }
            String filterdLogs = getMarshaller().marshall(logs, DescriptorType.JSON);
            // Strips the outer brackets so the rewritten file keeps the bracketless appended form.
            filterdLogs = filterdLogs.substring(1, filterdLogs.length() - 1);
            // Opening a PrintWriter truncates the file before the survivors are written back.
            PrintWriter writer = new PrintWriter(getStorageFilePath());
            writer.close();
            // The emptied file takes the survivors back in one write; with none it stays empty.
            if (!filterdLogs.isEmpty()) {
                saveMeta(filterdLogs);
            }

        } catch (Exception e) {
            System.out.println("Exception occured while removing older logs from store " + e);
        }
    }

    /**
     * Checks whether the record's date lies after the configured ttl date.
     *
     * @param datetime
     * @return
     */
    private boolean isValid(String datetime) {
        // Records dated on the ttl day itself count as expired; an unparsable date also counts as
        // expired.
        DateFormat format = new SimpleDateFormat("MMM dd,yyyy", Locale.ENGLISH);
        try {
            Date metaDate = format.parse(datetime);
            Date ttl = format.parse(getTtl());
            if (!metaDate.after(ttl)) {
                return false;
            }
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * This method is used to read store file.
     *
     * @return
     */
    private String readDataFromFile() {
        try {
            String data = new String(Files.readAllBytes(Paths.get(getStorageFilePath())));
            return data;
        } catch (Exception e) {
            System.out.println("Exception occured in " + this.getClass().getCanonicalName() + ":readDataFromFile() " + e);
        }
        return null;
    }

    /**
     * This method is used to format logs in json array format so that it will parse by marshaller.
     *
     * @param data
     * @return
     */
    private String formatLogs(String data) {
        // Turns "a,b," into "[a,b]" so the marshaller reads a list.
        if (data != null && !data.isEmpty()) {
            if (data.endsWith(",")) {
                data = data.substring(0, data.length() - 1);
            }
            data = "[" + data + "]";
        } else
            return null;
        return data;
    }

    private String getTtl() {
        return getConfig().getStorage().getTtl();
    }

    private String getStorageFilePath() {
        return getConfig().getStorage().getFilepath();
    }

    private DescriptorType getMarshallerType() {
        try {
            if (getStorageFilePath() != null) {
                return DescriptorType.fromExtension(getStorageFilePath());
            }
        } catch (Exception e) {
            System.out.println(e);
        }
        return DescriptorType.JSON;
    }

    /**
     * Converts a size such as "10MB" into bytes, falling back to 100 MB.
     */
    private long getMaxFileSize(String maxFileSizeString) {
        // 100 MB, as 104857600 bytes.
        int defaultSize = 100 * 1024 * 1024;

        try {
            if (maxFileSizeString != null) {
                // The last two characters are the unit: "10MB" gives 10 and "MB".
                String unit = maxFileSizeString.substring(maxFileSizeString.length() - 2, maxFileSizeString.length());
                int size = Integer.parseInt(maxFileSizeString.substring(0, maxFileSizeString.length() - 2));

                switch (unit.toUpperCase()) {
                    case "MB":
                        return (long) size * 1024 * 1024;

                    case "GB":
                        // Sizes above 2 GB fall back to the default.
                        if (size <= 2) {
                            return (long) size * 1024 * 1024 * 1024;
                        }
                        return defaultSize;

                    case "KB":
                        // Int arithmetic, so 4096KB gives 4194304.
                        return size * 1024;

                    default:
                        return defaultSize;
                }
            }
        } catch (Exception e) {
            System.out.println("Exception occured while converting file size it will use default size." + e);
        }

        return defaultSize;
    }

    /**
     * This method is used to filter the logs by keyword.
     *
     * @param keyword
     * @return
     */
    @Override
    public Collection<LogMeta> filterByKeyword(String keyword) {
        List<LogMeta> listToReturn = new ArrayList<LogMeta>();
        // A record is added once, at its first value that matches.
        for (LogMeta logRecord : getAllLogRecords()) {
            Map<String, Object> logMetaMap = logRecord.getMetaMap();
            for (Object value : logMetaMap.values()) {
                if (String.valueOf(value).contains(keyword)) {
                    listToReturn.add(logRecord);
                    break;
                }
            }
        }
        return listToReturn;
    }

    /**
     * This method will filter all records which are having same LEVEL.
     *
     * @param expectedLevel
     * @return
     */
    @Override
    public Collection<LogMeta> filterByLevel(Level expectedLevel) {
        List<LogMeta> listToReturn = new ArrayList<LogMeta>();
        if (expectedLevel == null)
            return listToReturn;
        for (LogMeta logRecord : getAllLogRecords()) {
            // ALL matches every record, whatever its stored level.
            String level = (String) logRecord.getMetaMap().get(LogMeta.LEVEL.value());
            if (expectedLevel.name().equals(level) || expectedLevel.name().equals(Level.ALL.name()))
                listToReturn.add(logRecord);
        }
        return listToReturn;
    }

    /**
     * Records are numbered from 1 in the order they were written, as in LogStoreImpl: startIndex
     * 11 with pageSize 10 returns records 11 to 20.
     *
     * @param startIndex
     * @param pageSize
     * @return
     */
    @Override
    public Collection<LogMeta> getLogRecordsByPage(Integer startIndex, Integer pageSize) {
        List<LogMeta> listToReturn = new ArrayList<LogMeta>();
        int index = 1;
        for (LogMeta logRecord : getAllLogRecords()) {
            if (index >= startIndex && index < startIndex + pageSize) {
                listToReturn.add(logRecord);
            }
            index++;
        }
        return listToReturn;
    }

    /**
     * This method is used to get records from specific start date till current
     *
     * @param startDateOfLog
     * @return
     */
    @Override
    public Collection<LogMeta> getLogRecordsByStartDate(String startDateOfLog) {
        List<LogMeta> listToReturn = new ArrayList<LogMeta>();
        Date startDate = null;
        // Expects a date like "Jan012024" as its first nine characters.
        startDateOfLog = startDateOfLog.substring(0, 9);
        DateFormat format = new SimpleDateFormat("MMMddyyyy", Locale.ENGLISH);
        try {
            startDate = format.parse(startDateOfLog);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        for (LogMeta logRecord : getAllLogRecords()) {
            String dateValue = logRecord.datetime();
            // The first twelve characters of a stored datetime hold the date, e.g. "Jan 01,2024 "
            // becomes "Jan 012024".
            dateValue = dateValue.substring(0, 12);
            dateValue = dateValue.replace(",", "");
            DateFormat logDateFormat = new SimpleDateFormat("MMM ddyyyy", Locale.ENGLISH);
            Date logDate;
            try {
                logDate = logDateFormat.parse(dateValue);
                if (logDate.compareTo(startDate) >= 0) {
                    listToReturn.add(logRecord);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return listToReturn;
    }

    /**
     * This method is used to filter the records by start date and till end date
     *
     * @param startDate
     * @param endDate
     * @return
     */
    @Override
    public Collection<LogMeta> getLogRecords(String startDate, String endDate) {
        return filterByDateTime(startDate, endDate, null, null);
    }

    /**
     * This method is used to filter record started from specific time till current time on todays date.
     * time format should be HH:MM and it can be in 24 hr format.
     *
     * @param startTime
     * @return
     */
    @Override
    public Collection<LogMeta> getLogRecordsByStartTime(String startTime) {
        return filterByDateTime(null, null, startTime, null);
    }


    /**
     * This method is used to filter records on be basis of start time
     * and and time on current date. time format should be HH:MM and it can be in 24 hr format.
     *
     * @param startTime
     * @param endTime
     * @return
     */
    @Override
    public Collection<LogMeta> getLogRecordsByStartTimeEndTime(String startTime, String endTime) {
        return filterByDateTime(null, null, startTime, endTime);
    }

    /**
     * This method is used to filter records between specific date with specific time range.
     *
     * @param startDate
     * @param endDate
     * @param startTime
     * @param endTime
     * @return
     */
    @Override
    public Collection<LogMeta> getLogRecordsByDateAndTime(String startDate, String endDate, String startTime, String endTime) {
        return filterByDateTime(startDate, endDate, startTime, endTime);
    }

    /**
     * This method will filter log records on the bases of start date time to end date time
     *
     * @param startDateString
     * @param endDateString
     * @param startTime
     * @param endTime
     * @return
     */
    private Collection<LogMeta> filterByDateTime(String startDateString, String endDateString, String startTime, String endTime) {
        List<LogMeta> listToReturn = new ArrayList<LogMeta>();
        Date startDate = null;
        Date endDate = null;
        // Times are 24-hour, as HH:mm.
        DateFormat formatter = new SimpleDateFormat("MMMddyyyyHH:mm", Locale.ENGLISH);
        try {
            // Without a start date the range starts on the current date.
            if (startDateString == null) {
                startDateString = new SimpleDateFormat("MMMddyyyy", Locale.ENGLISH).format(new Date());
            }
            startDateString = getStartDate(startDateString, startTime);
            startDate = formatter.parse(startDateString);

            endDateString = getEndString(endDateString, endTime);
            endDate = formatter.parse(endDateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Stored datetimes look like "Jan 01,2024 03:15:20 PM".
        DateFormat logDateFormat = new SimpleDateFormat("MMM dd,yyyy hh:mm:ss aa", Locale.ENGLISH);
        for (LogMeta logRecord : getAllLogRecords()) {
            Date logMetaDate;

            try {
                logMetaDate = logDateFormat.parse(logRecord.datetime());
                // Both bounds are inclusive.
                if (logMetaDate.compareTo(startDate) >= 0 && logMetaDate.compareTo(endDate) <= 0) {
                    listToReturn.add(logRecord);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return listToReturn;
    }

    /**
     * This method will fetch end date & end time in format like MMMddyyyyHH:mm
     *
     * @param endDateString
     * @param endTime
     * @return
     */
    private String getEndString(String endDateString, String endTime) {
        // An end date defaults to today and an end time to now, or to the end of a given end date;
        // a time with seconds still parses, since trailing text is ignored.
        LocalTime endLocalTime = null;
        if (endDateString != null && !endDateString.isEmpty()) {
            endDateString = endDateString.substring(0, 9);
            endLocalTime = LocalTime.MAX;
        } else {
            endDateString = new SimpleDateFormat("MMMddyyyy", Locale.ENGLISH).format(new Date());
        }
        if (endTime != null && !endTime.isEmpty()) {
            endLocalTime = LocalTime.parse(endTime);
        } else if (endLocalTime == null) {
            endLocalTime = LocalTime.now();
        }
        return endDateString + endLocalTime;
    }

    /**
     * This method will fetch start date & start time in format like MMMddyyyyHH:mm
     *
     * @param startDateString
     * @param startTime
     * @return
     */
    private String getStartDate(String startDateString, String startTime) {
        // The date part is the first nine characters; an empty time means midnight.
        startDateString = startDateString.substring(0, 9);
        if (startTime != null && !startTime.isEmpty()) {
            startDateString += startTime;

        } else {
            startDateString += "00:00";
        }
        return startDateString;
    }

    public Marshaller getMarshaller() {
        return marshaller;
    }

    @Inject
    public void setMarshaller(Marshaller marshaller) {
        this.marshaller = marshaller;
    }

    public LoggerConfig getConfig() {
        return config;
    }

    @Inject
    public void setConfig(@Config LoggerConfig config) {
        this.config = config;
    }
}
