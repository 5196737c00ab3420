package org.nornevio.core.response;

/**
 * A result that is sent as a file: its bytes, mime type and name.
 */
public class BlobResponse {

    /**
     * Boxed Byte elements, not primitive bytes; the array is stored and returned without being
     * copied.
     */
    private final Byte[] byteArray;

    private final String mimeType;

    private final String fileName;

    public BlobResponse(Byte[] byteArray, String mimeType, String fileName) {
        this.byteArray = byteArray;
        this.mimeType = mimeType;
        this.fileName = fileName;
    }

    public Byte[] getByteArray() {
        return byteArray;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getFileName() {
        return fileName;
    }
}
