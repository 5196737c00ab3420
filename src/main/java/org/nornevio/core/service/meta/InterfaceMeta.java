/*
 * Models one API interface of a service: a back-link to its ServiceMeta and an ordered list of
 * operations added one by one. lightweightCopy gives the same identity and parent but no
 * operations.
 */
package org.nornevio.core.service.meta;

import java.util.ArrayList;
import java.util.List;

/**
 * An API interface of a service and its operations.
 */
public class InterfaceMeta {

    private String name;

    private String qualifiedClassName;

    /**
     * A back-reference to the owning service, whose own list also holds this interface.
     */
    private ServiceMeta parent;

    /**
     * Insertion order is kept, and the same operation may be added twice.
     */
    private final List<ServiceOpMeta> operations = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getQualifiedClassName() {
        return qualifiedClassName;
    }

    public void setQualifiedClassName(String qualifiedClassName) {
        this.qualifiedClassName = qualifiedClassName;
    }

    public ServiceMeta getParent() {
        return parent;
    }

    public void setParent(ServiceMeta parent) {
        this.parent = parent;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<ServiceOpMeta> getOperations() {
        return operations;
    }

    public void addOperation(ServiceOpMeta operation) {
        operations.add(operation);
    }

    /**
     * A copy without the operations that keeps the parent service.
     */
    public InterfaceMeta lightweightCopy() {
        InterfaceMeta copy = new InterfaceMeta();
        copy.setName(name);
        copy.setQualifiedClassName(qualifiedClassName);
        // The parent is the same object, still holding its full interface list; only this copy's
        // operations start empty.
        copy.setParent(parent);
        return copy;
    }
}
