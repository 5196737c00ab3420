package org.nornevio.core.service;

/**
 * Where a service is reached: its route context and the base URL its operations are called on.
 */
public class ServiceRoute {

    private final String routeContext;

    private final String serviceUrl;

    /**
     * Both values are fixed here; a different route needs a new instance.
     */
    public ServiceRoute(String routeContext, String serviceUrl) {
        this.routeContext = routeContext;
        this.serviceUrl = serviceUrl;
    }

    public String getServiceUrl() {
        return serviceUrl;
    }
}
