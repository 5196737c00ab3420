package org.nornevio.tsgen.jackson.module.writer;

/**
 * How the TypeScript is laid out.
 */
public class WriterPreferences {

    /**
     * Four spaces, used before each method line of an interface.
     */
    public String getIndentation() {
        return "    ";
    }
}
