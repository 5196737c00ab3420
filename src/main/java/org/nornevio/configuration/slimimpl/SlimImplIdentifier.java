package org.nornevio.configuration.slimimpl;

import org.nornevio.core.constant.ConfigType;

/**
 * The service a configuration class belongs to, and whether it is for its slim or impl side.
 */
public class SlimImplIdentifier {

    private String serviceName;

    /**
     * Defaults to IMPL, so an identifier whose type is never set counts as the implementation
     * side.
     */
    private ConfigType configType = ConfigType.IMPL;

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public ConfigType getConfigType() {
        return configType;
    }

    public void setConfigType(ConfigType configType) {
        this.configType = configType;
    }
}
