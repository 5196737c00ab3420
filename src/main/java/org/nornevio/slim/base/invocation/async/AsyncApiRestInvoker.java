/*
 * Sends a service operation described by a ServiceOpMeta as an asynchronous HTTP call and turns
 * the response into the operation's result type. invokeRest takes a base address from
 * getBaseRestUrl and extends it with buildUrl. It then issues either a GET with the parameters in
 * the query string or a POST with the parameters marshalled to a JSON body. convertResult runs
 * once the response future completes. Guice setter injection supplies every dependency, and all of
 * them except the marshaller are Providers resolved on each use.
 */
package org.nornevio.slim.base.invocation.async;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.name.Named;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

import org.apache.commons.lang.ClassUtils;
import org.nornevio.core.deployment.ServiceConfiguration;
import org.nornevio.core.mime.MimeType;
import org.nornevio.core.service.OpParameterMap;
import org.nornevio.core.service.Parameter;
import org.nornevio.core.service.RequestMethod;
import org.nornevio.core.service.ServiceRoute;
import org.nornevio.core.service.meta.ServiceOpMeta;
import org.nornevio.marshaller.DescriptorType;
import org.nornevio.marshaller.Marshaller;
import org.nornevio.slim.base.api.ServiceMetaManager;
import org.nornevio.service.exception.InvocationException;
import org.nornevio.slim.base.invocation.UrlEncodeUtil;
import org.nornevio.web.common.client.AsyncWebClient;
import org.asynchttpclient.Response;

public class AsyncApiRestInvoker<T> {

	/**
	 * Resolved through get() on each getCurrentDeployment call rather than cached here.
	 */
	private Provider<ServiceConfiguration> currentDeployment;
	
	private Provider<AsyncWebClient> asyncWebClient;

	private Marshaller marshaller;
	
	private Provider<ServiceMetaManager> serviceStore;

	@SuppressWarnings("unchecked")
	public CompletableFuture<?> invokeRest(final ServiceOpMeta opMeta) {
		try {
			String urlString = getBaseRestUrl(opMeta);
			final AsyncWebClient<?> webClient = getAsyncWebClient();
			CompletableFuture<Response> responseFuture = null;
			
			// Get the request method from operation meta
			if (RequestMethod.GET.equals(opMeta.getMethod())) {
				
				// Build the url once for every get request
				urlString = buildUrl(urlString, opMeta, true);
				// GET passes true, so every operation parameter is appended as a query string.
				responseFuture = webClient.get(urlString);
				
			} else if (RequestMethod.POST.equals(opMeta.getMethod())) {
				// Build the url once for every post request
				urlString = buildUrl(urlString, opMeta, false);
				String parameterJson = createParameterJson(opMeta.getParameters());
				responseFuture = webClient.post(urlString, parameterJson, MimeType.JSON);
			} else {
				// Any other method, including null, ends here, and the catch below rethrows it
				// unchanged.
				throw new InvocationException("No request method provided in operation meta, please provide - GET/POST");
			}
			return responseFuture.thenApply(new Function<Response, Object>() {

				@Override
				public Object apply(Response response) {
					return convertResult(response, opMeta.getResultTypeName());
				}
			});

		} catch (Exception e) {
			// Keeps an InvocationException as it is and wraps any other exception, so callers see
			// one exception type.
			throw e instanceof InvocationException ? (InvocationException) e : new InvocationException(e);
		}
	}
	
	/**
	 * Calls named "ServiceStore" always use the gateway URL. Other services use the route URL from
	 * the service store when it is non-null and non-empty; a missing route or an empty URL such as
	 * "" falls back to the gateway URL.
	 */
	private String getBaseRestUrl(ServiceOpMeta opMeta) {
		String deploymentUrl = getCurrentDeployment().getGatewayUrl();

		if (opMeta.serviceName().equals("ServiceStore")) {
			return deploymentUrl;
		} else {
			String serviceUrl = "";
			ServiceRoute serviceRoute = getServiceStore().getServiceRoute(opMeta.serviceName());
			if (serviceRoute != null) {
				serviceUrl = serviceRoute.getServiceUrl();
			} 
			return (serviceUrl != null && !serviceUrl.isEmpty()) ? serviceUrl : deploymentUrl;
		}
	}

	private String createParameterJson(OpParameterMap parameters) {
		return marshaller.marshall(parameters, DescriptorType.JSON);
	}

