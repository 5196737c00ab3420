package org.nornevio.core.service.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.nornevio.core.service.RequestMethod;

/**
 * Service Operation objects represent the service applications services and represent the actual abstract code units
 * that can be executed on the server side for any purpose instance, The ServiceOp class can be used to model - Save,
 * Update, Delete, Data Retrievals etc.
 * <br><br>
 * 
 * For a service operation that is to be exposed a ServiceOp instance has to be created. The ServiceOp has the following
 * optional properties: friendly, path, method and async.
 */
@Inherited
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ServiceOp {
    
    /**
     * An empty friendly or path means the attribute was not set on the method.
     */
    public String friendly() default "";
    
    public String path() default "";
    
    /**
     * When no method is given, the operation is called with GET.
     */
    public RequestMethod method() default RequestMethod.GET;

    /**
     * Operations are asynchronous unless they explicitly opt out with async = false.
     */
    public boolean async() default true;
}
