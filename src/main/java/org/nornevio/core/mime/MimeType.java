/*
 * A closed set of mime-type constants, each carrying its standard string through value(). The
 * private constructor permits no other instances, so these five can be compared by identity.
 */
package org.nornevio.core.mime;

import org.nornevio.core.constant.IterableConstant;

/**
 * The mime types that requests and responses are written in.
 */
public final class MimeType extends IterableConstant<String> {

    public static final MimeType JSON = new MimeType("application/json");

    public static final MimeType XML = new MimeType("application/xml");

    public static final MimeType TEXT = new MimeType("text/plain");

    public static final MimeType BLOB = new MimeType("application/octet-stream");

    public static final MimeType MULTIPART = new MimeType("multipart/form-data");

    /**
     * Private, so the constants above are the only instances.
     */
    private MimeType(String value) {
        super(value);
    }
}
