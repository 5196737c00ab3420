/*
 * Guice module whose configure method adds no bindings.
 */
package org.nornevio.maven.plugin.service;

import com.google.inject.AbstractModule;

public class MojoServiceModule extends AbstractModule {

    @Override
    protected void configure() {
    }

}
