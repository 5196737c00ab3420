/*
 * Singleton primitive type named "number"; its only instance is created when the class loads and
 * is returned by getInstance.
 */
package org.nornevio.tsgen.jackson.module.grammar;

import org.nornevio.tsgen.jackson.module.grammar.base.AbstractPrimitiveType;

public class NumberType extends AbstractPrimitiveType
{

    private static NumberType instance = new NumberType();

    public static NumberType getInstance()
    {
        return instance;
    }

    private NumberType()
    {
        super("number");
    }

}
