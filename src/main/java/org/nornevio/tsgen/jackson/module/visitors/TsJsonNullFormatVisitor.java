/*
 * Handles JSON null formats during TypeScript generation by presetting its result type to NullType
 * when constructed.
 */
package org.nornevio.tsgen.jackson.module.visitors;

import com.fasterxml.jackson.databind.jsonFormatVisitors.JsonNullFormatVisitor;

import org.nornevio.tsgen.jackson.module.Configuration;
import org.nornevio.tsgen.jackson.module.grammar.NullType;

public class TsJsonNullFormatVisitor extends BaseTsJsonFormatVisitor<NullType> implements JsonNullFormatVisitor {

    public TsJsonNullFormatVisitor(BaseTsJsonFormatVisitor parentHolder, Configuration conf) {
        super(parentHolder, conf);
        // The type comes from NullType.getInstance() instead of visitor callbacks, so nothing
        // later needs to fill it in before the parent reads it.
        this.type = NullType.getInstance();
    }
}
