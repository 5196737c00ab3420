package org.nornevio.slim.base.invocation.async;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * Calls the service operation of each method called on an {@code @AsyncOf} proxy; the call
 * returns a future of the result.
 */
public class AsyncApiProxyInvocationHandler implements InvocationHandler {

	@Inject
	private Provider<AsyncApiRestInvoker<?>> restInvoker;

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
		// The future is returned as is, so the proxied method must declare a return type a
		// CompletableFuture can be assigned to.
		return restInvoker.get().invokeRest(new AsyncOpMetaComputer().computeOpMeta(method, args));
	}
}
