package org.nornevio.core.service;

import java.util.TreeMap;

/**
 * An operation's parameters keyed, and iterated, by their order.
 */
public class OpParameterMap extends TreeMap<Integer, Parameter> {

    /**
     * Keyed by order, so a second parameter with the same order replaces the first.
     */
    public void addParameter(int order, String name, Object value) {
        put(order, new Parameter(order, name, value));
    }
}
