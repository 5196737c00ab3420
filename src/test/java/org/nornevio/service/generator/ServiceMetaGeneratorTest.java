package org.nornevio.service.generator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.google.inject.Guice;
import com.google.inject.Injector;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import nornevioextra.ExtraJob;

import org.junit.jupiter.api.Test;
import org.nornevio.cache.event.EventSubscriber;
import org.nornevio.cache.slim.ServiceBus;
import org.nornevio.core.job.JobMeta;
import org.nornevio.core.service.ExecutionMode;
import org.nornevio.core.service.RequestMethod;
import org.nornevio.core.service.meta.InterfaceMeta;
import org.nornevio.core.service.meta.ServiceMeta;
import org.nornevio.core.service.meta.ServiceOpMeta;
import org.nornevio.service.job.JobExecService;
import org.nornevio.service.store.JobMetaRegistry;
import org.nornevio.slim.base.api.ServiceMetaManager;
import org.nornevio.testservice.Shop;
import org.nornevio.testservice.ShopApi;
import org.nornevio.testservice.ShopJob;

/**
 * Builds metadata from the Shop-annotated classes in a plain injector, with no server started.
 */
public class ServiceMetaGeneratorTest {

    /**
     * Only recorded in metadata and compared as a string; no test here connects to it.
     */
    static final String URL = "http://127.0.0.1:9/";

    /**
     * JUnit makes a new instance for each test, so registries such as ServiceBus and
     * JobMetaRegistry start empty every time.
     */
    final Injector injector = Guice.createInjector();

    final ServiceMetaGenerator generator = injector.getInstance(ServiceMetaGenerator.class);

    /**
     * Returns the first operation with that name across all interfaces, and throws
     * NoSuchElementException if there is none.
     */
    static ServiceOpMeta operation(ServiceMeta meta, String name) {
        return meta.getInterfaces().stream().flatMap(i -> i.getOperations().stream())
                .filter(op -> op.getName().equals(name)).findFirst().get();
    }

    @Test
    void serviceMetaHoldsEachInterfaceOperationAndRegistersSubscribers() {
        // Besides returning the metadata, this registers the service's subscribers in the
        // injector's ServiceBus.
        ServiceMeta meta = generator.generateServiceMeta("Shop", "/Shop", URL, Shop.class);

        InterfaceMeta api = meta.getInterfaces().stream()
                .filter(i -> i.getQualifiedClassName().equals(ShopApi.class.getCanonicalName())).findFirst().get();
        assertEquals("ShopApi", api.getName());
        // ShopApiAsync and ShopEvents carry no @Shop, so they are not interfaces of the service.
        assertEquals(Set.of("ShopApi", "ShopStockApi"),
                meta.getInterfaces().stream().map(InterfaceMeta::getName).collect(Collectors.toSet()));
        ServiceOpMeta getOrder = operation(meta, "getOrder");
        assertEquals("orders/{id}", getOrder.getPath());
        assertEquals(RequestMethod.GET, getOrder.getMethod());
        // asyncFlag is true unless the annotation says async = false, as inspect does.
        assertEquals(true, getOrder.isAsyncFlag());
        assertEquals("org.nornevio.testservice.Order", getOrder.getResultTypeName());
        // Parameters keep their declaration order.
        assertEquals(List.of("id", "note"), getOrder.getParameters().values().stream().map(p -> p.getName())
                .collect(Collectors.toList()));
        assertEquals(List.of("java.lang.String", "java.lang.String"), getOrder.parameterTypes());
        assertEquals("Shop", getOrder.serviceName());
        assertEquals("place", operation(meta, "placeOrder").getFriendly());
        assertEquals(false, operation(meta, "inspect").isAsyncFlag());

        // The bus is empty before this test, so index 0 is ShopEvents' operation.
        EventSubscriber subscriber = injector.getInstance(ServiceBus.class).getSubscribers().get(0);
        assertEquals("Shop", subscriber.getServiceName());
        assertEquals(URL, subscriber.getServiceUrl());
        assertEquals("events/orderPlaced", subscriber.getSubscriber().getMethodName());
        assertEquals("order", subscriber.getSubscriber().getParameterName());
    }

    @Test
    void jesMetaStartsWithTheJobServiceAndRegistersJobs() {
        // The extra package is scanned as well, which is why ExtraJob gets registered.
        ServiceMeta meta = generator.generateJesMeta("Shop", "/Shop", URL, "nornevioextra", Shop.class);

        assertEquals(ExecutionMode.JOB, meta.getExecutionMode());
        // The job exec service's interface comes first.
        assertEquals(JobExecService.class.getCanonicalName(), meta.getInterfaces().get(0).getQualifiedClassName());
        assertEquals("jes/execJob", operation(meta, "executeJob").getPath());
        JobMeta job = injector.getInstance(JobMetaRegistry.class).getJobMeta(ShopJob.class.getCanonicalName());
        assertEquals("fast", job.getAffinity());
        assertEquals(URL + "Shop/jes/execJob", job.getJobExecServiceAddress());
        assertNotNull(injector.getInstance(JobMetaRegistry.class).getJobMeta(ExtraJob.class.getCanonicalName()));
    }

    @Test
    void registryFindsOperationsAndRoutes() {
        ServiceMetaManager manager = injector.getInstance(ServiceMetaManager.class);
        manager.registerServiceMeta(generator.generateServiceMeta("Shop", "/Shop", URL, Shop.class));

        ServiceOpMeta getOrder = manager.getOpMeta("Shop", "orders/42");
        assertEquals("getOrder", getOrder.getName());
        assertEquals("placeOrder", manager.getOpMeta("Shop", "place").getName());
        assertEquals("greet", manager.getOpMeta("Shop", "greet").getName());
        // An extra segment does not match a template, and an empty path matches nothing.
        assertNull(manager.getOpMeta("Shop", "orders/42/items"));
        assertNull(manager.getOpMeta("Shop", ""));
        assertNull(manager.getOpMeta("Nowhere", "greet"));
        // The lookup also works without a service name, and by operation id, returning the same
        // instance.
        assertSame(getOrder, manager.getOpMeta("orders/7"));
        assertSame(getOrder, manager.getOpMeta(getOrder.getId()));
        assertEquals(URL, manager.getServiceRoute("Shop").getServiceUrl());
        assertNull(manager.getServiceRoute("Nowhere"));

        // A path template declared first does not shadow a literal path.
        ServiceMeta menu = new ServiceMeta("Menu");
        menu.addInterface(new InterfaceMeta());
        // The template is added before the literal path on purpose.
        for (String path : new String[] { "recipes/{name}", "recipes/all" }) {
            ServiceOpMeta operation = new ServiceOpMeta();
            operation.setPath(path);
            menu.getInterfaces().get(0).addOperation(operation);
        }
        manager.registerServiceMeta(menu);
        assertEquals("recipes/all", manager.getOpMeta("Menu", "recipes/all").getPath());
        assertEquals("recipes/{name}", manager.getOpMeta("Menu", "recipes/soup").getPath());
    }
}
