/*
 * Runs one service operation by name: it resolves the operation metadata, follows any mapping
 * chain to the real operation, builds Java arguments, and calls the matching method on an instance
 * from the Guice injector. Arguments come from post data keyed by parameter order. Without post
 * data they come from path segments, then named request parameters, then request parameters by
 * position, with non-string values converted through JSON. The operation is pushed onto the
 * CallStack before the call and popped in a finally block. The arguments and current service name
 * are recorded in their stores. An async implementation, when found and injectable, is preferred
 * and its future is waited on.
 */
package org.nornevio.service.invocation;

import com.google.inject.ConfigurationException;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Provider;
import com.google.inject.servlet.RequestParameters;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.apache.commons.lang.ClassUtils;
import org.nornevio.configuration.store.CurrentRunningServiceContext;
import org.nornevio.core.service.OpParameterMap;
import org.nornevio.core.service.Parameter;
import org.nornevio.core.service.meta.MappedOpMeta;
import org.nornevio.core.service.meta.ServiceOpMeta;
import org.nornevio.logging.meta.Level;
import org.nornevio.logging.impl.LogManager;
import org.nornevio.logging.logger.Logger;
import org.nornevio.marshaller.DescriptorType;
import org.nornevio.marshaller.Marshaller;
import org.nornevio.service.exception.InvocationException;
import org.nornevio.service.lifecycle.CallStack;
import org.nornevio.service.store.RequestParameterStore;
import org.nornevio.slim.base.api.ServiceMetaManager;
import org.nornevio.slim.base.invocation.UrlEncodeUtil;

public class OperationInvoker {

    /**
     * Providers are resolved on each use, so every call gets the instance for the current scope
     * rather than one fixed at construction.
     */
    private Provider<CallStack> callStackProvider;

    private Provider<MethodLocator> methodLocator;

    private Provider<ServiceMetaManager> serviceMetaManager;

    private Marshaller marshaller;

    /**
     * Receives the converted argument list in invoke before the target method is located and run.
     */
    private Provider<RequestParameterStore> paramStoreProvider;

    private static final String LOG_SERVICE_NAME = "LogService";

    private Logger rootLogger;

    private CurrentRunningServiceContext currentRunningServiceContext;

    /**
     * Field-injected; supplies both the API instances and the async implementation instances.
     */
    @Inject
    private Injector injector;

    /**
     * Guice servlet binding for the current HTTP request's parameters, each name mapped to all its
     * values.
     */
    @Inject
    @RequestParameters
    private Provider<Map<String, String[]>> requestParametersProvider;

    @Inject
    public OperationInvoker(Provider<ServiceMetaManager> serviceMetaManager, LogManager logManager) {
        this.serviceMetaManager = serviceMetaManager;
        rootLogger = logManager.getRootLogger();
    }

    /**
     * Passes no post data, so arguments come from the path and request parameters.
     */
    public Object invoke(String service, String opPathOrSignature) {

        return invoke(service, opPathOrSignature, null);
    }

    public Object invoke(String serviceName, String opPathOrSignature, OpParameterMap postData) {

        /* Get the operation metadata from the registry . */
        ServiceOpMeta opMeta = getServiceStore().getOpMeta(serviceName, opPathOrSignature);

        // A mapped operation is replaced by the end of its mapping chain, and the API class and
        // method are taken from that final operation.
        ServiceOpMeta finalOperation = getMappedOperation(opMeta);

        printOpLog(Level.INFO, serviceName, finalOperation.getName(), "Starting operation execution.");

        // The operation's parent is its InterfaceMeta copy, so this is the interface name recorded
        // by the generator.
        String apiQualifiedName = finalOperation.getParent().getQualifiedClassName();

        /* Extract the parameter list . */
        List<Object> params = getParameters(postData, opPathOrSignature, finalOperation);

        paramStoreProvider.get().setParameters(params);

        Class<?> apiClass;

        try {

            // Failures up to the method lookup, such as an unknown type or enum name, leave this
            // operation off the call stack, since it is only pushed once the method is found.
            apiClass = Class.forName(apiQualifiedName);

        } catch (ClassNotFoundException e) {
            printOpLog(Level.ERROR, serviceName, finalOperation.getName(), "Api/Operation  not found!!!");
            throw new InvocationException("Api  not found, name ->" + apiQualifiedName);
        }

        /* Locate the target java method . */
        Method method = getMethodLocator().findMethod(apiClass, finalOperation);

        // Each push here is matched by callFinished in the finally block below.
        callStackProvider.get().addOperation(finalOperation);

        currentRunningServiceContext.setCurrentRunningService(serviceName);

        FindAyncImplementation findAyncImplementation = new FindAyncImplementation();

        // A null result means no async implementation was found, so the API type itself is
        // resolved through the injector.
        Class<?> asyncImplClass = findAyncImplementation.getAsyncImplementation(apiClass);

        Object result = null;
        /* Raw parameters . */
        Object[] paramRaw = params.toArray();

        try {

            if (asyncImplClass != null) {

                try {

                    // If the injector cannot provide the async class, the ConfigurationException
                    // sends the call down the synchronous path instead.
                    Object service = injector.getInstance(asyncImplClass);

                    result = invokeAsyncImplementation(asyncImplClass, method, paramRaw, service);
                } catch (ConfigurationException e) {

                    rootLogger.withMessage("Implementation not found for " + asyncImplClass);

                    result = invokeSyncImplementation(apiClass, method, paramRaw);
                }

            } else {

                result = invokeSyncImplementation(apiClass, method, paramRaw);
            }

        } catch (Exception e) {

            // Only the cause of the caught exception is kept in the new InvocationException.
            throw new InvocationException(e.getCause());

        } finally {
            callStackProvider.get().callFinished();
        }

        printOpLog(Level.INFO, serviceName, finalOperation.getName(), "Completed operation execution.");

        /* Return the result . */
        return result;
    }

