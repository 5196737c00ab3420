/*
 * Server-side implementation of ShopApi and ShopStockApi whose results are simple and predictable,
 * so tests can check them exactly; the nested Async class serves ShopApiAsync with futures. Most
 * methods are pure functions of their arguments, while inspect reports the per-call state of the
 * running request.
 */
package org.nornevio.testservice;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;

import org.apache.commons.lang.ArrayUtils;
import org.nornevio.core.response.Blob;
import org.nornevio.core.response.BlobResponse;
import org.nornevio.service.lifecycle.CallStack;
import org.nornevio.service.store.RequestParameterStore;

public class ShopImpl implements ShopApi, ShopStockApi {

    /**
     * Both providers are read inside inspect, so the instance is looked up on each call rather
     * than fixed when ShopImpl is injected.
     */
    @Inject
    private Provider<CallStack> callStack;

    @Inject
    private Provider<RequestParameterStore> parameters;

    @Override
    public Order getOrder(String id, String note) {
        return new Order(id, note);
    }

    @Override
    public Order placeOrder(Order order) {
        return new Order(order.id, "placed " + order.note);
    }

    @Override
    public String greet(String name) {
        return "hello " + name;
    }

    @Override
    public String fail(String reason) {
        throw new IllegalStateException(reason);
    }

    @Override
    public String upload(Blob file) {
        // Reads the whole stream; the IOException is rethrown unchecked because the interface
        // method declares none.
        try {
            return file.getNameOfFile() + ":" + new String(file.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public BlobResponse download(String text) {
        // toObject boxes the UTF-8 bytes into a Byte array, so "abc" becomes three Byte values
        // served as text/csv named data.csv.
        return new BlobResponse(ArrayUtils.toObject(text.getBytes(StandardCharsets.UTF_8)), "text/csv", "data.csv");
    }

    @Override
    public String inspect(String value) {
        // The result is the call stack size, the current operation name and the parameters' string
        // form, separated by spaces.
        return callStack.get().size() + " " + callStack.get().getCurrentOperation().getName() + " "
                + parameters.get().getParameters();
    }

    @Override
    public int stock(String item) {
        // The stock level is the item's length, so "abc" gives 3.
        return item.length();
    }

    @Override
    public void restock(int count) {
    }

    public static class Async implements ShopApiAsync {

        @Override
        public CompletableFuture<Order> getOrder(String id, String note) {
            // The only method here that completes on another thread; the other two return futures
            // that are already complete.
            return CompletableFuture.supplyAsync(() -> new Order(id, "async " + note));
        }

        @Override
        public CompletableFuture<Order> placeOrder(Order order) {
            return CompletableFuture.completedFuture(new Order(order.id, "placed " + order.note));
        }

        @Override
        public CompletableFuture<String> greet(String name) {
            return CompletableFuture.completedFuture("hello async " + name);
        }
    }
}
