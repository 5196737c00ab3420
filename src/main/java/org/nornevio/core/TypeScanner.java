package org.nornevio.core;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the public methods of a type, inherited ones included, that carry an annotation.
 */
public class TypeScanner {

    public List<Method> getAnnotatedMethods(Class<?> clazz, Class<? extends Annotation> methodAnnotation) {
        List<Method> methods = new ArrayList<>();
        // Annotations on methods are not inherited, so an override without the annotation is not
        // matched. getMethods has no fixed order.
        for (Method method : clazz.getMethods()) {
            if (method.isAnnotationPresent(methodAnnotation)) {
                methods.add(method);
            }
        }
        return methods;
    }
}
