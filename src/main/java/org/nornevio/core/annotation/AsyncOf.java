package org.nornevio.core.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Refers to the synchronous type given by {@link #sync()}.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface AsyncOf {

    /**
     * The class named here is the synchronous counterpart; the annotation is kept at runtime so it
     * can be read reflectively.
     */
    public Class sync();
}
