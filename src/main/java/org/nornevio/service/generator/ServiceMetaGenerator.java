/*
 * Builds ServiceMeta descriptions of a service by scanning the class path for annotated types, and
 * registers job and subscriber details in the injected registry and bus along the way. Each
 * generate method sets the route first. It then adds one InterfaceMeta per annotated interface,
 * each with one ServiceOpMeta per ServiceOp method and its parameters. Finally it registers one
 * bus subscriber per ServiceOp method of each SubscriberListener interface. The JES variant also
 * adds the JobExecService interface and puts a JobMeta into the registry for each class found with
 * Job. All scanning goes through one lazily created ClassPathAnalyser, whose package is fixed by
 * whichever call creates it.
 */
package org.nornevio.service.generator;

import com.google.inject.Inject;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.util.Set;

import org.nornevio.cache.event.EventSubscriber;
import org.nornevio.cache.event.Subscriber;
import org.nornevio.cache.slim.ServiceBus;
import org.nornevio.core.ClassPathAnalyser;
import org.nornevio.core.TypeScanner;
import org.nornevio.core.annotation.Job;
import org.nornevio.core.annotation.SubscriberListener;
import org.nornevio.core.job.JobMeta;
import org.nornevio.core.service.ExecutionMode;
import org.nornevio.core.service.ServiceRoute;
import org.nornevio.core.service.annotation.ServiceOp;
import org.nornevio.core.service.meta.InterfaceMeta;
import org.nornevio.core.service.meta.ServiceMeta;
import org.nornevio.core.service.meta.ServiceOpMeta;
import org.nornevio.service.job.JobExecService;
import org.nornevio.service.store.JobMetaRegistry;

public class ServiceMetaGenerator {

    /**
     * Created on first use by getClassPathAnalyser unless set through the setter; once it is
     * non-null, later refPackage arguments are ignored.
     */
    private ClassPathAnalyser classPathAnalyser;

    private JobMetaRegistry jobMetaRegistry;

    private ServiceBus serviceBus;

    public ServiceMeta generateServiceMeta(String serviceName, String routeContext, String serviceUrl, Class<? extends Annotation> serviceAnnotation) {
        // An empty refPackage is passed, which only matters if no analyser exists yet.
        return generateServiceMeta(serviceName, routeContext, serviceUrl, serviceAnnotation, "");
    }

    public ServiceMeta generateServiceMeta(String serviceName, String routeContext, String serviceUrl, Class<? extends Annotation> serviceAnnotation, String refPackage) {

        ServiceMeta serviceMeta = new ServiceMeta(serviceName);
        // The route must be set before addSubscriberDetails, which reads the service URL from it.
        serviceMeta.setRoute(new ServiceRoute(routeContext, serviceUrl));

        addServiceDetails(serviceAnnotation, serviceMeta, refPackage);
        addSubscriberDetails(serviceMeta, refPackage);

        return serviceMeta;
    }

    /**
     * Describes a job execution service: the mode is JOB, JobExecService is added before the
     * annotated interfaces, and job classes are registered as a side effect.
     */
    public ServiceMeta generateJesMeta(String serviceName, String routeContext, String serviceUrl, String refPackage,
            Class<? extends Annotation> serviceAnnotation) {

        ServiceMeta serviceMeta = new ServiceMeta(serviceName);
        serviceMeta.setExecutionMode(ExecutionMode.JOB);
        serviceMeta.setRoute(new ServiceRoute(routeContext, serviceUrl));

        /* InterfaceMeta for the JES, through the analyser made for the given package. */
        getClassPathAnalyser(refPackage);
        // addInterfaceMeta scans with the no-argument getter, which would otherwise create the
        // analyser for an empty package.
        addInterfaceMeta(JobExecService.class, serviceMeta);

        /* Job specific annotations . */
        addJobDetails(serviceName, refPackage, serviceUrl);

        /* Add from service with which this JES was generated. */
        addServiceDetails(serviceAnnotation, serviceMeta, refPackage);

        addSubscriberDetails(serviceMeta, refPackage);

        return serviceMeta;
    }