    /**
     * Gets the API type from the injector and calls the located method. For a varargs method with
     * parameters, the whole argument array is passed as its single argument, e.g. arguments "a"
     * and "b" reach the method as one array of two elements. Any failure, including an exception
     * thrown by the method itself, is rethrown with only its cause kept.
     */
    private Object invokeSyncImplementation(Class<?> apiClass, Method method, Object[] paramRaw) {

        Object service = null;
        try {

            service = injector.getInstance(apiClass);

            if (method.getParameterTypes().length > 0 && method.isVarArgs()) {

                Object argumentArray = new Object[] { paramRaw };

                return method.invoke(service, argumentArray);
            } else {
                return method.invoke(service, paramRaw);
            }

        } catch (Exception e) {
            throw new InvocationException(e.getCause());

        }
    }

    /**
     * Looks up a public method with the same name and parameter types on the async class and casts
     * its result to CompletableFuture. get() blocks until the future completes, so the caller
     * still receives a plain result. A failed future surfaces as an ExecutionException, whose
     * cause is rethrown wrapped.
     */
    private Object invokeAsyncImplementation(Class<?> asyncImplClass, Method method, Object[] paramRaw, Object service) {

        try {

            Method asyncMethod = asyncImplClass.getMethod(method.getName(), method.getParameterTypes());

            /* Handling of varArgs. */
            if (asyncMethod.getParameterTypes().length > 0 && asyncMethod.isVarArgs()) {

                Object argumentArray = new Object[] { paramRaw };

                CompletableFuture<?> completableFuture = (CompletableFuture<?>) asyncMethod.invoke(service, argumentArray);

                return completableFuture.get();
            } else {

                /* Invoke the method on the actual service object . */
                CompletableFuture<?> completableFuture = (CompletableFuture<?>) asyncMethod.invoke(service, paramRaw);

                return completableFuture.get();
            }

        } catch (Exception e) {
            throw new InvocationException(e.getCause());
        }
    }

    private void printOpLog(Level level, String service, String opName, String logMessage) {

        // Operations of the service named LogService are never logged, in any letter case, e.g.
        // "logservice".
        if (LOG_SERVICE_NAME.toLowerCase().equals(service.toLowerCase())) {

            return;
        }

        String finalMessage = "Service operation log :  Service_Name -> " + service + ", Operation_Name -> " + opName;

        if (logMessage != null && !logMessage.isEmpty()) {

            finalMessage += ", Detailed message :- " + logMessage;
        }

        rootLogger.withLevel(level).withMessage(finalMessage);
    }

    /**
     * An empty post data map counts as absent, so the request parameters are used instead.
     */
    private List<Object> getParameters(OpParameterMap postData, String opPathOrSignature, ServiceOpMeta finalOperation) {

        List<Object> params;

        if (postData != null && !postData.isEmpty()) {

            params = fromPostData(postData, finalOperation);
        } else {

            params = fromRequestOrPathParameters(opPathOrSignature, finalOperation, getRequestParameters());

        }

        return params;
    }

