/*
 * Unchecked exception for a failed operation call, built from a message, a cause, or both.
 */
package org.nornevio.service.exception;

/**
 * A failure to invoke a service operation.
 */
public class InvocationException extends RuntimeException {

    public InvocationException(String message) {
        super(message);
    }

    public InvocationException(Throwable cause) {
        super(cause);
    }

    public InvocationException(String message, Throwable cause) {
        super(message, cause);
    }
}
