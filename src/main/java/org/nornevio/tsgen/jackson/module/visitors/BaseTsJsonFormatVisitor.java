package org.nornevio.tsgen.jackson.module.visitors;

import org.nornevio.tsgen.jackson.module.Configuration;
import org.nornevio.tsgen.jackson.module.grammar.base.AbstractType;

/**
 * Base of the format visitors: each one yields the TypeScript type of what Jackson visits.
 */
public abstract class BaseTsJsonFormatVisitor<T extends AbstractType> {

    /**
     * This is null for a top-level visitor, as the generator creates them.
     */
    protected final BaseTsJsonFormatVisitor<?> parentHolder;

    protected final Configuration conf;

    /**
     * This stays null unless a subclass sets it, and callers get that null from getType.
     */
    protected T type;

    public BaseTsJsonFormatVisitor(BaseTsJsonFormatVisitor<?> parentHolder, Configuration conf) {
        this.parentHolder = parentHolder;
        this.conf = conf;
    }

    public T getType() {
        return type;
    }
}
