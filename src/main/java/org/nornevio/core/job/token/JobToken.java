/*
 * Describes one job run: its id, the class to run and its parameters by name.
 */
package org.nornevio.core.job.token;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Names a job to run: its id, its class and its parameters by name.
 */
public class JobToken {

    private String guid;

    private String jobClassName;

    /**
     * Starts as an empty map rather than null; every value must be Serializable.
     */
    private Map<String, Serializable> parameters = new HashMap<>();

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getJobClassName() {
        return jobClassName;
    }

    public void setJobClassName(String jobClassName) {
        this.jobClassName = jobClassName;
    }

    public Map<String, Serializable> getParameters() {
        return parameters;
    }

    /**
     * Replaces the whole map, and passing null makes getParameters return null.
     */
    public void setParameters(Map<String, Serializable> parameters) {
        this.parameters = parameters;
    }
}
