package org.nornevio.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpRequest.BodyPublisher;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse;
import java.net.http.HttpResponse.BodyHandlers;

import org.junit.jupiter.api.Test;
import org.nornevio.testservice.ShopServerTest;

/**
 * Serving the Shop test service over HTTP, as ServiceInitializer starts it.
 */
public class ServiceApiFilterTest extends ShopServerTest {

    /**
     * The JDK client defaults to HTTP/2 and would ask a plain-http server to upgrade, so it is
     * pinned to HTTP/1.1 for plain exchanges.
     */
    static final HttpClient CLIENT = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();

    /**
     * The path is appended to url, which ends in "/", so paths take no leading slash; a null
     * contentType sends no Content-Type header.
     */
    static HttpResponse<String> send(String method, String path, BodyPublisher body, String contentType)
            throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url + path)).method(method, body);
        if (contentType != null) {
            request.header("Content-Type", contentType);
        }
        return CLIENT.send(request.build(), BodyHandlers.ofString());
    }

    static HttpResponse<String> get(String path) throws Exception {
        return send("GET", path, BodyPublishers.noBody(), null);
    }

    @Test
    void getWithPathAndQueryParametersAndOpPrefix() throws Exception {
        // ShopImpl returns the note unchanged, so the "async " prefix shows that the bound
        // ShopApiAsync implementation answered.
        HttpResponse<String> response = get("Shop/orders/42?note=hi");
        assertEquals(200, response.statusCode());
        assertEquals("{\"id\":\"42\",\"note\":\"async hi\"}", response.body());
        // An "Op/" segment before the path, or a leading "app/index.html/", reaches the same
        // operation.
        assertEquals(response.body(), get("Shop/Op/orders/42?note=hi").body());
        assertEquals(response.body(), get("app/index.html/Shop/orders/42?note=hi").body());
        // stock answers the length of the item, so "abc" gives 3.
        assertEquals("3", get("Shop/stock/abc").body());
        // A parameter found neither in the path nor in the request is null.
        assertEquals("{\"id\":\"42\",\"note\":\"async null\"}", get("Shop/orders/42").body());
        // With count given, the void POST operation answers 200 over GET; the bare Shop/restock
        // below answers 500.
        assertEquals(200, get("Shop/restock?count=2").statusCode());
    }

    @Test
    void postPutPatchDeleteTakeTheJsonParameterMap() throws Exception {
        // Parameters are keyed by position, and each entry carries its order, its name and its
        // value.
        String body = "{\"0\":{\"order\":0,\"name\":\"order\",\"value\":{\"id\":\"7\",\"note\":\"n\"}}}";
        for (String method : new String[] { "POST", "PUT", "PATCH", "DELETE" }) {
            HttpResponse<String> response = send(method, "Shop/place", BodyPublishers.ofString(body), "application/json");
            assertEquals("{\"id\":\"7\",\"note\":\"placed n\"}", response.body(), method);
        }
        String noName = "{\"0\":{\"order\":0,\"name\":\"name\",\"value\":null}}";
        assertEquals("hello async null", send("POST", "Shop/greet", BodyPublishers.ofString(noName), "application/json").body());
    }

    @Test
    void headAndOptionsAreServedAsGet() throws Exception {
        // HEAD carries no body back, so only the status is checked.
        assertEquals(200, send("HEAD", "Shop/greet?name=x", BodyPublishers.noBody(), null).statusCode());
        assertEquals("hello async x", send("OPTIONS", "Shop/greet?name=x", BodyPublishers.noBody(), null).body());
    }

    @Test
    void multipartUploadBecomesABlob() throws Exception {
        String boundary = "b0undary";
        // Parts are separated by CRLF, and the closing boundary ends in "--".
        String body = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a.txt\"\r\n"
                + "Content-Type: text/plain\r\n\r\nfile content\r\n--" + boundary + "--\r\n";
        HttpResponse<String> response = send("POST", "Shop/upload", BodyPublishers.ofString(body),
                "multipart/form-data; boundary=" + boundary);
        assertEquals("a.txt:file content", response.body());
    }

    @Test
    void responseTypeSelectsTextXmlOrBlob() throws Exception {
        // A text/plain answer ends in a newline.
        assertEquals("hello async x\n", get("Shop/greet?name=x&RESPONSE_TYPE=text/plain").body());
        HttpResponse<String> xml = get("Shop/orders/1?note=n&RESPONSE_TYPE=application/xml");
        assertTrue(xml.body().contains("<id>1</id>"), xml.body());
        HttpResponse<String> blob = get("Shop/download?text=a,b&RESPONSE_TYPE=application/octet-stream");
        assertEquals("a,b", blob.body());
        // The type and file name set by the BlobResponse win over the requested octet-stream.
        assertTrue(blob.headers().firstValue("Content-Type").get().startsWith("text/csv"));
        assertEquals("filename=data.csv", blob.headers().firstValue("Content-Disposition").get());
    }

    @Test
    void failuresAnswer500AndUnknownServicesPassDown() throws Exception {
        HttpResponse<String> failed = get("Shop/fail?reason=out-of-stock");
        assertEquals(500, failed.statusCode());
        assertTrue(failed.body().contains("out-of-stock"), failed.body());
        // An unknown service gives 404 rather than 500.
        assertEquals(404, get("Nowhere/greet?name=x").statusCode());
        // The filter answers unknown operations and failures without a message, with no stack trace.
        for (String path : new String[] { "Shop", "Shop/nowhere", "Shop/restock" }) {
            HttpResponse<String> unknown = get(path);
            assertEquals(500, unknown.statusCode(), path);
            // ".java:" appears in stack trace frames, so its absence shows no trace was sent.
            assertFalse(unknown.body().contains(".java:"), unknown.body());
        }
    }

    @Test
    void asyncImplementationAnswersOnlyWhereBound() throws Exception {
        assertEquals("hello async y", get("Shop/greet?name=y").body());
        // ShopStockApi.Async is bound by no module of the service: its API's own implementation answers.
        assertEquals("4", get("Shop/stock/abcd").body());
    }

    @Test
    void callStackAndParameterStoreHoldTheRunningCall() throws Exception {
        // Expected: call stack depth 1, then the running operation's name, then the stored
        // parameter values.
        assertEquals("1 inspect [v]", get("Shop/inspect?value=v").body());
    }
}
