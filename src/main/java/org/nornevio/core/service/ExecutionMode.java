package org.nornevio.core.service;

import org.nornevio.core.constant.Constant;

/**
 * How a service runs its operations; JOB for a job execution service.
 */
public enum ExecutionMode implements Constant {
    /**
     * The only mode; ServiceMeta holds null until a mode is set.
     */
    JOB
}
