/*
 * Maps an operation's metadata to the public method of an API class by comparing method names and
 * canonical parameter type names.
 */
package org.nornevio.service.invocation;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.nornevio.core.service.meta.ServiceOpMeta;
import org.nornevio.service.exception.InvocationException;

/**
 * Finds the Java method of an operation by its name and parameter types.
 */
public class MethodLocator {

    public Method findMethod(Class<?> apiClass, ServiceOpMeta operation) {
        for (Method method : apiClass.getMethods()) {
            List<String> typeNames = new ArrayList<>();
            for (Class<?> type : method.getParameterTypes()) {
                typeNames.add(type.getCanonicalName());
            }
            // Type names are canonical, for example java.lang.String[] for an array. Overloads
            // differ by this list, and the first match in getMethods order wins.
            if (method.getName().equals(operation.getName()) && typeNames.equals(operation.parameterTypes())) {
                return method;
            }
        }
        throw new InvocationException("Method not found for operation -> " + operation.getName());
    }
}
