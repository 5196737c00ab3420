/*
 * Renders a whole grammar Module as text to the given Writer, possibly failing with IOException.
 */
package org.nornevio.tsgen.jackson.module.writer;

import java.io.IOException;
import java.io.Writer;

import org.nornevio.tsgen.jackson.module.grammar.Module;

public interface ModuleWriter {

    void write(Module module, Writer writer) throws IOException;
}
