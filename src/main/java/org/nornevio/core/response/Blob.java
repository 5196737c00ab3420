/*
 * Describes one uploaded file: its stream, byte size, mime type and file name, each set through
 * its own setter.
 */
package org.nornevio.core.response;

import java.io.InputStream;

/**
 * An uploaded file: its content, size, mime type and name.
 */
public class Blob {

    /**
     * Held as given; this class never reads, resets or closes the stream.
     */
    private InputStream inputStream;

    /**
     * A primitive, so an unset size reads 0, not null.
     */
    private long size;

    private String mimeType;

    private String nameOfFile;

    public InputStream getInputStream() {
        return inputStream;
    }

    public void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getNameOfFile() {
        return nameOfFile;
    }

    public void setNameOfFile(String nameOfFile) {
        this.nameOfFile = nameOfFile;
    }
}
