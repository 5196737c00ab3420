package org.nornevio.tsgen.jackson.module;

/**
 * The settings that the format visitors share; the generator uses the defaults.
 */
public class Configuration {
}
