package org.nornevio.logging.logger.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.nornevio.log.service.slim.service.Level;
import org.nornevio.logging.logger.config.constant.HandlerAttribute;
import org.nornevio.logging.logger.config.constant.HandlerType;

/**
 * Handler settings kept in one attribute map; the with* setters and enable/disable return this so
 * they can be chained.
 */
public class HandlerConfig {

    private Map<HandlerAttribute, Object> config = new HashMap<HandlerAttribute, Object>();
    private ArrayList<LogFilter> filters;

    public HandlerConfig() {

        // Puts ENABLED into the map from the start, so enabled() has a value to unbox unless
        // setConfig later swaps in a map without it.
        disable();
    }

    public void addAttribute(HandlerAttribute key, Object value){

        getConfig().put(key, value);
    }

    public Map<HandlerAttribute, Object> getConfig() {
        return config;
    }

    /**
     * Replaces the whole map, including the ENABLED entry written by the constructor.
     */
    public void setConfig(Map<HandlerAttribute, Object> configMap) {
        this.config = configMap;
    }

    public HandlerConfig withName(HandlerType handlerType){

        addAttribute(HandlerAttribute.NAME, (Object) handlerType);
        return this;
    }

    public HandlerConfig withPattern(String pattern){

        addAttribute(HandlerAttribute.PATTERN, (Object) pattern);
        return this;
    }

    public HandlerConfig withLevel(Level level){

        addAttribute(HandlerAttribute.LEVEL, (Object) level);
        return this;
    }

    public HandlerConfig withFileName(String filename){

        addAttribute(HandlerAttribute.FILENAME, (Object) filename);
        return this;
    }

    public HandlerConfig withMaxSize(String size){

        addAttribute(HandlerAttribute.MAXSIZE, (Object) size);
        return this;
    }

    public HandlerConfig withMaxBackupIndex(int maxBackupIndex){

        addAttribute(HandlerAttribute.MAX_BACKUP_INDEX, (Object) maxBackupIndex);
        return this;
    }

    public HandlerConfig enable(){

        addAttribute(HandlerAttribute.ENABLED, (Object) true);
        return this;
    }

    public HandlerConfig disable(){

        addAttribute(HandlerAttribute.ENABLED, (Object) false);
        return this;
    }

    public HandlerType name(){

        // Throws NullPointerException when withName was never called. The stored value is read
        // back through toString, so it must print as a HandlerType constant name.
        return HandlerType.valueOf(getConfig().get(HandlerAttribute.NAME).toString());
    }

    public boolean enabled(){

        // Unboxing throws NullPointerException when ENABLED is absent from the map.
        return (Boolean) getConfig().get(HandlerAttribute.ENABLED);
    }

    public ArrayList<LogFilter> getFilters() {

        // Created on first use, so this never returns null, even after setFilters(null).
        if(filters == null)
            filters = new ArrayList<>();

        return filters;
    }

    public void setFilters(ArrayList<LogFilter> filters){
        this.filters = filters;
    }

    public void addFilter(LogFilter filter){

        getFilters().add(filter);
    }
}
