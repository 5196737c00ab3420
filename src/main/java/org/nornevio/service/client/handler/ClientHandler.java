package org.nornevio.service.client.handler;

/**
 * Makes an operation's result into what is sent to the client; the result as it is.
 */
public class ClientHandler {

    /**
     * Returns the result unchanged, including null.
     */
    public Object constructResult(Object result) {
        return result;
    }
}
