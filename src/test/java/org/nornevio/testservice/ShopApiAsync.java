/*
 * Future-returning mirror of ShopApi, tied to it by AsyncOf. Each method has the same name and
 * parameters, and its future carries the sync result type.
 */
package org.nornevio.testservice;

import java.util.concurrent.CompletableFuture;

import org.nornevio.core.annotation.AsyncOf;

@AsyncOf(sync = ShopApi.class)
public interface ShopApiAsync {

    CompletableFuture<Order> getOrder(String id, String note);

    CompletableFuture<Order> placeOrder(Order order);

    CompletableFuture<String> greet(String name);
}
