/*
 * Holds one log record as a string-keyed attribute map, stamped at construction with its creation
 * time under DATETIME. Chained setters add the level and message, and reader methods return them
 * as strings.
 */
package org.nornevio.logging.meta;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.nornevio.core.constant.IterableConstant;

public class LogMeta {
	
	
	/**
	 * No Locale is given, so month names and the AM/PM marker follow the JVM default locale.
	 */
	SimpleDateFormat formatter = new SimpleDateFormat("MMM dd,yyyy hh:mm:ss aa");
	
	public static final class DefaultAttribute extends IterableConstant<String>{

		protected DefaultAttribute(String value) {
			super(value);
		}
	}
	public static final DefaultAttribute LEVEL=new DefaultAttribute("LEVEL");
	public static final DefaultAttribute MESSAGE=new DefaultAttribute("MESSAGE");
	public static final DefaultAttribute LOG_TYPE=new DefaultAttribute("LOG_TYPE");
	public static final DefaultAttribute DATETIME=new DefaultAttribute("DATETIME");
	public static final DefaultAttribute LOGGERNAME=new DefaultAttribute("LOGGERNAME");
	
	private Map<String,Object> metaMap=new HashMap<>();
	
	public LogMeta(){
		
		addAttribute(DATETIME.value(),formatter.format(new Date()));
	
	}
	
	public Object getAttributeValue(String key)
	{
		return metaMap.get(key);
	}
	public LogMeta addAttribute(String key,Object value)
	{
		// An existing key is overwritten; returning this lets calls chain, as in
		// withLevel(...).withMessage(...).
		metaMap.put(key,value);
		return this;
	}
	public LogMeta withLevel(Level level){
		return addAttribute(LEVEL.value(), level);
	}
	
	public LogMeta withMessage(String msg){
		return addAttribute(MESSAGE.value(), msg);
	}
	public Map<String, Object> getMetaMap() {
		// The caller gets the live map, so changes made through it change this record.
		return metaMap;
	}

	public void setMetaMap(Map<String, Object> metaMap) {
		// The replacement map lacks the constructor's DATETIME entry unless it carries one itself.
		this.metaMap = metaMap;
	}
	public String level() {
		// withLevel stores a Level, so convert rather than cast
		Object level = getAttributeValue(LEVEL.value());
		return level == null ? null : level.toString();
	}
	public String message() {
		// An absent message comes back as the string "null", not as null.
		return String.valueOf(getAttributeValue(MESSAGE.value()));
	}
	
	public String datetime() {
		// A value under DATETIME that is not a String makes this cast throw ClassCastException.
		return ((String) getAttributeValue(DATETIME.value()));
	}
}
