/*
 * Accumulates configuration in a Guava table keyed by service name and ConfigType. Each cell's
 * SlimImplStructure is created on first use, so config entries and modules can be added in any
 * order.
 */
package org.nornevio.configuration.slimimpl;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;
import com.google.inject.Module;

import java.util.Set;

import org.nornevio.core.constant.ConfigType;

/**
 * Collects the configuration of each service (row) and config type (column); classes attached to
 * no service go under "default".
 */
public class SlimImplConfigTable {

    private static final String DEFAULT = "default";

    /**
     * Rows and columns come back in hash order, not insertion order.
     */
    private final Table<String, ConfigType, SlimImplStructure> configTable = HashBasedTable.create();

    /**
     * A second call with the same className in the same cell replaces the earlier configuration.
     */
    public void addConfiguration(String serviceName, ConfigType configType, String className, String configuration) {
        structure(serviceName, configType).getConfigs().put(className, configuration);
    }

    /**
     * SLIM and IMPL modules fill separate cells of the same row, and the set drops a module class
     * added twice.
     */
    public void addSlimModules(String serviceName, Set<Class<? extends Module>> modules) {
        structure(serviceName, ConfigType.SLIM).getModules().addAll(modules);
    }

    public void addImplModules(String serviceName, Set<Class<? extends Module>> modules) {
        structure(serviceName, ConfigType.IMPL).getModules().addAll(modules);
    }

    public Table<String, ConfigType, SlimImplStructure> getConfigTable() {
        return configTable;
    }

    private SlimImplStructure structure(String serviceName, ConfigType configType) {
        // A null service name maps to the "default" row, e.g. addImplModules(null, mods) fills
        // cell (default, IMPL).
        String row = serviceName == null ? DEFAULT : serviceName;
        // Creates the structure only when the cell is empty, so repeated calls keep adding to one
        // shared structure.
        if (!configTable.contains(row, configType)) {
            configTable.put(row, configType, new SlimImplStructure());
        }
        return configTable.get(row, configType);
    }
}
