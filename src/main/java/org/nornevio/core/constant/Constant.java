package org.nornevio.core.constant;

/**
 * Marker of the framework's constants.
 */
public interface Constant {
}
