/*
 * Boots a service inside this process and serves it on the given port. It finds the service
 * annotation on the concrete subclass, assembles the Guice modules, builds the injector, then
 * generates and registers the service's operation metadata and starts the web container. The
 * ClassPathAnalyser created in start supplies the module lookups and, once handed to the metadata
 * generator, the type scan as well. The steps run in a fixed order: configuration is filled before
 * metadata is generated, and metadata is registered before the container starts.
 */
package org.nornevio.service;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.Module;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.nornevio.configuration.guice.ConfigServiceModule;
import org.nornevio.core.ClassPathAnalyser;
import org.nornevio.core.TypeScanner;
import org.nornevio.core.deployment.ServiceConfiguration;
import org.nornevio.core.service.annotation.Service;
import org.nornevio.core.service.meta.ServiceMeta;
import org.nornevio.logging.guice.DefaultLoggerModule;
import org.nornevio.marshaller.guice.MarshallerModule;
import org.nornevio.service.generator.ServiceMetaGenerator;
import org.nornevio.service.job.JobExecService;
import org.nornevio.slim.base.api.ServiceMetaManager;
import org.nornevio.web.common.server.WebAppContainer;
import org.nornevio.web.jetty.JettyWebServiceModule;
import org.nornevio.web.jetty.server.JettyContainer;

/**
 * The start of a service: a subclass carries the service's own annotation. It builds the injector
 * from the framework's modules, the service's {@code @ImplModule} modules and the
 * {@code @SlimModule} modules of the services it calls, registers the service's operations and
 * serves them on 127.0.0.1.
 */
public abstract class ServiceInitializer {

    /**
     * Returns the injector so the caller can reach the running service's bindings. A failure in
     * module construction, injector creation or container start propagates to the caller.
     */
    public Injector start(int port) throws Exception {
        Class<? extends Annotation> serviceAnnotation = serviceAnnotation();
        String serviceName = serviceAnnotation.getSimpleName();
        ClassPathAnalyser classPathAnalyser = new ClassPathAnalyser();
        // The framework's own modules come first; the steps below only append to this list.
        List<Module> modules = new ArrayList<>(List.of(new ConfigServiceModule(), new MarshallerModule(),
                new DefaultLoggerModule(), new JettyWebServiceModule(), new JettyContainer.WebModule()));
        // The lookup yields null when no implementation module is registered for this annotation,
        // and addModules treats that as nothing to add.
        addModules(modules, classPathAnalyser.getImplModuleAnnotatedTypeMap().get(serviceAnnotation.getCanonicalName()));
        for (Map.Entry<String, Set<Class<? extends Module>>> slimModules : classPathAnalyser.getSlimModuleAnnotatedTypeMap()
                .entrySet()) {
            // Skips the entry keyed by this service's own annotation, so only the client modules
            // of other services are added.
            if (!slimModules.getKey().equals(serviceAnnotation.getCanonicalName())) {
                addModules(modules, slimModules.getValue());
            }
        }
        Injector injector = Guice.createInjector(modules);

        ServiceConfiguration configuration = injector.getInstance(ServiceConfiguration.class);
        configuration.setServiceName(serviceName);
        configuration.setAnnotationClass(serviceAnnotation);
        String serviceUrl = "http://127.0.0.1:" + port + "/";
        ServiceMetaGenerator generator = injector.getInstance(ServiceMetaGenerator.class);
        // The generator scans the same packages: it reuses this scan instead of making its own.
        classPathAnalyser.setTypeScanner(new TypeScanner());
        generator.setClassPathAnalyser(classPathAnalyser);
        // A service with an explicit JobExecService binding gets job-execution metadata from
        // generateJesMeta; any other service gets plain service metadata.
        ServiceMeta serviceMeta = injector.getExistingBinding(Key.get(JobExecService.class)) == null
                ? generator.generateServiceMeta(serviceName, "/" + serviceName, serviceUrl, serviceAnnotation)
                : generator.generateJesMeta(serviceName, "/" + serviceName, serviceUrl, "", serviceAnnotation);
        // Registered before the container starts, so the operations are already known when it
        // begins serving.
        injector.getInstance(ServiceMetaManager.class).registerServiceMeta(serviceMeta);
        injector.getInstance(WebAppContainer.class).start(port);
        return injector;
    }

    private Class<? extends Annotation> serviceAnnotation() {
        for (Annotation annotation : getClass().getAnnotations()) {
            // Picks the first annotation on the subclass, inherited ones included, whose own type
            // carries @Service. Among several such annotations, the choice follows the order
            // getAnnotations returns.
            if (annotation.annotationType().isAnnotationPresent(Service.class)) {
                return annotation.annotationType();
            }
        }
        throw new IllegalStateException(getClass().getName() + " carries no service annotation");
    }

    private void addModules(List<Module> modules, Set<Class<? extends Module>> moduleClasses) throws Exception {
        if (moduleClasses != null) {
            for (Class<? extends Module> moduleClass : moduleClasses) {
                // Each module class needs an accessible no-argument constructor; otherwise
                // reflection throws and start fails.
                modules.add(moduleClass.getDeclaredConstructor().newInstance());
            }
        }
    }
}
