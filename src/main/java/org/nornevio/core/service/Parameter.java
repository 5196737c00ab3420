/*
 * Describes one operation parameter by position and name. The value is filled in for a call, and
 * the type name is set only through its setter.
 */
package org.nornevio.core.service;

/**
 * An operation parameter: its position, real name, declared type name and, in a call, its value.
 */
public class Parameter {

    /**
     * OpParameterMap keys on this order, so the parameters iterate 0, 1, 2 and so on, and a
     * repeated order replaces the earlier entry.
     */
    private int order;

    private String name;

    private Object value;

    private String typeName;

    /**
     * Leaves order at 0 and every reference null.
     */
    public Parameter() {
    }

    public Parameter(int order, String name) {
        this.order = order;
        this.name = name;
    }

    public Parameter(int order, String name, Object value) {
        // Delegates so order and name are set in one place; typeName stays null here.
        this(order, name);
        this.value = value;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }
}
