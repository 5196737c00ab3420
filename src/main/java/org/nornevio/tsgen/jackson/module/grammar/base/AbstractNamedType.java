package org.nornevio.tsgen.jackson.module.grammar.base;

import java.io.IOException;
import java.io.Writer;

import org.nornevio.tsgen.jackson.module.writer.WriterPreferences;

/**
 * A type declared in a module: referred to by its name, declared by {@link #writeDef}.
 */
public abstract class AbstractNamedType extends AbstractType {

    private final String name;

    public AbstractNamedType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public void write(Writer writer) throws IOException {
        // A reference to a named type writes only its name; the declaration itself comes from
        // writeDef.
        writer.write(name);
    }

    public abstract void writeDef(Writer writer, WriterPreferences preferences) throws IOException;
}
