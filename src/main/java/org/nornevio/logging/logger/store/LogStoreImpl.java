/*
 * Keeps log records in memory in a TreeMap keyed by arrival number and answers queries over them
 * by page, keyword, level, calendar date range and time-of-day range. Each date or time filter
 * walks every record in key order, reads its DATETIME string, and cuts out either the date part
 * (the first 11 characters) or the time part (characters 12 to 22). It parses that part, compares
 * it with the parsed arguments, and copies matches into a new list. Date arguments are compact
 * "MMMddyyyy" strings and time arguments are ISO local times. The combined date-and-time query
 * runs the date filter first and then the time filter on its result.
 */
package org.nornevio.logging.logger.store;

import com.google.inject.Inject;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.nornevio.logging.meta.Level;
import org.nornevio.log.service.slim.service.LogMeta;
import org.nornevio.marshaller.Marshaller;

// Implementation of LogStore interface
//We are maintaining log records via key-value pair Here Integer is used for key and LogMeta is the value
public class LogStoreImpl implements LogStore{

	/**
	 * Parses the 12-hour time cut from DATETIME, for example "11:30:00 AM"; the fixed English
	 * locale keeps the AM/PM marker readable whatever the JVM default locale is.
	 */
	private static final DateTimeFormatter TIME_FORMAT = DateTimeFormatter.ofPattern("hh:mm:ss a", Locale.ENGLISH);

	/**
	 * The no-argument constructor leaves this null until the injector calls setMarshaller.
	 */
	private Marshaller marshaller;

	/**
	 * A TreeMap makes values() iterate in key order, which is arrival order because of how
	 * addLogRecord picks keys.
	 */
	private Map<Integer, LogMeta> logRecords = new TreeMap<>();
	
	public LogStoreImpl(){}
	@Override
	public void addLogRecord(LogMeta logRecord) {
		// The key is the count before insertion plus one, so records get 1, 2, 3 in arrival order;
		// this needs keys to stay contiguous, because after a removal size+1 could equal an
		// existing key and overwrite that record.
		logRecords.put(logRecords.size()+1,logRecord);
	}

	@Override
	public void removeOlderLogs() {
	}
	@Override
	public Collection<LogMeta> filterByKeyword(String keyword) {
		List<LogMeta> listToReturn = new ArrayList<LogMeta>();
		for(LogMeta logRecord : logRecords.values()){
			Map<String,Object> logMetaMap = logRecord.getMetaMap();

			for (Object value : logMetaMap.values()) {
				// String.valueOf lets non-string values match through toString and turns null into
				// "null". Matching is case-sensitive, and a record is added once.
				if(String.valueOf(value).contains(keyword)){
					listToReturn.add(logRecord);
					break;
				}
			}
		}
		return listToReturn;
	}
	@Override
	public Collection<LogMeta> getLogRecordsByPage(Integer startIndex, Integer pageSize) {
		List<LogMeta> listToReturn = new ArrayList<LogMeta>();
		int endIndex = startIndex + pageSize;
		Iterator<Integer> iterator = logRecords.keySet().iterator();
		while(iterator.hasNext()) {
			Integer index = iterator.next();
			// Keys start at 1, so startIndex is 1-based: startIndex 3 and pageSize 2 give endIndex
			// 5 and return records 3 and 4, and a start past the last key returns an empty list.
			if(index >= startIndex && index < endIndex) {
				listToReturn.add(logRecords.get(index));
			}
		}
		return listToReturn;
	}
	
