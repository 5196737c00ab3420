/*
 * Singleton primitive type named "boolean", shared through getInstance because the constructor is
 * private.
 */
package org.nornevio.tsgen.jackson.module.grammar;

import org.nornevio.tsgen.jackson.module.grammar.base.AbstractPrimitiveType;

/**
 * "boolean" type
 *
 */
public class BooleanType extends AbstractPrimitiveType
{

    private static BooleanType instance = new BooleanType();

    public static BooleanType getInstance()
    {
        return instance;
    }

    private BooleanType()
    {
        super("boolean");
    }

}
