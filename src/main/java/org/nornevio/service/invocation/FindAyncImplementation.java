package org.nornevio.service.invocation;

import java.util.Set;

import org.nornevio.core.ClassPathAnalyser;
import org.nornevio.core.annotation.AsyncOf;

/**
 * Finds the {@link AsyncOf} interface of an API.
 */
public class FindAyncImplementation {

    /**
     * Static, so the scan runs once on the first lookup and is shared by every instance for the
     * life of the class.
     */
    private static Set<Class<?>> asyncInterfaces;

    /**
     * @return the interface whose {@link AsyncOf#sync()} is the API, or null when it has none
     */
    public Class<?> getAsyncImplementation(Class<?> apiClass) {
        if (asyncInterfaces == null) {
            asyncInterfaces = new ClassPathAnalyser().getAnnotatedTypes(AsyncOf.class);
        }
        for (Class<?> asyncInterface : asyncInterfaces) {
            // The scan also returns the implementations of the annotated interfaces.
            AsyncOf asyncOf = asyncInterface.getAnnotation(AsyncOf.class);
            // The first match in the set's iteration order wins when several interfaces name the
            // same API.
            if (asyncOf != null && apiClass.equals(asyncOf.sync())) {
                return asyncInterface;
            }
        }
        return null;
    }
}
