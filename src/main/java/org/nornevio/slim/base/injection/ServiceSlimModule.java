/*
 * Guice module base that turns service interfaces into JDK dynamic proxies. bindServiceApi sends
 * calls to a shared synchronous handler, and bindAsyncServiceApi sends them to a shared async
 * handler. configure requests member injection for both handlers before delegating to the
 * subclass's configureModule, so the proxies it creates use injected handlers.
 */
package org.nornevio.slim.base.injection;

import com.google.inject.AbstractModule;
import com.google.inject.Provider;

import java.lang.reflect.Proxy;

import org.nornevio.slim.base.invocation.ApiProxyInvocationHandler;
import org.nornevio.slim.base.invocation.async.AsyncApiProxyInvocationHandler;

public abstract class ServiceSlimModule extends AbstractModule implements SlimBindApi {

	private ApiProxyInvocationHandler proxyInvocationHandler = new ApiProxyInvocationHandler();

	private AsyncApiProxyInvocationHandler proxyInvocationAsyncHandler = new AsyncApiProxyInvocationHandler();

	public abstract void configureModule();

	@Override
	protected void configure() {

		// Both handlers are injected whether or not the subclass uses either binding method.
		requestInjection(proxyInvocationHandler);
		requestInjection(proxyInvocationAsyncHandler);

		configureModule();

	}

	@Override
	public <T> void bindServiceApi(final Class<T> apiClass) {

		// The provider is unscoped, so each injection point gets a fresh proxy, all backed by the
		// one handler. apiClass must be an interface.
		bind(apiClass).toProvider(new Provider<T>() {

			@SuppressWarnings("unchecked")
			@Override
			public T get() {
				return (T) Proxy.newProxyInstance(apiClass.getClassLoader(), new Class<?>[] { apiClass },
						proxyInvocationHandler);
			}
		});

	}

	protected <T> void bindAsyncServiceApi(final Class<T> apiClass) {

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
