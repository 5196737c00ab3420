/*
 * Pairs a settable current-service name with the deployment that Guice injects through the setter.
 * ConfigServiceModule binds it as a singleton, so a name set here is seen by every holder of the
 * injected instance.
 */
package org.nornevio.configuration.store;

import com.google.inject.Inject;

import java.lang.annotation.Annotation;

import org.nornevio.core.deployment.ServiceConfiguration;

/**
 * Holds the name of the service whose operation is running, and the deployment it runs in.
 */
public class CurrentRunningServiceContext {

    private String currentRunningService;

    private ServiceConfiguration serviceConfiguration;

    public String getCurrentRunningService() {
        return currentRunningService;
    }

    public void setCurrentRunningService(String currentRunningService) {
        this.currentRunningService = currentRunningService;
    }

    public ServiceConfiguration getServiceConfiguration() {
        return serviceConfiguration;
    }

    /**
     * Method injection fills the deployment after construction. An instance built without Guice
     * keeps it null, and getServiceAnnotation then throws NullPointerException.
     */
    @Inject
    public void setServiceConfiguration(ServiceConfiguration serviceConfiguration) {
        this.serviceConfiguration = serviceConfiguration;
    }

    public Class<? extends Annotation> getServiceAnnotation() {
        // Returns null until the deployment's setAnnotationClass has been called.
        return serviceConfiguration.getAnnotationClass();
    }
}
