package org.nornevio.slim.base.injection;

/**
 * Binds a service API to a proxy that calls the service.
 */
public interface SlimBindApi {

    <T> void bindServiceApi(Class<T> apiClass);
}
