package org.nornevio.core.constant;

/**
 * SLIM for the client side of a service, IMPL for its implementation.
 */
public enum ConfigType implements Constant {
    /**
     * SlimImplIdentifier uses IMPL when no type is set.
     */
    SLIM, IMPL
}
