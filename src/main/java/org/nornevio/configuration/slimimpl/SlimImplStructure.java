package org.nornevio.configuration.slimimpl;

import com.google.inject.Module;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * What one configuration file of a service holds: the service annotation, the configuration
 * classes with their values, and the modules.
 */
public class SlimImplStructure {

    private String annotationClass;

    /**
     * Linked collections keep insertion order, so iteration lists configs and modules in the order
     * they were added.
     */
    private final Map<String, String> configs = new LinkedHashMap<>();

    private final Set<Class<? extends Module>> modules = new LinkedHashSet<>();

    public String getAnnotationClass() {
        return annotationClass;
    }

    /**
     * Returns this for chaining, as in new SlimImplStructure().setAnnotationClass(name).
     */
    public SlimImplStructure setAnnotationClass(String annotationClass) {
        this.annotationClass = annotationClass;
        return this;
    }

    public Map<String, String> getConfigs() {
        return configs;
    }

    public Set<Class<? extends Module>> getModules() {
        return modules;
    }
}