	@Override
	public Collection<LogMeta> filterByLevel(Level expectedLevel) {
		List<LogMeta> listToReturn = new ArrayList<LogMeta>();
		if(expectedLevel ==null) return listToReturn;
		for(LogMeta logRecord : logRecords.values()){
			Level level = (Level) logRecord.getMetaMap().get(LogMeta.LEVEL.value());
			// A record with no LEVEL entry gives null here, which matches only when ALL is
			// requested; a value that is not a Level makes the cast throw.
			if(expectedLevel.equals(level) || expectedLevel.equals(Level.ALL))
				listToReturn.add(logRecord);
		}
		return listToReturn;	
	}
	@Override	
	public Collection<LogMeta> getLogRecordsByStartDate(String startDateOfLog) {
		List<LogMeta> listToReturn = new ArrayList<LogMeta>();
		Date startDate = null;
		// Only the first 9 characters are parsed, so "Mar052024", or any longer string that starts
		// with it, means 5 March 2024; an argument shorter than 9 characters throws
		// StringIndexOutOfBoundsException.
		startDateOfLog = startDateOfLog.substring(0, 9);
		DateFormat format = new SimpleDateFormat("MMMddyyyy",Locale.ENGLISH);
		try {
			startDate = format.parse(startDateOfLog);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		for (LogMeta logRecord : logRecords.values()) {
			Map<String, Object> logMetaMap = logRecord.getMetaMap();
			for (Object key : logMetaMap.keySet()) {
				// Only the entry under DATETIME is read, written as "Mar 05,2024 02:07:09 PM".
				// Records without it are never returned.
				if (key.equals(LogMeta.DATETIME.value())) {
					String dateValue = (String) logMetaMap.get(key);
					// Keeping 11 characters and turning the comma into a space yields "Mar 05
					// 2024", which fits the "MMM dd yyyy" pattern; the time of day is dropped.
					dateValue = dateValue.substring(0, 11);
					dateValue = dateValue.replace(",", " ");
					DateFormat logDateFormat = new SimpleDateFormat("MMM dd yyyy",Locale.ENGLISH);
					try {
						Date logDate = logDateFormat.parse(dateValue);
						// Both dates are at midnight, so records from the start date itself are
						// included.
						if (logDate.compareTo(startDate) >= 0) {
							listToReturn.add(logRecord);
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return listToReturn;
	}
	@Override
	public Collection<LogMeta> getLogRecords(String startLogDate, String endLogDate) {
		List<LogMeta> listToReturn = new ArrayList<LogMeta>();
		Date startDate = null;
		Date endDate = null; 
		// Both bounds use the same 9-character "MMMddyyyy" form described for
		// getLogRecordsByStartDate.
		startLogDate = startLogDate.substring(0, 9);
		endLogDate = endLogDate.substring(0, 9);

		DateFormat format = new SimpleDateFormat("MMMddyyyy",Locale.ENGLISH);
		try {
			startDate = format.parse(startLogDate);
			endDate = format.parse(endLogDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		for (LogMeta logRecord : logRecords.values()) {
			Map<String, Object> logMetaMap = logRecord.getMetaMap();
			for (Object key : logMetaMap.keySet()) {

				if (key.equals(LogMeta.DATETIME.value())) {
					String dateValue = (String) logMetaMap.get(key);

					dateValue = dateValue.substring(0, 11);
					dateValue = dateValue.replace(",", " ");
					DateFormat logDateFormat = new SimpleDateFormat("MMM dd yyyy",Locale.ENGLISH);
					try {
						Date logListDate = logDateFormat.parse(dateValue);
						// Both ends are inclusive: a range from Mar012024 to Mar032024 keeps every
						// record dated 1, 2 or 3 March.
						if (logListDate.compareTo(startDate) >= 0 && logListDate.compareTo(endDate) <= 0 ) {
							listToReturn.add(logRecord);
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return listToReturn;
	}

	@Override
	public Collection<LogMeta> getLogRecordsByStartTime(String startTime) {

		List<LogMeta> listToReturn = new ArrayList<LogMeta>();
		// The argument uses ISO 24-hour form such as "14:00" or "14:00:30", while the stored times
		// are 12-hour.
		LocalTime startLocalTime = LocalTime.parse(startTime);
		for (LogMeta logRecord : logRecords.values()) {
			Map<String, Object> logMetaMap = logRecord.getMetaMap();
			for (Object key : logMetaMap.keySet()) {

				if (key.equals(LogMeta.DATETIME.value())) {
					String timeValue = (String) logMetaMap.get(key);
					// Characters 12 to 22 hold the 12-hour time, for example "02:07:09 PM".
					timeValue = timeValue.substring(12, 23);

					// TIME_FORMAT converts "02:07:09 PM" to 14:07:09, so the 24-hour start time
					// compares correctly; only the time of day counts, so records from any date
					// can match.
					LocalTime logListTime = LocalTime.parse(timeValue, TIME_FORMAT);
					if (logListTime.compareTo(startLocalTime) >= 0) {
						listToReturn.add(logRecord);
					}
				}
			}
		}

		return listToReturn;
	}

	@Override
	public Collection<LogMeta> getLogRecordsByStartTimeEndTime(String startTime, String endTime) {

		List<LogMeta> listToReturn = new ArrayList<LogMeta>();
		LocalTime startLocalTime = LocalTime.parse(startTime);
		LocalTime endLocalTime = LocalTime.parse(endTime);
		for (LogMeta logRecord : logRecords.values()) {
			Map<String, Object> logMetaMap = logRecord.getMetaMap();
			for (Object key : logMetaMap.keySet()) {

				if (key.equals(LogMeta.DATETIME.value())) {
					String timeValue = (String) logMetaMap.get(key);
					timeValue = timeValue.substring(12, 23);

					LocalTime logsTime = LocalTime.parse(timeValue, TIME_FORMAT);
					// Both bounds are inclusive, and the window does not wrap past midnight: a
					// start of 22:00 and an end of 02:00 match nothing.
					if (logsTime.compareTo(startLocalTime) >= 0 && logsTime.compareTo(endLocalTime) <= 0) {
						listToReturn.add(logRecord);
					}
				}
			}
		}

		return listToReturn;
	}

	@Override
	public Collection<LogMeta> getLogRecordsByDateAndTime(String startDateOfLog, String endDateOfLog, String startTime, String endTime) {

		Date startDate = null;
		Date endDate = null;
		startDateOfLog = startDateOfLog.substring(0, 9);
		endDateOfLog = endDateOfLog.substring(0, 9);
		DateFormat format = new SimpleDateFormat("MMMddyyyy",Locale.ENGLISH);
		try {
			startDate = format.parse(startDateOfLog);
			endDate = format.parse(endDateOfLog);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		LocalTime startLocalTime = LocalTime.parse(startTime);
		LocalTime endLocalTime = LocalTime.parse(endTime);
		// The time window is applied to each day separately rather than as one span: for 1 to 3
		// March with 09:00 to 17:00, a record at 20:00 on 2 March is dropped.
		List<LogMeta> sortedDates = getFilteredDateListOfDateTime(startDate, endDate);
		return getFinalFilteredListOfDateTime(startLocalTime, endLocalTime, sortedDates);
	}

	/**
	 * Keeps records whose calendar date lies within the two Dates, both ends included, in key
	 * order.
	 */
	public List<LogMeta> getFilteredDateListOfDateTime(Date startDateLog, Date endDateLog) {
		List<LogMeta> sortedDateList = new ArrayList<>();

		for (LogMeta logRecord : logRecords.values()) {
			Map<String, Object> logMetaMap = logRecord.getMetaMap();

			for (Object key : logMetaMap.keySet()) {
				if (key.equals(LogMeta.DATETIME.value())) {
					String dateValue = (String) logMetaMap.get(key);
					dateValue = dateValue.substring(0, 11);
					dateValue = dateValue.replace(",", " ");

					DateFormat logDateFormat = new SimpleDateFormat("MMM dd yyyy", Locale.ENGLISH);
					try {
						Date logsDate = logDateFormat.parse(dateValue);
						if(logsDate.compareTo(startDateLog) >= 0 && logsDate.compareTo(endDateLog) <= 0){
							sortedDateList.add(logRecord);
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return sortedDateList;
	}

	/**
	 * Keeps the input's order and needs every element to have a DATETIME string at least 23
	 * characters long.
	 */
	public List<LogMeta> getFinalFilteredListOfDateTime(LocalTime startTime, LocalTime endTime, Collection<LogMeta> sortedDateList){
		List<LogMeta> listToReturn = new ArrayList<LogMeta>();
		for(LogMeta element : sortedDateList){
			Map<String, Object> logMetaMap = element.getMetaMap();

			for (Object key : logMetaMap.keySet()) {
				if (key.equals(LogMeta.DATETIME.value())) {
					String timeValue = (String) logMetaMap.get(key);
					timeValue = timeValue.substring(12, 23);

					LocalTime logListTime = LocalTime.parse(timeValue, TIME_FORMAT);
					if (logListTime.compareTo(startTime) >= 0 && logListTime.compareTo(endTime) <= 0) {
						listToReturn.add(element);
					}
				}
			}
		}
		return listToReturn;	
	}
	@Override
	public Collection<LogMeta> getAllLogRecords() {
			// This returns the map's live values view rather than a copy, so later additions
			// appear in it.
			return logRecords.values();
	}


	public Marshaller getMarshaller() {
		return marshaller;
	}

	@Inject
	public void setMarshaller(Marshaller marshaller) {
		this.marshaller = marshaller;
	}

}
