/*
 * Converts objects to and from JSON, XML or YAML text, using one preconfigured Jackson mapper per
 * format chosen by the DescriptorType given to each call. Any mapper failure surfaces as
 * IllegalArgumentException.
 */
package org.nornevio.marshaller;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;

import java.util.EnumMap;
import java.util.Map;

/**
 * Turns objects into JSON, XML or YAML text and back, through Jackson.
 */
public class Marshaller {

    /**
     * Filled once in the constructor and only read afterwards, so every call shares the same
     * mappers.
     */
    private final Map<DescriptorType, ObjectMapper> mappers = new EnumMap<>(DescriptorType.class);

    public Marshaller() {
        mappers.put(DescriptorType.JSON, new ObjectMapper());
        mappers.put(DescriptorType.XML, new XmlMapper());
        mappers.put(DescriptorType.YML, new ObjectMapper(new YAMLFactory()));
        // Text that has properties the target class lacks is still read instead of failing.
        mappers.values().forEach(mapper -> mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false));
    }

    public String marshall(Object object, DescriptorType type) {
        try {
            // A null type finds no mapper in the EnumMap, so the call fails and is reported as a
            // marshalling error.
            return mappers.get(type).writeValueAsString(object);
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot marshall " + object + " as " + type, e);
        }
    }

    public <T> T unmarshall(String text, Class<T> clazz, DescriptorType type) {
        try {
            return mappers.get(type).readValue(text, clazz);
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot unmarshall " + type + " as " + clazz.getName(), e);
        }
    }
}
