/*
 * Singleton primitive type named "null"; getInstance returns the one eagerly created instance.
 */
package org.nornevio.tsgen.jackson.module.grammar;

import org.nornevio.tsgen.jackson.module.grammar.base.AbstractPrimitiveType;

/**
 * "null" type
 *
 */
public class NullType extends AbstractPrimitiveType
{

    private static NullType instance = new NullType();

    public static NullType getInstance()
    {
        return instance;
    }

    private NullType()
    {
        super("null");
    }

}
