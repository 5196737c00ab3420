package org.nornevio.slim.base.invocation;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * Calls the service operation of each method called on an API proxy.
 */
public class ApiProxyInvocationHandler implements InvocationHandler {

	@Inject
	private Provider<ApiRestInvoker> restInvoker;

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) {
		// The op meta is rebuilt from the method and arguments on every call, and the invoker is
		// taken from the provider each time.
		return restInvoker.get().invokeRest(new OpMetaComputer().computeOpMeta(method, args));
	}
}