    /**
     * Registers one JobMeta per Job class under its canonical name; nothing is added to the
     * ServiceMeta. The address is plain concatenation with no separator added, e.g. serviceUrl
     * "svc/" and serviceName "orders" give "svc/orders/jes/execJob".
     */
    private void addJobDetails(String serviceName, String refPackage, String serviceUrl) {

        // A null package is treated as empty; each scanning method repeats this step.
        refPackage = refPackage == null ? "" : refPackage;
        Set<Class<?>> jobClasses = getClassPathAnalyser(refPackage).getAnnotatedTypes(Job.class);

        for (Class<?> jobClass : jobClasses) {

            Job annotatedJob = jobClass.getAnnotation(Job.class);
            // Types for which getAnnotation returns null for Job are skipped.
            if (annotatedJob != null) {
                JobMeta jobMeta = new JobMeta();

                jobMeta.setAffinity(annotatedJob.affinity());
                jobMeta.setQualifiedName(jobClass.getCanonicalName());
                jobMeta.setJobExecServiceAddress(serviceUrl + serviceName + "/jes/execJob");
                getJobMetaRegistry().registerJobMeta(jobClass.getCanonicalName(), jobMeta);
            }
        }
    }

    private void addServiceDetails(Class<? extends Annotation> serviceAnnotation, ServiceMeta serviceMeta, String refPackage) {

        refPackage = refPackage == null ? "" : refPackage;
        Set<Class<?>> serviceInterfaces = getClassPathAnalyser(refPackage).getAnnotatedTypes(serviceAnnotation);

        for (Class<?> serviceInterface : serviceInterfaces) {

            // Annotated classes and annotation types are skipped; only interfaces contribute operations.
            if (serviceInterface.isInterface() && !serviceInterface.isAnnotation()) {
                // process Interface
                addInterfaceMeta(serviceInterface, serviceMeta);
            }
        }
    }

    /**
     * Subscribers go to the service bus, not into serviceMeta; only its route and name are read
     * here.
     */
    private void addSubscriberDetails(ServiceMeta serviceMeta, String refPackage) {

        refPackage = refPackage == null ? "" : refPackage;
        Set<Class<?>> subscriberInterfaces = getClassPathAnalyser(refPackage).getAnnotatedTypes(SubscriberListener.class);

        for (Class<?> subscriberInterface : subscriberInterfaces) {

            if (subscriberInterface.isInterface()) {
                registerSubscriberMeta(subscriberInterface, serviceMeta);
            }
        }

    }

    private void registerSubscriberMeta(Class<?> clazz, ServiceMeta serviceMeta) {

        for (Method method : getClassPathAnalyser().getAnnotatedMethods(clazz, ServiceOp.class)) {
            registerSubscriber(method, serviceMeta);
        }
    }

    /**
     * Builds one bus subscriber for a ServiceOp method. Only the first parameter's name and type
     * are recorded, and both stay unset for a method without parameters. The method name sent is
     * the annotation path rather than the Java name. Names come from reflection, so they are
     * compiled names such as arg0 unless the class keeps parameter names.
     */
    private void registerSubscriber(Method method, ServiceMeta serviceMeta) {

        ServiceOp annotation = method.getAnnotation(ServiceOp.class);

        EventSubscriber baseSubscriber = new EventSubscriber();
        baseSubscriber.setServiceUrl(serviceMeta.getRoute().getServiceUrl());
        baseSubscriber.setServiceName(serviceMeta.getName());
        Subscriber subscriber = new Subscriber();

        Parameter parameter = null;
        if (method.getParameterCount() != 0) {

            parameter = method.getParameters()[0];

            subscriber.setParameterName(parameter.getName());
            subscriber.setParameterType(parameter.getType().getCanonicalName());
        }

        subscriber.setMethodName(annotation.path());
        baseSubscriber.setSubscriber(subscriber);
        getServiceBus().register(baseSubscriber);
    }

