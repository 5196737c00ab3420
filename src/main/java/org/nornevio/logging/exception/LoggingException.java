/*
 * Unchecked exception that wraps another throwable as its cause, so no throws clause is needed.
 */
package org.nornevio.logging.exception;

public class  LoggingException extends RuntimeException {
    public LoggingException(Throwable e) {
        super(e);
    }
}