    /**
     * Each post data key is a parameter order used to look up the declared type in the operation
     * metadata. The result list follows the key iteration order of postData.
     */
    private List<Object> fromPostData(OpParameterMap postData, ServiceOpMeta finalOperation) {

        List<Object> paramsToReturn = new ArrayList<>();

        for (Integer order : postData.keySet()) {

            Parameter parameter = postData.get(order);
            Object value = parameter.getValue();
            // From here parameter is the declared one, while value still holds the posted value.
            parameter = finalOperation.getParameters().get(order);

            Class<?> typeClazz;
            try {
                // The canonical array name is rewritten to the binary name for Byte[]; ClassUtils
                // also loads primitive names such as int.
                if (parameter.getTypeName().equals("java.lang.Byte[]")) {
                    parameter.setTypeName("[Ljava.lang.Byte;");
                }
                typeClazz = ClassUtils.getClass(OperationInvoker.class.getClassLoader(), parameter.getTypeName());
            } catch (Exception e) {
                throw new InvocationException("Cannot find type for parameter -> " + parameter.getName()
                        + " type-name -> " + parameter.getTypeName());
            }

            // Values of the wrong type are converted: strings to enum constants by name, other
            // strings by JSON unmarshalling, and non-strings by marshalling to JSON and back. A
            // null value is passed on as it is.
            if (value != null && !(typeClazz.isAssignableFrom(value.getClass()))) {

                String stringVal = null;

                if (value instanceof String) {

                    stringVal = (String) value;

                    if (typeClazz.isEnum()) {
                        // An unknown constant name makes Enum.valueOf throw
                        // IllegalArgumentException, which is not caught here and leaves invoke
                        // before the call stack is touched.
                        value = Enum.valueOf((Class<? extends Enum>) typeClazz, stringVal);
                        stringVal = null;
                    }
                } else {

                    // E.g. an Integer 5 posted for a Long parameter is marshalled to JSON and then
                    // unmarshalled as a Long.
                    stringVal = getMarshaller().marshall(value, DescriptorType.JSON);
                }
                if (stringVal != null) {

                    value = getMarshaller().unmarshall(stringVal, typeClazz, DescriptorType.JSON);
                }
            }

            paramsToReturn.add(value);
        }

        return paramsToReturn;
    }

    /**
     * Resolves each declared parameter in the iteration order of the operation's parameters. A
     * path placeholder of the same name wins, then a request parameter of that name, then the
     * request parameter at the parameter's order position.
     */
    private List<Object> fromRequestOrPathParameters(String path, ServiceOpMeta finalOperation,
            Map<String, String[]> requestParameters) {

        // Copies the values in the map's iteration order; the copy is used only for the positional
        // fallback.
        List<String[]> requestParamList = new LinkedList<String[]>(requestParameters.values());

        Map<String, String> pathParams = extractPathParameters(path, finalOperation.getPath());

        List<Object> paramList = new ArrayList<>();

        for (Parameter parameter : finalOperation.getParameters().values()) {

            String parameterName = parameter.getName();

            String strVal = null;

            if (pathParams.containsKey(parameterName)) {

                strVal = pathParams.get(parameterName);

            } else {

                String[] valArr = null;

                if (requestParameters.containsKey(parameterName)) {

                    valArr = requestParameters.get(parameterName);
                } else {

                    int order = parameter.getOrder();

                    // Positional fallback depends on the iteration order of the request parameter
                    // map's values; a position past the last request parameter gives no value.
                    valArr = order < requestParamList.size() ? requestParamList.get(order) : null;
                }

                if (valArr != null) {

                    // Only the first value of a repeated request parameter is used, and an empty
                    // array gives no value.
                    if (valArr.length > 0) {
                        strVal = valArr[0];
                    }
                }
            }

            Class<?> typeClazz;
            try {
                // ClassUtils also loads primitive and canonical array names, such as int and
                // java.lang.Byte[].
                typeClazz = ClassUtils.getClass(OperationInvoker.class.getClassLoader(), parameter.getTypeName());
            } catch (Exception e) {
                throw new InvocationException("Cannot find type for parameter -> " + parameter.getName()
                        + " type-name -> " + parameter.getTypeName());
            }

            // A missing value and the literal text null both give a null argument.
            if (strVal == null || strVal.equals("null")) {

                paramList.add(null);

            } else {

                // String-typed parameters take the text as it is, while any other type is
                // unmarshalled from it as JSON: e.g. abc for a String is passed unchanged, and 42
                // for an int is read as the number 42.
                if (String.class.isAssignableFrom(typeClazz)) {

                    paramList.add(strVal);
                } else {

                    Object value = getMarshaller().unmarshall(strVal, typeClazz, DescriptorType.JSON);
                    paramList.add(value);
                }
            }
        }

        return paramList;
    }

