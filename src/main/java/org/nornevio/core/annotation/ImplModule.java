package org.nornevio.core.annotation;

import java.lang.annotation.Annotation;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a Guice module of the service whose own annotation is given.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ImplModule {

    /**
     * Names the service by its annotation type; module grouping keys on that type's canonical
     * name.
     */
    Class<? extends Annotation> serviceName();
}
