/*
 * Registers the log service's slim module: the SlimModule annotation ties it to LogService, and
 * configureModule binds LogServiceManager as that service's API.
 */
package org.nornevio.log.service.slim.injection;

import org.nornevio.core.annotation.SlimModule;
import org.nornevio.log.service.slim.core.LogService;
import org.nornevio.log.service.slim.service.LogServiceManager;
import org.nornevio.slim.base.injection.ServiceSlimModule;

@SlimModule(serviceName = LogService.class)
public class LogServiceSlimModule extends ServiceSlimModule {

    @Override
    public void configureModule() {

	bindServiceApi(LogServiceManager.class);
    }
}
