/*
 * Gives built-in types a write that emits just the name passed to the constructor, so each
 * subclass only has to choose that name.
 */
package org.nornevio.tsgen.jackson.module.grammar.base;

import java.io.IOException;
import java.io.Writer;

/**
 * A built-in TypeScript type, written by its name.
 */
public abstract class AbstractPrimitiveType extends AbstractType {

    private final String name;

    public AbstractPrimitiveType(String name) {
        this.name = name;
    }

    @Override
    public void write(Writer writer) throws IOException {
        writer.write(name);
    }
}
