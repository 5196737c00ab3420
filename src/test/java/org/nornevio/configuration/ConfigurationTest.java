/*
 * Tests the configuration layer: store entries read back through ConfigurationProvider,
 * @Config-bound classes filled from the store or left at their defaults, and the running-service
 * context exposed through its provider.
 */
package org.nornevio.configuration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.name.Names;

import java.util.Set;

import org.junit.jupiter.api.Test;
import org.nornevio.configuration.guice.ConfigServiceModule;
import org.nornevio.configuration.provider.ConfigurationProvider;
import org.nornevio.configuration.provider.RunningServiceContextProvider;
import org.nornevio.configuration.store.ConfigurationStore;
import org.nornevio.configuration.store.CurrentRunningServiceContext;
import org.nornevio.core.annotation.Config;
import org.nornevio.core.deployment.ServiceConfiguration;
import org.nornevio.marshaller.DescriptorType;
import org.nornevio.marshaller.guice.MarshallerModule;
import org.nornevio.testservice.Shop;
import org.nornevio.testservice.ShopConfig;

public class ConfigurationTest {

    @Test
    void storeEntriesAreReadBackThroughTheProvider() {
        ConfigurationStore store = new ConfigurationStore();
        ConfigurationProvider provider = new ConfigurationProvider(store);
        // Entries added without a service name land under default, which is why a.C, stored only
        // for Orders, is missing from default below.
        store.addConfiguration("a.A", "x: 1");
        store.addConfiguration("a.B", "{}", DescriptorType.JSON);
        store.addConfiguration("Orders", "a.C", "y: 2");

        assertEquals("x: 1", provider.getConfiguration("a.A"));
        // A class name carrying a Guice enhancer suffix still finds the entry of its base name.
        assertEquals("x: 1", provider.getConfiguration("a.A$$EnhancerByGuice$$1f2e"));
        assertEquals("y: 2", provider.getConfiguration("Orders", "a.C"));
        assertNull(provider.getConfiguration("default", "a.C"));
        assertEquals(DescriptorType.JSON, provider.getConfigWrapper("a.B").getDescriptorType());
        // The wrapper collection is keyed by service name.
        assertEquals(Set.of("Orders"), provider.getConfigWrapperCollection("a.C").keySet());
        assertEquals(Set.of("a.A", "a.B"), provider.getAllServiceConfiguration("default").keySet());
        assertTrue(provider.getAllServiceConfiguration("Unknown").isEmpty());
        assertTrue(provider.isConfigurationPresent("a.C"));
        assertFalse(provider.isConfigurationPresent("a.D"));
        // Unlike getConfiguration, this lookup takes the class name first and the service second.
        assertEquals("y: 2", provider.getConfigWrapperByService("a.C", "Orders").getConfig());
        assertNull(provider.getConfigWrapperByService("a.C", "default"));
    }

    @Test
    void configClassesCarryTheirStoreEntryOrTheirDefaults() {
        Injector injector = Guice.createInjector(new ConfigServiceModule(), new MarshallerModule());
        ConfigurationStore store = injector.getInstance(ConfigurationStore.class);
        store.addConfiguration(ShopConfig.class.getCanonicalName(), "currency: USD");
        store.addConfiguration(ShopConfig.Client.class.getCanonicalName(), "{\"timeout\": 9}", DescriptorType.JSON);

        ShopConfig config = injector.getInstance(Key.get(ShopConfig.class, Config.class));
        assertEquals("USD", config.currency);
        // maxItems has no entry in the stored text, so it keeps the class default of 10 while
        // currency is overwritten.
        assertEquals(10, config.maxItems);
        // A second lookup returns the same object, so the filled config is built once per
        // injector.
        assertSame(config, injector.getInstance(Key.get(ShopConfig.class, Config.class)));
        assertEquals(9, injector.getInstance(Key.get(ShopConfig.Client.class, Config.class)).timeout);

        // A new injector has its own empty store, so the class default of EUR comes back.
        Injector empty = Guice.createInjector(new ConfigServiceModule(), new MarshallerModule());
        assertEquals("EUR", empty.getInstance(Key.get(ShopConfig.class, Config.class)).currency);
    }

    @Test
    void runningServiceContextIsReadThroughItsProvider() {
        Injector injector = Guice.createInjector(new ConfigServiceModule());
        ServiceConfiguration configuration = injector.getInstance(ServiceConfiguration.class);
        // The ServiceConfiguration and running-service name set here are the instances the
        // provider reads back below, as the assertSame checks show.
        configuration.setAnnotationClass(Shop.class);
        injector.getInstance(CurrentRunningServiceContext.class).setCurrentRunningService("Shop");

        RunningServiceContextProvider provider = injector.getInstance(RunningServiceContextProvider.class);
        assertEquals("Shop", provider.getRunningServiceName());
        assertSame(configuration, provider.getRunningServiceConfiguration());
        // The CURRENT_DEPLOYMENT named binding resolves to that same configuration object.
        assertSame(configuration, injector.getInstance(Key.get(ServiceConfiguration.class, Names.named("CURRENT_DEPLOYMENT"))));
        assertEquals(Shop.class, provider.getRunningServiceAnnaotation());
    }
}
