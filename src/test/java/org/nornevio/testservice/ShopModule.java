/*
 * Server bindings for the Shop service: both sync interfaces go to ShopImpl, the async interface
 * goes to ShopImpl.Async, and job execution is wired in as well.
 */
package org.nornevio.testservice;

import com.google.inject.AbstractModule;

import org.nornevio.core.annotation.ImplModule;
import org.nornevio.service.job.JobExecService;
import org.nornevio.service.job.JobExecServiceImpl;

@ImplModule(serviceName = Shop.class)
public class ShopModule extends AbstractModule {

    @Override
    protected void configure() {
        // With no scope given, Guice builds a separate ShopImpl for each of these two bindings.
        bind(ShopApi.class).to(ShopImpl.class);
        bind(ShopStockApi.class).to(ShopImpl.class);
        bind(ShopApiAsync.class).to(ShopImpl.Async.class);
        bind(JobExecService.class).to(JobExecServiceImpl.class);
    }
}
