/*
 * Holds settings for where log records are stored: a file path, a maximum file size kept as text,
 * and a ttl date string.
 */
package org.nornevio.logging.logger.config;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class StorageConfig {

    private String filepath;
    private String maxFileSize;
    private String ttl;

    public StorageConfig() {
        Calendar cal = Calendar.getInstance();
        // The ttl defaults to the date seven days before construction, as text in the MMM dd,yyyy
        // pattern with English month abbreviations; the time of day is dropped.
        cal.add(Calendar.DATE, -7);

        SimpleDateFormat formatter = new SimpleDateFormat("MMM dd,yyyy", Locale.ENGLISH);

        String dateString = formatter.format(cal.getTime());
        setTtl(dateString);
    }

    public String getFilepath() {
        return filepath;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public String getMaxFileSize() {
        return maxFileSize;
    }

    public void setMaxFileSize(String maxFileSize) {
        this.maxFileSize = maxFileSize;
    }

    public String getTtl() {
        return ttl;
    }

    public void setTtl(String ttl) {
        this.ttl = ttl;
    }
}
