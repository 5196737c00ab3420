/*
 * Singleton primitive type named "void", with one eagerly created instance returned by
 * getInstance.
 */
package org.nornevio.tsgen.jackson.module.grammar;

import org.nornevio.tsgen.jackson.module.grammar.base.AbstractPrimitiveType;

public class VoidType extends AbstractPrimitiveType
{

    private static VoidType instance = new VoidType();

    public static VoidType getInstance()
    {
        return instance;
    }

    private VoidType()
    {
        super("void");
    }

}
