/*
 * Stock operations of the Shop service: stock takes its item from the stock/{item} path, fail,
 * download and inspect are GETs, and upload and restock are POSTs.
 */
package org.nornevio.testservice;

import java.util.concurrent.CompletableFuture;

import org.nornevio.core.annotation.AsyncOf;
import org.nornevio.core.response.Blob;
import org.nornevio.core.response.BlobResponse;
import org.nornevio.core.service.RequestMethod;
import org.nornevio.core.service.annotation.ServiceOp;

@Shop
public interface ShopStockApi {

    @ServiceOp(path = "stock/{item}", method = RequestMethod.GET)
    int stock(String item);

    @ServiceOp(method = RequestMethod.GET)
    String fail(String reason);

    @ServiceOp(method = RequestMethod.POST)
    String upload(Blob file);

    @ServiceOp(method = RequestMethod.GET)
    BlobResponse download(String text);

    /**
     * Unlike the other operations, this one sets async = false.
     */
    @ServiceOp(method = RequestMethod.GET, async = false)
    String inspect(String value);

    /**
     * Returns nothing; the client's restock future completes with null.
     */
    @ServiceOp(method = RequestMethod.POST)
    void restock(int count);

    /** An async interface that only the client binds. */
    @AsyncOf(sync = ShopStockApi.class)
    interface Async {
        /**
         * The int result comes back boxed as Integer.
         */
        CompletableFuture<Integer> stock(String item);

        CompletableFuture<Void> restock(int count);
    }
}
