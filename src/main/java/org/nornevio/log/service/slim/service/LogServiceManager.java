/*
 * Declares the log service's single operation: a POST that adds one log record. Its @ServiceOp
 * names no path.
 */
package org.nornevio.log.service.slim.service;

import org.nornevio.core.service.RequestMethod;
import org.nornevio.core.service.annotation.ServiceOp;
import org.nornevio.log.service.slim.core.LogService;

/**
 * The log service's API.
 */
@LogService
public interface LogServiceManager {

    @ServiceOp(method = RequestMethod.POST)
    void addLogRecord(LogMeta logMeta);
}
