/*
 * Keeps registered services by name and their operations by a process-wide numeric id, both in
 * concurrent maps. Registration stores a service and numbers each of its operations. The lookups
 * then find a service, its route, an operation by id, or an operation by path or name text. Text
 * lookups prefer an exact friendly name, method name or path over a path-template match.
 */
package org.nornevio.slim.base.api;

import com.google.inject.Singleton;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.nornevio.core.service.ServiceRoute;
import org.nornevio.core.service.meta.InterfaceMeta;
import org.nornevio.core.service.meta.ServiceMeta;
import org.nornevio.core.service.meta.ServiceOpMeta;

/**
 * The in-process registry of the services registered at start; each operation gets an id there.
 */
@Singleton
public class ServiceMetaManagerImpl implements ServiceMetaManager {

    private final Map<String, ServiceMeta> services = new ConcurrentHashMap<>();

    /**
     * Holds the ids of every service together, since the counter below is shared by all
     * registrations.
     */
    private final Map<Long, ServiceOpMeta> operations = new ConcurrentHashMap<>();

    /**
     * Starts at zero, so the first operation registered gets id 1.
     */
    private final AtomicLong ids = new AtomicLong();

    @Override
    public void registerServiceMeta(ServiceMeta serviceMeta) {
        // A second registration under the same name replaces the stored service, and its
        // operations get new ids.
        services.put(serviceMeta.getName(), serviceMeta);
        for (InterfaceMeta interfaceMeta : serviceMeta.getInterfaces()) {
            for (ServiceOpMeta operation : interfaceMeta.getOperations()) {
                operation.setId(ids.incrementAndGet());
                operations.put(operation.getId(), operation);
            }
        }
    }

    @Override
    public ServiceMeta getServiceMeta(String serviceName) {
        return services.get(serviceName);
    }

    @Override
    public ServiceOpMeta getOpMeta(String serviceName, String opPathOrSignature) {
        ServiceMeta serviceMeta = services.get(serviceName);
        return serviceMeta == null ? null : findOperation(serviceMeta, opPathOrSignature);
    }

    @Override
    public ServiceOpMeta getOpMeta(String opPathOrSignature) {
        // Services are visited in the map's iteration order, which is unspecified, so when several
        // services match, which one answers is not fixed.
        for (ServiceMeta serviceMeta : services.values()) {
            ServiceOpMeta operation = findOperation(serviceMeta, opPathOrSignature);
            if (operation != null) {
                return operation;
            }
        }
        return null;
    }

    @Override
    public ServiceOpMeta getOpMeta(Long id) {
        // A null id makes ConcurrentHashMap.get throw NullPointerException rather than return
        // null.
        return operations.get(id);
    }

    @Override
    public ServiceRoute getServiceRoute(String serviceName) {
        ServiceMeta serviceMeta = services.get(serviceName);
        return serviceMeta == null ? null : serviceMeta.getRoute();
    }

    /**
     * An operation whose friendly name, name or path equals the text wins over one whose path template matches it.
     */
    private ServiceOpMeta findOperation(ServiceMeta serviceMeta, String opPathOrSignature) {
        if (opPathOrSignature.isEmpty()) {
            return null;
        }
        ServiceOpMeta templateMatch = null;
        for (InterfaceMeta interfaceMeta : serviceMeta.getInterfaces()) {
            for (ServiceOpMeta operation : interfaceMeta.getOperations()) {
                if (opPathOrSignature.equals(operation.getFriendly()) || opPathOrSignature.equals(operation.getName())
                        || opPathOrSignature.equals(operation.getPath())) {
                    return operation;
                }
                // Only the first template match is kept, and it is returned only if no operation
                // in the whole service matches exactly. For example, with orders/{id} listed
                // before orders/count, the text orders/count returns orders/count.
                if (templateMatch == null && matchesPath(operation.getPath(), opPathOrSignature)) {
                    templateMatch = operation;
                }
            }
        }
        return templateMatch;
    }

    /**
     * A template segment "{x}" matches any segment, e.g. "orders/{id}" matches "orders/42".
     */
    private boolean matchesPath(String template, String path) {
        if (template == null || template.isEmpty()) {
            return false;
        }
        // split drops trailing empty strings, so orders/42/ still matches orders/{id}. A leading
        // slash adds an empty first segment and changes the count.
        String[] templateElements = template.split("/");
        String[] pathElements = path.split("/");
        if (templateElements.length != pathElements.length) {
            return false;
        }
        for (int i = 0; i < templateElements.length; i++) {
            String element = templateElements[i];
            if (!(element.startsWith("{") && element.endsWith("}")) && !element.equals(pathElements[i])) {
                return false;
            }
        }
        return true;
    }
}