    /**
     * Adds the interface to serviceMeta, then one operation per ServiceOp method; the parent copy
     * is taken before this interface is added.
     */
    private void addInterfaceMeta(Class<?> clazz,
            ServiceMeta serviceMeta) {

        InterfaceMeta interfaceMeta = new InterfaceMeta();
        interfaceMeta.setName(clazz.getSimpleName());
        interfaceMeta.setQualifiedClassName(clazz.getCanonicalName());
        interfaceMeta.setParent(serviceMeta.lightweightCopy());
        serviceMeta.addInterface(interfaceMeta);

        for (Method method : getClassPathAnalyser().getAnnotatedMethods(clazz, ServiceOp.class)) {

            addOperation(method, interfaceMeta);
        }

    }

    /**
     * The operation name is the Java method name, while path, method, friendly and async flags
     * come from the annotation.
     */
    private void addOperation(Method method, InterfaceMeta interfaceMeta) {

        ServiceOp annotation = method.getAnnotation(ServiceOp.class);

        ServiceOpMeta serviceOpMeta = new ServiceOpMeta();
        serviceOpMeta.setFriendly(annotation.friendly());
        serviceOpMeta.setMethod(annotation.method());
        serviceOpMeta.setPath(annotation.path());
        serviceOpMeta.setName(method.getName());
        serviceOpMeta.setAsyncFlag(annotation.async());

        // Types are recorded by canonical name, so arrays appear as, e.g., java.lang.Byte[];
        // OperationInvoker loads classes back from these names.
        serviceOpMeta.setResultTypeName(method.getReturnType().getCanonicalName());
        serviceOpMeta.setParent(interfaceMeta.lightweightCopy());

        addParameters(method.getParameters(), serviceOpMeta);
        interfaceMeta.addOperation(serviceOpMeta);

    }

    /**
     * Each parameter gets its zero-based position as its order; OperationInvoker uses that order
     * as the post data key and as the index for positional request values.
     */
    private void addParameters(Parameter[] parameters, ServiceOpMeta serviceOpMeta) {

        for (int i = 0; i < parameters.length; i++) {

            Parameter parameter = parameters[i];

            org.nornevio.core.service.Parameter param = new org.nornevio.core.service.Parameter(i, parameter.getName());

            param.setTypeName(parameter.getType().getCanonicalName());
            serviceOpMeta.addParameter(param);
        }
    }

    public ClassPathAnalyser getClassPathAnalyser() {
        return getClassPathAnalyser("");
    }

    /**
     * The refPackage is only used when the analyser is first built; e.g. after a call with "a.b",
     * a later call with "c" still returns the analyser made for "a.b".
     */
    public ClassPathAnalyser getClassPathAnalyser(String refPackage) {

        if (classPathAnalyser == null) {
            classPathAnalyser = new ClassPathAnalyser(refPackage);
            classPathAnalyser.setTypeScanner(new TypeScanner());
        }

        return classPathAnalyser;
    }

    /**
     * Setting an analyser here bypasses the lazy creation and its package argument.
     */
    public void setClassPathAnalyser(ClassPathAnalyser classPathAnalyser) {
        this.classPathAnalyser = classPathAnalyser;
    }

    public JobMetaRegistry getJobMetaRegistry() {
        return jobMetaRegistry;
    }

    /**
     * The registry and the bus are only supplied through these injected setters; they stay null if
     * the object is built by hand without them.
     */
    @Inject
    public void setJobMetaRegistry(JobMetaRegistry jobMetaRegistry) {
        this.jobMetaRegistry = jobMetaRegistry;
    }

    public ServiceBus getServiceBus() {
        return serviceBus;
    }

    @Inject
    public void setServiceBus(ServiceBus serviceBus) {
        this.serviceBus = serviceBus;
    }

}
