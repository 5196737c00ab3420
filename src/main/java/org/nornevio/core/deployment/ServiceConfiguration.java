/*
 * A mutable holder for the running service's deployment settings. ConfigServiceModule binds it as
 * a singleton, so values set once are seen through both the plain and the CURRENT_DEPLOYMENT
 * injection.
 */
package org.nornevio.core.deployment;

import java.lang.annotation.Annotation;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The running service's deployment: its name and annotation, the gateway that calls to other
 * services go to, and the core configuration objects keyed by class name.
 */
public class ServiceConfiguration {

    private String serviceName;

    private Class<? extends Annotation> annotationClass;

    private String gatewayUrl;

    /**
     * Boxed and defaults to false; after setAppopsBlobUpload(null), the getter returns null.
     */
    private Boolean appopsBlobUpload = false;

    /**
     * A LinkedHashMap, so configurations come back in the order they were first added.
     */
    private Map<String, Object> config = new LinkedHashMap<>();

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public Class<? extends Annotation> getAnnotationClass() {
        return annotationClass;
    }

    @SuppressWarnings("unchecked")
    public void setAnnotationClass(Class<?> annotationClass) {
        // The cast is unchecked and erased, so any Class is stored here without a runtime check.
        this.annotationClass = (Class<? extends Annotation>) annotationClass;
    }

    public String getGatewayUrl() {
        return gatewayUrl;
    }

    public void setGatewayUrl(String gatewayUrl) {
        this.gatewayUrl = gatewayUrl;
    }

    public Boolean getAppopsBlobUpload() {
        return appopsBlobUpload;
    }

    public void setAppopsBlobUpload(Boolean appopsBlobUpload) {
        this.appopsBlobUpload = appopsBlobUpload;
    }

    /**
     * Returns the live map; callers' changes alter this configuration.
     */
    public Map<String, Object> getConfig() {
        return config;
    }

    /**
     * Adding the same class name again replaces the earlier object but keeps its original
     * position.
     */
    public void addConfig(String className, Object configuration) {
        config.put(className, configuration);
    }
}
