/*
 * Builds a ServiceOpMeta from a reflected interface method and its call arguments. Routing data
 * comes from the method's ServiceOp annotation. Each argument is recorded as a positional
 * Parameter with its declared type name. The op is then linked upward to a fresh InterfaceMeta and
 * a ServiceMeta, named after the first annotation on the declaring interface whose own type is
 * annotated with Service.
 */
package org.nornevio.slim.base.invocation;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;

import org.nornevio.core.service.annotation.Service;
import org.nornevio.core.service.annotation.ServiceOp;
import org.nornevio.core.service.meta.InterfaceMeta;
import org.nornevio.core.service.meta.ServiceMeta;
import org.nornevio.core.service.meta.ServiceOpMeta;
import org.nornevio.service.exception.InvocationException;

public class OpMetaComputer {

	public ServiceOpMeta computeOpMeta(Method method, Object[] args) {

		ServiceOpMeta opMeta = new ServiceOpMeta();
		opMeta.setName(method.getName());

		ServiceOp opAnnotation = method.getAnnotation(ServiceOp.class);

		if (opAnnotation == null)
			throw new InvocationException(
					"Cannot invoke operation, ServiceOp annotation is absent on method ->" + method.getName());

		opMeta.setFriendly(opAnnotation.friendly());
		opMeta.setPath(opAnnotation.path());
		// Canonical name of the return type, so a void method gives "void" and an array gives
		// names such as "java.lang.String[]".
		opMeta.setResultTypeName(method.getReturnType().getCanonicalName());
		opMeta.setMethod(opAnnotation.method());
		opMeta.setAsyncFlag(opAnnotation.async());

		Parameter[] parameters = method.getParameters();

		// Null args, which a dynamic proxy passes for a call with no arguments, leave the
		// parameter map empty.
		if (args != null) {
			// Create opparameter map and attach
			for (int i = 0; i < args.length; i++) {
				// Reflection returns real parameter names only for classes compiled with
				// -parameters. Otherwise the names are arg0, arg1 and so on, and those names end
				// up in built URLs.
				org.nornevio.core.service.Parameter parameter = new org.nornevio.core.service.Parameter(i,
						parameters[i].getName(), args[i]);

				parameter.setTypeName(method.getParameterTypes()[i].getCanonicalName());
				opMeta.addParameter(parameter);
			}
		}

		// Set interface name
		InterfaceMeta interfaceMeta = new InterfaceMeta();
		interfaceMeta.setName(method.getDeclaringClass().getSimpleName());
		interfaceMeta.setQualifiedClassName(method.getDeclaringClass().getCanonicalName());

		opMeta.setParent(interfaceMeta);

		// The InterfaceMeta is created fresh on each call and holds only this one operation.
		interfaceMeta.addOperation(opMeta);

		// Extract service Name from interface
		String serviceName = null;

		for (Annotation annotation : method.getDeclaringClass().getAnnotations()) {

			// Meta-annotation check: for example, @Orders on the interface, where Orders is itself
			// annotated with Service, yields the service name "Orders".
			if (annotation.annotationType().isAnnotationPresent(Service.class)) {

				serviceName = annotation.annotationType().getSimpleName();
				break;
			}
		}

		if (serviceName == null)
			throw new InvocationException(
					"Cannot invoke operation, unable to locate service name for method ->" + method.getName());

		ServiceMeta serviceMeta = new ServiceMeta(serviceName);
		interfaceMeta.setParent(serviceMeta);

		return opMeta;
	}
}
