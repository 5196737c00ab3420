package org.nornevio.core;

import com.google.inject.AbstractModule;

/**
 * Base of the framework's Guice modules. Two modules of the same class are equal, so a module
 * installed by several others is configured once.
 */
public abstract class CoreModule extends AbstractModule {

    @Override
    public boolean equals(Object other) {
        // Equality by class alone means two instances with different state still count as one
        // module.
        return other != null && other.getClass() == getClass();
    }

    @Override
    public int hashCode() {
        return getClass().hashCode();
    }
}
