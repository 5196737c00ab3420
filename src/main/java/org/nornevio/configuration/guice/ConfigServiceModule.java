/*
 * Scans the classpath for @Config types and binds each non-annotation one, under the @Config key,
 * to a singleton ConfigProvider. The provider looks the class up in the ConfigurationStore by
 * canonical name. With an entry, it unmarshals the stored text in its recorded format; without
 * one, it instantiates the class through its no-argument constructor, so the defaults apply. The
 * store, the deployment and the running-service context are bound as singletons alongside.
 */
package org.nornevio.configuration.guice;

import com.google.inject.Inject;
import com.google.inject.Key;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.google.inject.name.Names;

import org.nornevio.configuration.generator.ConfigWrapper;
import org.nornevio.configuration.store.ConfigurationStore;
import org.nornevio.configuration.store.CurrentRunningServiceContext;
import org.nornevio.core.ClassPathAnalyser;
import org.nornevio.core.CoreModule;
import org.nornevio.core.annotation.Config;
import org.nornevio.core.deployment.ServiceConfiguration;
import org.nornevio.marshaller.Marshaller;

/**
 * Binds the configuration store, the deployment and every @Config class, each injected under
 * {@link Config} with the values of its store entry, or its defaults when it has none.
 */
public class ConfigServiceModule extends CoreModule {

    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Override
    protected void configure() {
        bind(ConfigurationStore.class).in(Singleton.class);
        bind(ServiceConfiguration.class).in(Singleton.class);
        // A linked binding to the singleton, so injecting the CURRENT_DEPLOYMENT name or plain
        // ServiceConfiguration yields the same instance within one injector.
        bind(Key.get(ServiceConfiguration.class, Names.named("CURRENT_DEPLOYMENT"))).to(ServiceConfiguration.class);
        bind(CurrentRunningServiceContext.class).in(Singleton.class);
        for (Class<?> configClass : new ClassPathAnalyser().getAnnotatedTypes(Config.class)) {
            // Annotation types that carry @Config get no binding.
            if (!configClass.isAnnotation()) {
                // A raw key is needed because the class is only known as Class<?>. Singleton scope
                // means get() runs at most once per class per injector.
                bind(Key.get((Class) configClass, Config.class)).toProvider(new ConfigProvider<>(configClass))
                        .in(Singleton.class);
            }
        }
    }

    /**
     * Guice injects the store and marshaller fields into this provider instance, so they are set
     * before get() is first called.
     */
    private static class ConfigProvider<T> implements Provider<T> {

        private final Class<T> configClass;

        @Inject
        private ConfigurationStore configurationStore;

        @Inject
        private Marshaller marshaller;

        ConfigProvider(Class<T> configClass) {
            this.configClass = configClass;
        }

        @Override
        public T get() {
            // The key is the canonical name, e.g. org.example.DbConfig, and for a nested class
            // org.example.Outer.Inner rather than Outer$Inner.
            ConfigWrapper wrapper = configurationStore.getConfigWrapper(configClass.getCanonicalName());
            try {
                return wrapper == null ? configClass.getDeclaredConstructor().newInstance()
                        : marshaller.unmarshall(wrapper.getConfig(), configClass, wrapper.getDescriptorType());
            } catch (ReflectiveOperationException e) {
                // A missing or inaccessible no-argument constructor surfaces as an
                // IllegalStateException naming the class.
                throw new IllegalStateException("Cannot create configuration " + configClass.getName(), e);
            }
        }
    }
}
