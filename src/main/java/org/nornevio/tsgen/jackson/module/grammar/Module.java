/*
 * Pairs a module name with a mutable map of its declared types; callers add types by writing into
 * the returned map itself.
 */
package org.nornevio.tsgen.jackson.module.grammar;

import java.util.Map;
import java.util.TreeMap;

import org.nornevio.tsgen.jackson.module.grammar.base.AbstractNamedType;

/**
 * A TypeScript module: its named types, by name.
 */
public class Module
{

    private final String name;

    /**
     * Sorted by name, so iteration order does not depend on the order types were added.
     */
    private final Map<String, AbstractNamedType> namedTypes = new TreeMap<>();

    public Module(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public Map<String, AbstractNamedType> getNamedTypes()
    {
        return namedTypes;
    }

}
