package org.nornevio.marshaller;

/**
 * The text formats the marshaller reads and writes.
 */
public enum DescriptorType {
    JSON, XML, YML;

    /**
     * The type named by a file's extension: .json, .xml, .yml or .yaml.
     */
    public static DescriptorType fromExtension(String path) {
        // With no dot, lastIndexOf gives -1, so the whole path is upper-cased and used as the
        // extension.
        String extension = path.substring(path.lastIndexOf('.') + 1).toUpperCase();
        // Any other extension, such as TXT, makes valueOf throw IllegalArgumentException.
        return "YAML".equals(extension) ? YML : valueOf(extension);
    }
}
