/*
 * Runtime-retained service marker that tags the Shop interfaces, initializer and settings, and
 * that the modules name as their service.
 */
package org.nornevio.testservice;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.nornevio.core.service.annotation.Service;

@Service
@Retention(RetentionPolicy.RUNTIME)
public @interface Shop {
}
