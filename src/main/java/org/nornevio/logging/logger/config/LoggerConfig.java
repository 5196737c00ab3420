package org.nornevio.logging.logger.config;

import org.nornevio.core.annotation.Config;
import org.nornevio.logging.logger.config.constant.LoggerType;
import org.nornevio.logging.meta.Level;

/**
 * The logger's configuration: the level (OFF disables logging), the destination logger that
 * records are handed to (none for the no-op logger) and the storage of the file store.
 */
@Config
public class LoggerConfig {

    /**
     * With no level configured, logging stays on, since only OFF disables it.
     */
    private Level level = Level.ALL;

    private LoggerType destinationLogger;

    /**
     * Starts non-null, so callers of getStorage() need no null check unless setStorage(null) is
     * used. Its constructor sets the default ttl.
     */
    private StorageConfig storage = new StorageConfig();

    public Level getLevel() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public LoggerType getDestinationLogger() {
        return destinationLogger;
    }

    public void setDestinationLogger(LoggerType destinationLogger) {
        this.destinationLogger = destinationLogger;
    }

    public StorageConfig getStorage() {
        return storage;
    }

    public void setStorage(StorageConfig storage) {
        this.storage = storage;
    }
}
