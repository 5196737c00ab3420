/*
 * Guice module that keeps the base bindings and binds LogStore to the file-backed store, one
 * shared instance per injector.
 */
package org.nornevio.logging.guice;

import com.google.inject.Singleton;

import org.nornevio.logging.logger.store.FileLogStoreImpl;
import org.nornevio.logging.logger.store.LogStore;

public class FileBasedLoggerModule extends BaseLoggerModule {
    @Override
    public void configure(){
        super.configure();
        bind(LogStore.class).to(FileLogStoreImpl.class).in(Singleton.class);
    }
}
