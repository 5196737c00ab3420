/*
 * Client-side bindings for the Shop service. The test's client injector resolves these sync and
 * async interfaces into calls to the running server.
 */
package org.nornevio.testservice;

import org.nornevio.core.annotation.SlimModule;
import org.nornevio.slim.base.injection.ServiceSlimModule;

@SlimModule(serviceName = Shop.class)
public class ShopSlimModule extends ServiceSlimModule {

    @Override
    public void configureModule() {
        bindServiceApi(ShopApi.class);
        bindServiceApi(ShopStockApi.class);
        // ShopStockApi.Async is bound here but has no server implementation in ShopModule.
        bindAsyncServiceApi(ShopApiAsync.class);
        bindAsyncServiceApi(ShopStockApi.Async.class);
    }
}
