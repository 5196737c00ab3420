/*
 * Singleton primitive type named "any"; the private constructor leaves the static field as the
 * only instance.
 */
package org.nornevio.tsgen.jackson.module.grammar;

import org.nornevio.tsgen.jackson.module.grammar.base.AbstractPrimitiveType;

public class AnyType extends AbstractPrimitiveType
{

    private static AnyType instance = new AnyType();

    public static AnyType getInstance()
    {
        return instance;
    }

    private AnyType()
    {
        super("any");
    }

}
