/*
 * Guice module that gives every injection point of an injector the same Marshaller instance.
 */
package org.nornevio.marshaller.guice;

import com.google.inject.Singleton;

import org.nornevio.core.CoreModule;
import org.nornevio.marshaller.Marshaller;

public class MarshallerModule extends CoreModule {

    @Override
    protected void configure() {
        bind(Marshaller.class).in(Singleton.class);
    }
}
