package org.nornevio.configuration.generator;

import org.nornevio.marshaller.DescriptorType;

/**
 * A configuration text with the format it is written in, YAML unless given.
 */
public class ConfigWrapper {

    private final String config;

    private final DescriptorType descriptorType;

    /**
     * Defaults the format to YAML; text in any other format needs the two-argument constructor.
     */
    public ConfigWrapper(String config) {
        this(config, DescriptorType.YML);
    }

    public ConfigWrapper(String config, DescriptorType descriptorType) {
        this.config = config;
        this.descriptorType = descriptorType;
    }

    public String getConfig() {
        return config;
    }

    public DescriptorType getDescriptorType() {
        return descriptorType;
    }
}
