/*
 * Starts one Shop server per test class and stops it after all tests have run. The static server
 * and url are shared by every test in the subclass.
 */
package org.nornevio.testservice;

import com.google.inject.Injector;

import java.net.ServerSocket;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.nornevio.web.common.server.WebAppContainer;

/**
 * Base of the tests that run against the Shop service, started on 127.0.0.1 as ServiceInitializer
 * starts it.
 */
public abstract class ShopServerTest {

    protected static Injector server;

    protected static String url;

    @BeforeAll
    static void startShop() throws Exception {
        // Asks for the free port first, so url can be built from it.
        int port = freePort();
        server = new ShopInitializer().start(port);
        url = "http://127.0.0.1:" + port + "/";
    }

    @AfterAll
    static void stopShop() throws Exception {
        server.getInstance(WebAppContainer.class).stop();
    }

    public static int freePort() throws Exception {
        // Binding port 0 makes the OS pick an unused port, and try-with-resources closes the
        // socket so the server can bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
