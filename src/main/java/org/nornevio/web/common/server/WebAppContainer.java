package org.nornevio.web.common.server;

/**
 * The web server that serves the service's operations.
 */
public interface WebAppContainer {

    /**
     * The port is the one the server listens on.
     */
    void start(int port) throws Exception;

    void stop() throws Exception;
}