	/**
	 * A String result returns the raw body and a void result null; any other type is loaded by
	 * name and unmarshalled from JSON.
	 */
	private Object convertResult(Response response, String resultTypename) {
		if (String.class.getCanonicalName().equals(resultTypename)) {
			return response.getResponseBody();
		} else if (void.class.getName().equals(resultTypename)) {
			return null;
		} else {
			Class<?> resultType = null;
			try {
				// ClassUtils loads primitive names such as int, and the canonical names of nested
				// classes and arrays.
				resultType = ClassUtils.getClass(AsyncApiRestInvoker.class.getClassLoader(), resultTypename);
			} catch (Exception e) {
				throw new InvocationException("Error while converting rest call result", e);
			}
			return getMarshaller().unmarshall(response.getResponseBody(), resultType, DescriptorType.JSON);
		}
	}
	
	public String buildUrl(String restUrl, ServiceOpMeta opMeta, boolean appendParamters) {
		if (!restUrl.endsWith("/")) {
			restUrl += "/";
		}
		Collection<Parameter> params = null;
		if (opMeta.serviceName() != null && !opMeta.serviceName().isEmpty()) {
			restUrl += opMeta.serviceName();
			params = opMeta.getParameters().values();
			String friendly = opMeta.getFriendly();
			String name = opMeta.getName();
			String path = opMeta.getPath();

			if (path != null && !path.isEmpty()) {
				restUrl += "/" + evaluatePathParameters(path, opMeta);
			} else if(friendly != null && !friendly.isEmpty()) {
				restUrl += "/" + friendly;
			} else if(name != null && !name.isEmpty()) {
				restUrl += "/" + name;
			} else {
				throw new InvocationException("Both signature and friendly cannot be null for an operation =>"+ opMeta.getName() +", Service => "+ opMeta.serviceName());
			}

			if (appendParamters) {
				restUrl += addRequestParameters(params);
			}
		} else {
			throw new InvocationException("Parent service name is null, please provide it through service op meta instance passed.");	
		}
		System.out.println("ApiRestInvoker url - > " + restUrl);
		return restUrl;
	}
	
	/**
	 * Replaces each path segment written as {name} with the path-encoded value of the parameter of
	 * that name, so "items/{id}" with id=7 gives "items/7". Placeholders with no matching
	 * parameter stay as written.
	 */
	private String evaluatePathParameters(String path, ServiceOpMeta opMeta) {
		UrlEncodeUtil parameterEncoder = new UrlEncodeUtil();
		
		if(path != null && path.contains("/")) {
			String[] pathElements = path.split("/");
			for(int i = 0; i < pathElements.length; i++) {
				String pathElement = pathElements[i];
				
				if(pathElement.startsWith("{") && pathElement.endsWith("}")) {
					String parameterPart = pathElement.substring(pathElement.indexOf("{"), pathElement.indexOf("}") + 1).trim();
					String parameterName = parameterPart.substring(parameterPart.indexOf("{") + 1, parameterPart.indexOf("}"));

					Parameter parameter = opMeta.getParameter(parameterName);
					
					if(parameter != null) {
						// String.replace swaps every occurrence, so a placeholder repeated in the
						// path gets the value in each place.
						path = path.replace(parameterPart, parameterEncoder.encodePathParam(parameter.getValue().toString()));
					}
				}
			}
			
		}
		return path;
	}

	/**
	 * Builds "?a=1&b=2" from the parameters, or "" when there are none. Only values are
	 * URL-encoded, not names.
	 */
	private String addRequestParameters(Collection<Parameter> params) {
		String parameterPart = "";
		if (!params.isEmpty()) {
			parameterPart += "?";
		}

		for (Parameter parameter : params) {
			// Only the first parameter follows "?" directly; each later one is preceded by "&".
			if (!parameterPart.endsWith("?") && !parameterPart.endsWith("&")) {
				parameterPart += "&";
			}
			// String.valueOf turns a null value into "null", and URLEncoder writes a space as "+",
			// so b="x y" becomes "b=x+y".
			parameterPart += parameter.getName() + "=" + URLEncoder.encode(String.valueOf(parameter.getValue()), StandardCharsets.UTF_8);
		}
		return parameterPart;
	}

	public ServiceConfiguration getCurrentDeployment() {
		return currentDeployment.get();
	}

	@Inject
	public void setCurrentDeployment(@Named("CURRENT_DEPLOYMENT") Provider<ServiceConfiguration> currentDeployment) {
		this.currentDeployment = currentDeployment;
	}
	
	public AsyncWebClient getAsyncWebClient() {
		return asyncWebClient.get();
	}

	@Inject
	public void setAsyncWebClient(Provider<AsyncWebClient> webClient) {
		this.asyncWebClient = webClient;
	}

	public Marshaller getMarshaller() {
		return marshaller;
	}

	@Inject
	public void setMarshaller(Marshaller marshaller) {
		this.marshaller = marshaller;
	}

	public ServiceMetaManager getServiceStore() {
		return serviceStore.get();
	}

	@Inject
	public void setServiceStore(Provider<ServiceMetaManager> serviceStore) {
		this.serviceStore = serviceStore;
	}
	
}
