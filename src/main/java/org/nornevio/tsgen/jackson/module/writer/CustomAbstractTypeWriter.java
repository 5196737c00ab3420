/*
 * Lets callers plug in custom output for named types, choosing a writer by asking whether it
 * accepts a type under given preferences.
 */
package org.nornevio.tsgen.jackson.module.writer;

import java.io.IOException;
import java.io.Writer;

import org.nornevio.tsgen.jackson.module.grammar.base.AbstractNamedType;

public interface CustomAbstractTypeWriter {

    /**
     * Meant to be called before writeDef to decide whether this writer handles the type.
     */
    boolean accepts(AbstractNamedType type, WriterPreferences preferences);

    void writeDef(AbstractNamedType type, Writer out, WriterPreferences options) throws IOException;
}
