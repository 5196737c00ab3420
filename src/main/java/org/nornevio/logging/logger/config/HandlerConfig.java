/*
 * Collects one output handler's settings in a map keyed by HandlerAttribute, plus an ordered,
 * lazily created list of LogFilter rules. The map is filled through chainable with- methods that
 * return this. enable() and disable() overwrite the ENABLED flag, and name() and enabled() read
 * values back out of the same map.
 */
package org.nornevio.logging.logger.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.nornevio.logging.logger.config.constant.HandlerAttribute;
import org.nornevio.logging.logger.config.constant.HandlerType;
import org.nornevio.logging.meta.Level;

public class HandlerConfig {

    private Map<HandlerAttribute, Object> config = new HashMap<HandlerAttribute, Object>();
    private ArrayList<LogFilter> filters;

    /**
     * Starts disabled, so ENABLED is present for enabled() unless setConfig swaps in a map without
     * it.
     */
    public HandlerConfig() {
        this.disable();
    }

    public void addAttribute(HandlerAttribute key, Object value){
        getConfig().put(key, value);
    }

    public Map<HandlerAttribute, Object> getConfig() {
        return config;
    }

    /**
     * Replaces the map wholesale, including the ENABLED entry the constructor set.
     */
    public void setConfig(Map<HandlerAttribute, Object> configMap) {
        this.config = configMap;
    }

    public HandlerConfig withName(HandlerType handlerType){
        addAttribute(HandlerAttribute.NAME, handlerType);
        return this;
    }

    public HandlerConfig withPattern(String pattern) {
        addAttribute(HandlerAttribute.PATTERN, pattern);
        return this;
    }

    public HandlerConfig withLevel(Level level) {
        addAttribute(HandlerAttribute.LEVEL, level);
        return this;
    }

    public HandlerConfig withFileName(String filename) {
        addAttribute(HandlerAttribute.FILENAME, filename);
        return this;
    }

    public HandlerConfig withMaxSize(String size){
        addAttribute(HandlerAttribute.MAXSIZE, size);
        return this;
    }

    public HandlerConfig withMaxBackupIndex(int maxBackupIndex){
        addAttribute(HandlerAttribute.MAX_BACKUP_INDEX, maxBackupIndex);
        return this;
    }

    public HandlerConfig enable(){
        addAttribute(HandlerAttribute.ENABLED, true);
        return this;
    }

    public HandlerConfig disable(){
        addAttribute(HandlerAttribute.ENABLED, false);
        return this;
    }

    public HandlerType name(){
        // Round-trips through the text of the stored value: withName(FILE) stores FILE, whose text
        // FILE maps back; with no NAME set, get returns null and toString throws
        // NullPointerException.
        return HandlerType.valueOf(getConfig().get(HandlerAttribute.NAME).toString());
    }

    public boolean enabled(){
        // Unboxes the stored flag, so a map missing ENABLED makes this throw NullPointerException.
        return (Boolean)getConfig().get(HandlerAttribute.ENABLED);
    }


    public ArrayList<LogFilter> getFilters() {
        if(filters==null){
            filters = new ArrayList<LogFilter>();
        }
        return filters;
    }

    public void setFilters(ArrayList<LogFilter> filters) {
        this.filters = filters;
    }

    public void addFilter(LogFilter filter){
        getFilters().add(filter);
    }
}
