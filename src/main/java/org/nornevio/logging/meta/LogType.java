package org.nornevio.logging.meta;

/**
 * There are exactly two constants, so valueOf accepts only EXCEPTION or SIMPLE.
 */
public enum LogType {
    /**
     * Exceptional Log defines that the current log contains some exception in it
     */
    EXCEPTION,

    /**
     * Simple Log defines a general log message in it
     */
    SIMPLE
};