    /**
     * Splits the operation's path pattern and the request path on "/" and matches them segment by
     * segment. A pattern segment such as "{ id }" yields the trimmed name id, paired with the
     * request segment at the same index after UrlEncodeUtil decoding. E.g. pattern orders/{id}
     * with path orders/42 gives id with value 42. If either path lacks a "/", the map stays empty.
     */
    private Map<String, String> extractPathParameters(String path, String metaPath) {

        UrlEncodeUtil decoder = new UrlEncodeUtil();

        Map<String, String> pathParams = new HashMap<>();
        if ((metaPath != null && metaPath.contains("/")) && path.contains("/")) {
            String[] metaElements = metaPath.split("/");
            String[] pathElements = path.split("/");

            for (int i = 0; i < metaElements.length; i++) {

                String metaElement = metaElements[i];

                if (metaElement.startsWith("{") && metaElement.endsWith("}")) {
                    String parameterName = metaElement.substring(metaElement.indexOf("{") + 1, metaElement.indexOf("}"))
                            .trim();
                    String value = pathElements[i];
                    pathParams.put(parameterName, decoder.decodePathParam(value));
                }
            }
        }

        return pathParams;
    }

    /**
     * Follows a chain of MappedOpMeta entries by the numeric id each maps to, until an operation
     * that is not mapped is reached. Each dynamic destination on the way is pushed onto the call
     * stack. An operation that is not mapped is returned unchanged.
     */
    private ServiceOpMeta getMappedOperation(ServiceOpMeta op) {

        if (op instanceof MappedOpMeta) {

            ServiceOpMeta mappedDestination = getServiceStore()
                    .getOpMeta(Long.valueOf(((MappedOpMeta) op).getMappedTo()));

            if (mappedDestination.isDynamic()) {

                getCallStack().addOperation(mappedDestination);

            }

            if (mappedDestination instanceof MappedOpMeta) {

                return getMappedOperation(mappedDestination);
            } else {

                return mappedDestination;
            }

        } else {
            return op;

        }

    }

    public CallStack getCallStack() {

        return callStackProvider.get();
    }

    @Inject
    public void setCallStackProvider(Provider<CallStack> callStackProvider) {
        this.callStackProvider = callStackProvider;
    }

    private Map<String, String[]> getRequestParameters() {
        return requestParametersProvider.get();
    }

    public MethodLocator getMethodLocator() {
        return methodLocator.get();
    }

    @Inject
    public void setMethodLocator(Provider<MethodLocator> methodLocator) {
        this.methodLocator = methodLocator;
    }

    /**
     * Not annotated for injection, since the field itself is injected; this setter replaces the
     * provider by hand.
     */
    public void setRequestParametersProvider(Provider<Map<String, String[]>> requestParametersProvider) {
        this.requestParametersProvider = requestParametersProvider;
    }

    public ServiceMetaManager getServiceStore() {

        return serviceMetaManager.get();
    }

    public Marshaller getMarshaller() {
        return marshaller;
    }

    @Inject
    public void setMarshaller(Marshaller marshaller) {
        this.marshaller = marshaller;
    }

    public Provider<RequestParameterStore> getParamStoreProvider() {
        return paramStoreProvider;
    }

    @Inject
    public void setParamStoreProvider(Provider<RequestParameterStore> paramStoreProvider) {
        this.paramStoreProvider = paramStoreProvider;
    }

    /**
     * Replaces the field-injected injector by hand.
     */
    public void setInjector(Injector injector) {
        this.injector = injector;
    }

    public Provider<ServiceMetaManager> getServiceMetaManager() {
        return serviceMetaManager;
    }

    public void setServiceMetaManager(Provider<ServiceMetaManager> serviceMetaManager) {
        this.serviceMetaManager = serviceMetaManager;
    }

    public CurrentRunningServiceContext getCurrentRunningServiceContext() {
        return currentRunningServiceContext;
    }

    @Inject
    public void setCurrentRunningServiceContext(CurrentRunningServiceContext currentRunningServiceContext) {
        this.currentRunningServiceContext = currentRunningServiceContext;
    }
}
