/*
 * Drives the Shop service through client-side interface bindings. A separate Guice injector, built
 * from the configuration, marshaller, Jetty web-service and Shop slim modules, resolves ShopApi,
 * ShopStockApi and their async forms. Each test first points the client's ServiceConfiguration at
 * the server that ShopServerTest started at url. The expected values are what ShopImpl or
 * ShopImpl.Async compute on the server, so each expected string shows which implementation
 * answered.
 */
package org.nornevio.slim;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.google.inject.Guice;
import com.google.inject.Injector;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.nornevio.configuration.guice.ConfigServiceModule;
import org.nornevio.core.deployment.ServiceConfiguration;
import org.nornevio.core.response.Blob;
import org.nornevio.core.service.ServiceRoute;
import org.nornevio.core.service.meta.ServiceMeta;
import org.nornevio.marshaller.guice.MarshallerModule;
import org.nornevio.service.exception.InvocationException;
import org.nornevio.slim.base.api.ServiceMetaManager;
import org.nornevio.testservice.Order;
import org.nornevio.testservice.ShopApi;
import org.nornevio.testservice.ShopApiAsync;
import org.nornevio.testservice.ShopServerTest;
import org.nornevio.testservice.ShopSlimModule;
import org.nornevio.testservice.ShopStockApi;
import org.nornevio.web.jetty.JettyWebServiceModule;

/**
 * Calling the Shop test service through its interfaces.
 */
public class ServiceProxyTest extends ShopServerTest {

    /**
     * Client injector, kept apart from the static server injector; as an instance field it is
     * built again for each test instance.
     */
    Injector client = Guice.createInjector(new ConfigServiceModule(), new MarshallerModule(), new JettyWebServiceModule(),
            new ShopSlimModule());

    /**
     * Sets the gateway on the configuration taken from the client injector and returns it, so a
     * test can change more settings; the tests rely on proxies fetched afterwards reading this
     * same configuration.
     */
    ServiceConfiguration deployment(String gatewayUrl) {
        ServiceConfiguration configuration = client.getInstance(ServiceConfiguration.class);
        configuration.setGatewayUrl(gatewayUrl);
        return configuration;
    }

    @Test
    void syncProxyReturnsTypedResults() {
        deployment(url);
        ShopApi shop = client.getInstance(ShopApi.class);
        // The id "4 2" holds a space and fills the orders/{id} path, so the equality check shows
        // it survives the round trip; the "async " note prefix shows the server answered with
        // ShopImpl.Async rather than ShopImpl.
        Order order = shop.getOrder("4 2", "hi");
        assertEquals("4 2", order.id);
        assertEquals("async hi", order.note);
        assertEquals("placed n", shop.placeOrder(new Order("7", "n")).note);
        assertEquals("hello async x", shop.greet("x"));
        // ShopImpl.fail throws IllegalStateException on the server, and the client sees it as
        // InvocationException; stock returns the item length, so "abcd" gives 4, and restock only
        // has to return without error.
        assertThrows(InvocationException.class, () -> client.getInstance(ShopStockApi.class).fail("no"));
        assertEquals(4, client.getInstance(ShopStockApi.class).stock("abcd"));
        client.getInstance(ShopStockApi.class).restock(2);
    }

    @Test
    void blobGoesAsMultipartWhenBlobUploadIsOn() {
        // Turns on blob upload on the returned configuration before the proxy is fetched;
        // ShopImpl.upload joins the file name and the UTF-8 body, giving "a.txt:content".
        deployment(url).setAppopsBlobUpload(true);
        Blob blob = new Blob();
        blob.setNameOfFile("a.txt");
        blob.setMimeType("text/plain");
        blob.setInputStream(new ByteArrayInputStream("content".getBytes(StandardCharsets.UTF_8)));
        assertEquals("a.txt:content", client.getInstance(ShopStockApi.class).upload(blob));
    }

    @Test
    void knownServiceRouteIsUsedBeforeTheGateway() {
        // The gateway points at port 1, not at the started server, so the greeting can only come
        // back if the proxy uses the route registered below for the "Shop" service meta, which
        // points at url.
        deployment("http://127.0.0.1:1/");
        ServiceMeta shop = new ServiceMeta("Shop");
        shop.setRoute(new ServiceRoute("/Shop", url));
        client.getInstance(ServiceMetaManager.class).registerServiceMeta(shop);
        assertEquals("hello async y", client.getInstance(ShopApi.class).greet("y"));
    }

    @Test
    void asyncProxyCompletesWithTheTypedResult() throws Exception {
        deployment(url);
        // Each future is awaited for at most 10 seconds; the note "hi & bye" checks that an
        // ampersand reaches the server intact.
        assertEquals("hello async z", client.getInstance(ShopApiAsync.class).greet("z").get(10, TimeUnit.SECONDS));
        Order placed = client.getInstance(ShopApiAsync.class).placeOrder(new Order("5", "n")).get(10, TimeUnit.SECONDS);
        assertEquals("placed n", placed.note);
        assertEquals("async hi & bye", client.getInstance(ShopApiAsync.class).getOrder("4", "hi & bye").get(10, TimeUnit.SECONDS).note);
        // The server serves ShopStockApi through ShopImpl, and this client-side async form maps
        // onto it: stock("abc") yields 3, and the Void restock future completes with null.
        ShopStockApi.Async stock = client.getInstance(ShopStockApi.Async.class);
        assertEquals(3, stock.stock("abc").get(10, TimeUnit.SECONDS));
        assertNull(stock.restock(2).get(10, TimeUnit.SECONDS));
    }
}
