package org.nornevio.core.service.meta;

/**
 * An operation that stands for another one, named by its id.
 */
public class MappedOpMeta extends ServiceOpMeta {

    /**
     * Boxed, so null stands for no target operation.
     */
    private Long mappedTo;

    public Long getMappedTo() {
        return mappedTo;
    }
}
