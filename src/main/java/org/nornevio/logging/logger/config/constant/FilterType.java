/*
 * Kinds of filter a LogFilter rule can use; one kind is defined.
 */
package org.nornevio.logging.logger.config.constant;

public enum FilterType {
    RegEx; // Regular expression
}
