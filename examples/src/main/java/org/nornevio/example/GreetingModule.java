/*
 * Implementation-side Guice module of the Greeting service: it binds the API to GreetingApiImpl
 * and the job execution service to its implementation.
 */
package org.nornevio.example;

import com.google.inject.AbstractModule;

import org.nornevio.core.annotation.ImplModule;
import org.nornevio.service.job.JobExecService;
import org.nornevio.service.job.JobExecServiceImpl;

@ImplModule(serviceName = Greeting.class)
public class GreetingModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(GreetingApi.class).to(GreetingApiImpl.class);
        bind(JobExecService.class).to(JobExecServiceImpl.class);
    }
}
