/*
 * Keeps configuration text, wrapped in ConfigWrapper objects, in a table keyed by service name and
 * class name, and answers lookups by class, by service, or by both. Before most adds and class
 * lookups, a class name carrying the "$$EnhancerByGuice" marker is cut back to the text before it,
 * so a Guice-enhanced class finds the configuration stored for its plain class. Entries added
 * without a service name go under the "default" row.
 */
package org.nornevio.configuration.store;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;

import java.util.Map;
import java.util.Map.Entry;

import org.nornevio.configuration.generator.ConfigWrapper;
import org.nornevio.marshaller.DescriptorType;

public class ConfigurationStore {

    /*
     * Configurations are stored per service name (row) and class name (column).
     */
    private static final String ENHANCER_BY_GUICE = "$$EnhancerByGuice";
    /**
     * Row key used when no service name is given, including both two-argument adds.
     */
    private static final String DEFAULT           = "default";
    /**
     * Guava table with service name as row, class name as column; adding to an existing row and
     * column pair replaces the earlier wrapper.
     */
    private Table<String, String, ConfigWrapper> configTable;

    public ConfigurationStore() {
        configTable = HashBasedTable.create();
    }

    public void addConfiguration(String className, String configuration) {
        // For example "com.x.Foo$$EnhancerByGuice$$1" becomes "com.x.Foo", so lookups for the
        // enhanced and plain class reach the same column.
        if (className.contains(ENHANCER_BY_GUICE)) {
            className = className.substring(0, className.indexOf(ENHANCER_BY_GUICE));
        }

        configTable.put(DEFAULT, className, new ConfigWrapper(configuration));

    }

    public void addConfiguration(String className, String configuration, DescriptorType descriptorType) {
        if (className.contains(ENHANCER_BY_GUICE)) {
            className = className.substring(0, className.indexOf(ENHANCER_BY_GUICE));
        }
        configTable.put(DEFAULT, className, new ConfigWrapper(configuration, descriptorType));

    }

    public void addConfiguration(String serviceName, String className, String configuration) {
        if (className.contains(ENHANCER_BY_GUICE)) {
            className = className.substring(0, className.indexOf(ENHANCER_BY_GUICE));
        }
        // A null service name falls back to the default row, so the entry can still be found by
        // the class-only lookups.
        if (serviceName == null) {
            serviceName = DEFAULT;
        }

        configTable.put(serviceName, className, new ConfigWrapper(configuration));

    }

    public String getConfiguration(String className) {
        if (className.contains(ENHANCER_BY_GUICE)) {
            className = className.substring(0, className.indexOf(ENHANCER_BY_GUICE));
        }
        // The column maps each service name to its wrapper for this class; when several services
        // hold one, the first met in the table's iteration order wins, which is not the order they
        // were added.
        Map<String, ConfigWrapper> classConfigMap = configTable.column(className);

        for (Entry<String, ConfigWrapper> entry : classConfigMap.entrySet()) {
            if (entry.getValue() != null) {
                return entry.getValue().getConfig();
            }
        }

        return null;
    }

    public String getConfiguration(String serviceName, String className) {
        // Guava returns an empty map for an unknown row rather than null, so a missing service or
        // class both end in the null branch.
        if ((configTable.row(serviceName) != null) && (configTable.row(serviceName).get(className) != null)) {
            return configTable.row(serviceName).get(className).getConfig();
        } else {
            return null;
        }
    }

    public ConfigWrapper getConfigWrapper(String className) {
        if (className.contains(ENHANCER_BY_GUICE)) {
            className = className.substring(0, className.indexOf(ENHANCER_BY_GUICE));
        }
        Map<String, ConfigWrapper> classConfigMap = configTable.column(className);

        for (Entry<String, ConfigWrapper> entry : classConfigMap.entrySet()) {
            if (entry.getValue() != null) {
                return entry.getValue();
            }
        }

        return null;
    }

    public Map<String, ConfigWrapper> getConfigWrapperCollection(String className) {
        if (className.contains(ENHANCER_BY_GUICE)) {
            className = className.substring(0, className.indexOf(ENHANCER_BY_GUICE));
        }
        // The returned map is a live view of the table column, so later adds for this class show
        // up in it.
        Map<String, ConfigWrapper> classConfigMap = configTable.column(className);
        // TODO: check if this needs to create new HashMap
        return classConfigMap;
    }

    public Map<String, ConfigWrapper> getAllServiceConfig(String serviceName) {
        // Also a live view; an unknown service name gives an empty map.
        return configTable.row(serviceName);
    }

    public boolean isConfigurationPresent(String className) {
        // Matches the class name exactly, without the Guice suffix trimming the other lookups
        // apply.
        return configTable.containsColumn(className);
    }

    public ConfigWrapper getConfigWrapperByService(String className, String serviceName) {
        if (className.contains(ENHANCER_BY_GUICE)) {
            className = className.substring(0, className.indexOf(ENHANCER_BY_GUICE));
        }
        Map<String, ConfigWrapper> classConfigMap = configTable.column(className);

        for (Entry<String, ConfigWrapper> entry : classConfigMap.entrySet()) {
            // Scans the class column for the entry whose service key equals serviceName; a null
            // serviceName gives null.
            if ((entry.getValue() != null) && entry.getKey().equals(serviceName)) {
                return entry.getValue();
            }
        }

        return null;
    }
}
