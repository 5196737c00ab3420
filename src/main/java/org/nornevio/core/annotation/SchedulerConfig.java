package org.nornevio.core.annotation;

import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Type annotation provide a default configuration of Scheduler tasks
 */
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface SchedulerConfig {
   

}
