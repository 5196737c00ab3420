/*
 * Models one service: a fixed name, a settable route and execution mode, and an ordered list of
 * interfaces. lightweightCopy keeps all of these except the interfaces.
 */
package org.nornevio.core.service.meta;

import java.util.ArrayList;
import java.util.List;

import org.nornevio.core.service.ExecutionMode;
import org.nornevio.core.service.ServiceRoute;

/**
 * A service: its name, route, execution mode and API interfaces.
 */
public class ServiceMeta {

    /**
     * Set once in the constructor; it is the only field that cannot change.
     */
    private final String name;

    private ServiceRoute route;

    /**
     * Null unless set; JOB marks a job execution service.
     */
    private ExecutionMode executionMode;

    private final List<InterfaceMeta> interfaces = new ArrayList<>();

    public ServiceMeta(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public ServiceRoute getRoute() {
        return route;
    }

    public void setRoute(ServiceRoute route) {
        this.route = route;
    }

    public ExecutionMode getExecutionMode() {
        return executionMode;
    }

    public void setExecutionMode(ExecutionMode executionMode) {
        this.executionMode = executionMode;
    }

    /**
     * Returns the live list; addInterface appends and keeps duplicates.
     */
    public List<InterfaceMeta> getInterfaces() {
        return interfaces;
    }

    public void addInterface(InterfaceMeta interfaceMeta) {
        interfaces.add(interfaceMeta);
    }

    /**
     * A copy without the interfaces.
     */
    public ServiceMeta lightweightCopy() {
        ServiceMeta copy = new ServiceMeta(name);
        // Route and mode are shared references. The copy starts with an empty interface list, so
        // interfaces added to it never reach the original.
        copy.setRoute(route);
        copy.setExecutionMode(executionMode);
        return copy;
    }
}
