package org.nornevio.service.store;

import java.util.List;

/**
 * The converted parameters of the operation that the current request runs.
 */
public class RequestParameterStore {

    /**
     * Null until setParameters is called.
     */
    private List<Object> parameters;

    public List<Object> getParameters() {
        return parameters;
    }

    public void setParameters(List<Object> parameters) {
        this.parameters = parameters;
    }
}
