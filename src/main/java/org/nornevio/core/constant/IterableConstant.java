package org.nornevio.core.constant;

/**
 * A constant that carries a value.
 */
public abstract class IterableConstant<T> implements Constant {

    /**
     * Fixed at construction; subclasses supply it through the protected constructor.
     */
    private final T value;

    protected IterableConstant(T value) {
        this.value = value;
    }

    public T value() {
        return value;
    }
}
