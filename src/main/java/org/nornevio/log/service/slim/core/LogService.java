package org.nornevio.log.service.slim.core;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.nornevio.core.service.annotation.Service;

/**
 * The log service, which keeps the records that services send it.
 */
@Service
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface LogService {
}
