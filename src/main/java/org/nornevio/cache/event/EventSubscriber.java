package org.nornevio.cache.event;

/**
 * A subscriber with the service that holds it and the URL that service is reached at.
 */
public class EventSubscriber {

    private String serviceName;

    private String serviceUrl;

    /**
     * The operation and parameter through which an event reaches this service. Every field is null
     * until set.
     */
    private Subscriber subscriber;

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getServiceUrl() {
        return serviceUrl;
    }

    public void setServiceUrl(String serviceUrl) {
        this.serviceUrl = serviceUrl;
    }

    public Subscriber getSubscriber() {
        return subscriber;
    }

    public void setSubscriber(Subscriber subscriber) {
        this.subscriber = subscriber;
    }
}
