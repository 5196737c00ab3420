package org.nornevio.cache.event;

/**
 * The operation that receives an event, and the parameter the event is passed in.
 */
public class Subscriber {

    private String methodName;

    private String parameterName;

    private String parameterType;

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public String getParameterName() {
        return parameterName;
    }

    public void setParameterName(String parameterName) {
        this.parameterName = parameterName;
    }

    /**
     * parameterType has a setter but no getter, so nothing outside this class can read it back.
     */
    public void setParameterType(String parameterType) {
        this.parameterType = parameterType;
    }
}
