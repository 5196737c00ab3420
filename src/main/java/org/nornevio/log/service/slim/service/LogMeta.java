/*
 * A serializable, chainable map of log attributes keyed by the DefaultAttribute constants or any
 * other string; loggers fill it through addAttribute and the with methods, and the typed readers
 * convert entries back.
 */
package org.nornevio.log.service.slim.service;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.nornevio.core.annotation.Slim;
import org.nornevio.core.constant.IterableConstant;
import org.nornevio.logging.meta.Level;

@Slim
public class LogMeta implements Serializable {

    public static final class DefaultAttribute extends IterableConstant<String> {

	protected DefaultAttribute(String value) {
	    super(value);
	}
    }

    public static final DefaultAttribute LEVEL = new DefaultAttribute("LEVEL");

    public static final DefaultAttribute MESSAGE = new DefaultAttribute("MESSAGE");

    public static final DefaultAttribute LOG_TYPE = new DefaultAttribute("LOG_TYPE");

    public static final DefaultAttribute DATETIME = new DefaultAttribute("DATETIME");

    public static final DefaultAttribute LOGGERNAME = new DefaultAttribute("LOGGERNAME");

    private Map<String, Object> metaMap = new HashMap<String, Object>();

    public Object getAttributeValue(String key) {

	return metaMap.get(key);
    }

    public LogMeta() {
	// Stamps creation time as month abbreviation, day, comma, year and 12-hour clock with AM/PM;
	// Locale.ENGLISH keeps month names and the marker English whatever the default locale.
	SimpleDateFormat formatter = new SimpleDateFormat("MMM dd,yyyy hh:mm:ss aa", Locale.ENGLISH);
	addAttribute(DATETIME.value(), formatter.format(new Date()));
    }

    /**
     * Putting an existing key overwrites its value, and returning this lets calls chain.
     */
    public LogMeta addAttribute(String key, Object value) {

	metaMap.put(key, value);
	return this;
    }

    public LogMeta withLevel(Level level) {
	return addAttribute(LEVEL.value(), level);
    }

    public LogMeta withMessage(String msg) {
	return addAttribute(MESSAGE.value(), msg);
    }

    public Map<String, Object> getMetaMap() {

	return metaMap;
    }

    /**
     * Replacing the map also drops the DATETIME stamp set by the constructor.
     */
    public void setMetaMap(Map<String, Object> metaMap) {

	this.metaMap = metaMap;
    }

    public String level() {
	// The level may be stored as a Level object, so it is converted rather than cast
	Object level = getAttributeValue(LEVEL.value());
	return level == null ? null : String.valueOf(level);
    }

    public String message() {
	// String.valueOf turns a missing message into the text "null", whereas level() returns null.
	return String.valueOf(getAttributeValue(MESSAGE.value()));
    }

    public String datetime() {
	// The cast fails if DATETIME was overwritten with a non-String value.
	return (String) getAttributeValue(DATETIME.value());
    }
}
