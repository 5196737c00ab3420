/*
 * Exposes the configuration lookups of an injected ConfigurationStore to the rest of the program.
 * Each method passes its arguments straight to the matching store method and returns its result
 * unchanged, so results, nulls and name handling are all decided by the store.
 */
package org.nornevio.configuration.provider;

import com.google.inject.Inject;

import java.util.Map;

import org.nornevio.configuration.generator.ConfigWrapper;
import org.nornevio.configuration.store.ConfigurationStore;

public class ConfigurationProvider {

    /**
     * Shared store instance supplied by Guice; whatever other code adds to it is visible through
     * these getters.
     */
    private ConfigurationStore configurationStore;

    @Inject
    public ConfigurationProvider(ConfigurationStore configurationStore) {
	this.configurationStore = configurationStore;
    }

    public String getConfiguration(String className) {
	return configurationStore.getConfiguration(className);
    }

    /**
     * Unlike the one-argument form, the store uses both names exactly as given here, so a
     * Guice-enhanced class name is not trimmed.
     */
    public String getConfiguration(String serviceName, String className) {
	return configurationStore.getConfiguration(serviceName, className);
    }

    public ConfigWrapper getConfigWrapper(String className) {
	return configurationStore.getConfigWrapper(className);
    }

    public Map<String, ConfigWrapper> getConfigWrapperCollection(String className) {
	return configurationStore.getConfigWrapperCollection(className);
    }

    public Map<String, ConfigWrapper> getAllServiceConfiguration(String serviceName) {
	return configurationStore.getAllServiceConfig(serviceName);
    }

    public boolean isConfigurationPresent(String className) {
	return configurationStore.isConfigurationPresent(className);
    }

    /**
     * Arguments keep the same order in the store call: class name first, then service name.
     */
    public ConfigWrapper getConfigWrapperByService(String canonicalName, String serviceName) {
	return configurationStore.getConfigWrapperByService(canonicalName, serviceName);
    }

}
