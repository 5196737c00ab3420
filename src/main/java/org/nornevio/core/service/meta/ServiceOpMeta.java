package org.nornevio.core.service.meta;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.nornevio.core.service.OpParameterMap;
import org.nornevio.core.service.Parameter;
import org.nornevio.core.service.RequestMethod;

/**
 * ServiceOpMeta is a wrapper around all the metadata info about a certain appops api
 * */
public class ServiceOpMeta {

    /** The id. */
    private Long id;

    /** The service op name. */
    private String name;

    /** The service op friendly name. */
    private String friendly;

    /** The path. */
    private String path;

    /** The service op execution parameters. */
    private OpParameterMap parameters = new OpParameterMap();
    
    /** The operation Parameters **/
    private Set<Parameter> parameter = new HashSet<Parameter>();

    /** The is dynamic. */
    private boolean isDynamic;

    /** The service op request methods */
    private RequestMethod method;

    /** The interface meta. */
    private InterfaceMeta parent;

    /** The serviceOp result type name. */
    private String resultTypeName;

    /** Flag for async service operation. */
    private Boolean asyncFlag;

    /**
     * Adds a {@link Parameter} meta information to Service op
     * 
     * @param parameter
     *            the parameter meta to add
     */
    public void addParameter(Parameter parameter) {

	// Parameters are keyed by their order, so adding a second parameter with the same order
	// replaces the first.
	parameters.put(parameter.getOrder(), parameter);
    }

    /**
     * Returns a {@link List} of parameter values
     * 
     * @return {@link List} of {@link Object} parameters
     */
    public List<Object> strippedParameters() {

	// Values come out in the iteration order of the parameter map, which is what a caller relies
	// on to line them up with the method signature.
	List<Object> params = new ArrayList<>();
	for (Parameter parameter : parameters.values()) {

	    params.add(parameter.getValue());
	}

	return params;
    }

    /**
     * Returns the {@link Parameter} meta object for the name passed
     * 
     * @param name
     *            the parameter name
     * @return {@link Parameter}
     */
    public Parameter getParameter(String name) {

	// Linear scan by name; the first match wins, and null is returned when no parameter has that
	// name.
	for (Parameter param : getParameters().values()) {

	    // A parameter with a null name here throws a NullPointerException instead of being
	    // skipped.
	    if (param.getName().equals(name)) {

		return param;
	    }
	}
	return null;
    }

    /**
     * Returns the name of the ServiceOp
     * 
     * @return the name
     */
    public String getName() {

	return name;
    }

    /** Sets the ServiceOp name. */
    public void setName(String name) {

	this.name = name;
    }

    /**
     * Returns the friendly name of the ServiceOp
     * 
     * @return the friendly name
     */
    public String getFriendly() {

	return friendly;
    }

    /**
     * Sets the ServiceOp friendly name
     * 
     * @param friendly
     *            the friendly to set
     */
    public void setFriendly(String friendly) {

	this.friendly = friendly;
    }

    /**
     * Returns the id
     * 
     * @return the id
     */
    public Long getId() {

	return id;
    }

    /**
     * Sets the id
     * 
     * @param id
     *            the id to set
     */
    public void setId(Long id) {

	this.id = id;
    }

    /**
     * Returns if the ServiceOp is dynamic or not
     * 
     * @return the isDynamic
     */
    public boolean isDynamic() {

	return isDynamic;
    }

    /**
     * Sets the is dynamic
     * 
     * @param isDynamic
     *            the isDynamic to set
     */
    public void setDynamic(boolean isDynamic) {

	this.isDynamic = isDynamic;
    }

    /**
     * Returns the parameters of the ServiceOp
     * 
     * @return the parameters
     */
    public OpParameterMap getParameters() {

	return parameters;
    }

    /**
     * Sets the parameters
     * 
     * @param parameters
     *            the parameters to set
     */
    public void setParameters(OpParameterMap parameters) {

	this.parameters = parameters;
    }
    
    /**
     * Adds Operation Parameters
     * @param param
     *            the parameter to add
     */
    public void addParameters(Parameter param){
	// This set is kept separately from the ordered parameter map, so parameters added here do not
	// appear in strippedParameters or parameterTypes.
	parameter.add(param);
    }
    /**
     * Return Operation Parameters As Sets
     * @return the operation parameters
     */
    public Set<Parameter> getParameterSet(){
	return parameter;
    }
    

    /**
     * Returns the interface meta
     * 
     * @return the interfaceMeta
     */
    public InterfaceMeta getParent() {

	return parent;
    }

    /**
     * Sets the interface meta
     * 
     * @param parent
     *            the interface meta to set
     */
    public void setParent(InterfaceMeta parent) {

	this.parent = parent;
    }

    public String getPath() {

	return path;
    }

    public void setPath(String path) {

	this.path = path;
    }

    public RequestMethod getMethod() {

	return method;
    }

    public void setMethod(RequestMethod method) {

	this.method = method;
    }

    /**
     * Returns the strings of the type of parameters
     * 
     * @return the strings of the type of parameters
     */
    public Collection<String> parameterTypes() {

	List<String> typeList = new ArrayList<String>();
	// Type names follow the same order as strippedParameters, one entry per parameter in the map.
	for (Parameter parameter : getParameters().values()) {

	    typeList.add(parameter.getTypeName());
	}
	return typeList;
    }

    public ServiceMeta serviceMeta() {

	// Requires both the interface parent and its own parent to be set, otherwise this throws a
	// NullPointerException.
	return getParent().getParent();
    }

    public String serviceName() {

	// Inherits the null requirements of serviceMeta.
	return serviceMeta().getName();
    }

    public String getResultTypeName() {

	return resultTypeName;
    }

    public void setResultTypeName(String resultTypeName) {

	this.resultTypeName = resultTypeName;
    }

    /**
     * Returns a light copy of this ServiceOpMeta. Parameters are not copied and the parent is replaced by its own
     * light copy.
     * 
     * @return serviceOpMeta The light copy of this ServiceOpMeta
     */
    public ServiceOpMeta lightweightCopy() {

	ServiceOpMeta lightweightCopy = new ServiceOpMeta();
	lightweightCopy.setId(getId());
	lightweightCopy.setName(getName());
	// Throws a NullPointerException when no parent interface has been set.
	lightweightCopy.setParent(getParent().lightweightCopy());
	lightweightCopy.setDynamic(isDynamic());
	lightweightCopy.setFriendly(getFriendly());
	lightweightCopy.setMethod(getMethod());
	lightweightCopy.setResultTypeName(getResultTypeName());
	lightweightCopy.setPath(getPath());
	// The async flag is a Boolean and may be copied as null when it was never set.
	lightweightCopy.setAsyncFlag(isAsyncFlag());
	return lightweightCopy;
    }

    /**
     * Returns a boxed value, so unboxing it without a null check can throw.
     */
    public Boolean isAsyncFlag() {

	return asyncFlag;
    }

    public void setAsyncFlag(Boolean asyncFlag) {

	this.asyncFlag = asyncFlag;
    }
}
