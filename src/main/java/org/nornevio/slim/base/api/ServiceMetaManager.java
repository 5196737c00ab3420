package org.nornevio.slim.base.api;

import com.google.inject.ImplementedBy;

import org.nornevio.core.service.ServiceRoute;
import org.nornevio.core.service.meta.ServiceMeta;
import org.nornevio.core.service.meta.ServiceOpMeta;

/**
 * Knows the registered services and finds their operations.
 */
@ImplementedBy(ServiceMetaManagerImpl.class)
public interface ServiceMetaManager {

    /**
     * Each operation of the service is given an id here, which getOpMeta(Long) then looks up.
     */
    void registerServiceMeta(ServiceMeta serviceMeta);

    /**
     * Null for a name that is not registered.
     */
    ServiceMeta getServiceMeta(String serviceName);

    /**
     * The operation of the service whose path template, friendly name or method name matches.
     */
    ServiceOpMeta getOpMeta(String serviceName, String opPathOrSignature);

    /**
     * The same lookup over every registered service.
     */
    ServiceOpMeta getOpMeta(String opPathOrSignature);

    /**
     * Null for an id that no registration has assigned.
     */
    ServiceOpMeta getOpMeta(Long id);

    /**
     * The service's route, or null for a service that is not registered.
     */
    ServiceRoute getServiceRoute(String serviceName);
}
