package org.nornevio.tsgen.jackson.module.grammar.base;

import java.io.IOException;
import java.io.Writer;

/**
 * Abstract class to define the behaviour of a type
 */
public abstract class AbstractType {

    /**
     * Writes this type's representation to the given writer; IO failures propagate to the caller.
     */
    public abstract void write(Writer writer) throws IOException;
}
