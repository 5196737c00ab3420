/*
 * Guice module base that binds service interfaces to JDK dynamic proxies, with every call routed
 * to one shared async invocation handler. configure requests member injection for that handler
 * before handing over to the subclass's configureModule.
 */
package org.nornevio.slim.base.injection;

import com.google.inject.AbstractModule;
import com.google.inject.Provider;

import java.lang.reflect.Proxy;

import org.nornevio.slim.base.invocation.async.AsyncApiProxyInvocationHandler;

public abstract class AsyncServiceSlimModule extends AbstractModule {

	/**
	 * One handler instance backs every proxy this module creates, so any state it holds is shared
	 * across all bound interfaces.
	 */
	private AsyncApiProxyInvocationHandler proxyInvocationAsyncHandler = new AsyncApiProxyInvocationHandler();

	public abstract void configureModule();

	@Override
	protected void configure() {

		// The handler gets its dependencies when the injector is built; every proxy created later
		// refers to this same instance.
		requestInjection(proxyInvocationAsyncHandler);
		configureModule();

	}

	protected <T> void bindAsyncServiceApi(final Class<T> apiClass) {

		// The provider is unscoped, so each injection gets a new proxy. apiClass must be an
		// interface, or Proxy.newProxyInstance throws IllegalArgumentException.
		bind(apiClass).toProvider(new Provider<T>() {

			@SuppressWarnings("unchecked")
			@Override
			public T get() {
				return (T) Proxy.newProxyInstance(apiClass.getClassLoader(), new Class<?>[] { apiClass },
						proxyInvocationAsyncHandler);
			}
		});

	}

}
