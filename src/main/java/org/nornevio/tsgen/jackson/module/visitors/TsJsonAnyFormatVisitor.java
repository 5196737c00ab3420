/*
 * Represents a field or value that the TypeScript generator treats as untyped, so the visitor
 * carries AnyType as its result from the moment it is created.
 */
package org.nornevio.tsgen.jackson.module.visitors;

import com.fasterxml.jackson.databind.jsonFormatVisitors.JsonAnyFormatVisitor;

import org.nornevio.tsgen.jackson.module.Configuration;
import org.nornevio.tsgen.jackson.module.grammar.AnyType;

public class TsJsonAnyFormatVisitor extends BaseTsJsonFormatVisitor<AnyType> implements JsonAnyFormatVisitor {

    public TsJsonAnyFormatVisitor(BaseTsJsonFormatVisitor parentHolder, Configuration conf) {
        super(parentHolder, conf);
        // The type is fixed here rather than derived from any visited input, since every
        // any-format value maps to the same grammar type.
        this.type = AnyType.getInstance();
    }
}
