/*
 * Builds the ServiceOpMeta for a call made on an async interface, in the form that
 * AsyncApiRestInvoker.invokeRest consumes. computeOpMeta follows the @AsyncOf annotation on the
 * method's declaring type to its sync counterpart and finds the method there with the same name
 * and parameter types. It copies that method's @ServiceOp settings and the call arguments. It then
 * links the operation to an InterfaceMeta, and that to a ServiceMeta named after the sync
 * interface's service annotation.
 */
package org.nornevio.slim.base.invocation.async;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;

import org.nornevio.core.annotation.AsyncOf;
import org.nornevio.core.service.annotation.Service;
import org.nornevio.core.service.annotation.ServiceOp;
import org.nornevio.core.service.meta.InterfaceMeta;
import org.nornevio.core.service.meta.ServiceMeta;
import org.nornevio.core.service.meta.ServiceOpMeta;
import org.nornevio.service.exception.InvocationException;

/**
 * A service op meta computer for asynchrounous invocations
 *
 */
public class AsyncOpMetaComputer {

	/**
	 * Compute the method meta of a service method through proxy invocation
	 * 
	 * @param method
	 * @param args
	 * @return the computed operation meta
	 * @throws NoSuchMethodException
	 * @throws SecurityException
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public ServiceOpMeta computeOpMeta(Method method, Object[] args) throws NoSuchMethodException, SecurityException {

		ServiceOpMeta opMeta = new ServiceOpMeta();
		opMeta.setName(method.getName());
		Class<?> asyncOfClass = method.getDeclaringClass();
		// The declaring type must carry @AsyncOf; without it the annotation is null and the next
		// line fails.
		AsyncOf asyncOfAnnoration = asyncOfClass.getAnnotation(AsyncOf.class);

		Class syncClazz = asyncOfAnnoration.sync();

		// getMethod throws NoSuchMethodException when the sync type has no public method with this
		// exact name and parameter list.
		Method syncMethod = syncClazz.getMethod(method.getName(), method.getParameterTypes());

		ServiceOp opAnnotation = syncMethod.getAnnotation(ServiceOp.class);

		if (opAnnotation == null) {
			throw new InvocationException("Cannot invoke operation, ServiceOp annotation is absent on method ->"
					+ syncMethod.getName());
		}

		opMeta.setFriendly(opAnnotation.friendly());
		opMeta.setPath(opAnnotation.path());
		// The canonical name turns a String return into "java.lang.String" and a void return into
		// "void", which matches the checks in convertResult.
		opMeta.setResultTypeName(syncMethod.getReturnType().getCanonicalName());
		opMeta.setMethod(opAnnotation.method());
		opMeta.setAsyncFlag(opAnnotation.async());

		Parameter[] parameters = syncMethod.getParameters();
		if (args != null) {
			for (int i = 0; i < args.length; i++) {
				Parameter parameter = parameters[i];
				org.nornevio.core.service.Parameter param = new org.nornevio.core.service.Parameter(i, parameter.getName(),
						args[i]);
				param.setTypeName(syncMethod.getParameterTypes()[i].getCanonicalName());
				opMeta.addParameter(param);
			}
		}

		InterfaceMeta interfaceMeta = new InterfaceMeta();
		interfaceMeta.setName(syncMethod.getDeclaringClass().getSimpleName());
		interfaceMeta.setQualifiedClassName(syncMethod.getDeclaringClass().getCanonicalName());

		opMeta.setParent(interfaceMeta);
		interfaceMeta.addOperation(opMeta);

		String serviceName = null;

		// The service name is the simple name of an annotation whose own type carries @Service.
		// For example, @Orders on the interface gives "Orders", which buildUrl then uses as the
		// URL segment.
		for (Annotation annotation : syncMethod.getDeclaringClass().getAnnotations()) {
			if (annotation.annotationType().isAnnotationPresent(Service.class)) {
				serviceName = annotation.annotationType().getSimpleName();
				break;
			}
		}

		if (serviceName == null) {
			throw new InvocationException("Cannot invoke operation, unable to locate service name for method ->"
					+ syncMethod.getName());
		}

		ServiceMeta serviceMeta = new ServiceMeta(serviceName);
		interfaceMeta.setParent(serviceMeta);

		return opMeta;
	}
}
