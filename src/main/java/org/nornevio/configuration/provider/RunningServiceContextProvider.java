/*
 * Gives injected code read access to the service the process is currently running, by delegating
 * each getter to an injected CurrentRunningServiceContext. It stores nothing itself, so each call
 * returns whatever that context holds at that moment.
 */
package org.nornevio.configuration.provider;

import com.google.inject.Inject;

import java.lang.annotation.Annotation;

import org.nornevio.configuration.store.CurrentRunningServiceContext;
import org.nornevio.core.deployment.ServiceConfiguration;

public class RunningServiceContextProvider {

	/**
	 * Context supplied by Guice; it holds the values these getters return.
	 */
	private CurrentRunningServiceContext currentRunningServiceContext;

	@Inject
	public RunningServiceContextProvider(CurrentRunningServiceContext currentRunningServiceContext) {
		this.currentRunningServiceContext = currentRunningServiceContext;
	}

	public String getRunningServiceName(){
		return currentRunningServiceContext.getCurrentRunningService();
	}
	
	public ServiceConfiguration getRunningServiceConfiguration(){
		return currentRunningServiceContext.getServiceConfiguration();
	}
	
	/**
	 * Returns the annotation type the context records for the running service.
	 */
	public Class<? extends Annotation> getRunningServiceAnnaotation(){
		return currentRunningServiceContext.getServiceAnnotation();
	}
}
