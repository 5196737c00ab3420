/*
 * Turns a ServiceOpMeta into an HTTP call and converts the response body back into the operation's
 * declared result type. invokeRest first picks a base URL: the gateway URL, or a route from the
 * service store. buildUrl then extends it with the service name, the operation segment and, for
 * GET only, a query string. The request goes out through a WebClient with the injected header.
 * POST bodies are marshalled JSON, or multipart when a Blob parameter is present and blob upload
 * is enabled. Non-200 statuses and any other failure surface as InvocationException.
 */
package org.nornevio.slim.base.invocation;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.name.Named;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.Iterator;

import org.apache.commons.lang.ClassUtils;
import org.nornevio.core.deployment.ServiceConfiguration;
import org.nornevio.core.mime.MimeType;
import org.nornevio.core.response.Blob;
import org.nornevio.core.service.OpParameterMap;
import org.nornevio.core.service.Parameter;
import org.nornevio.core.service.RequestMethod;
import org.nornevio.core.service.ServiceRoute;
import org.nornevio.core.service.meta.ServiceOpMeta;
import org.nornevio.marshaller.DescriptorType;
import org.nornevio.marshaller.Marshaller;
import org.nornevio.slim.base.api.ServiceMetaManager;
import org.nornevio.service.exception.InvocationException;
import org.nornevio.web.common.client.HttpHeader;
import org.nornevio.web.common.client.MultiPartData;
import org.nornevio.web.common.client.ServerResponse;
import org.nornevio.web.common.client.WebClient;

public class ApiRestInvoker {

	private Provider<ServiceConfiguration> currentDeployment;

	private Provider<WebClient> webClient;

	private Marshaller marshaller;

	private Provider<ServiceMetaManager> serviceStore;

	/**
	 * Set both through this field and through setHttpHeader. Guice injects fields before methods,
	 * so the setter's value is the one kept.
	 */
	@Inject
	private HttpHeader httpHeader;

	public Object invokeRest(ServiceOpMeta opMeta) {

		try {

			String restUrl = getBaseRestUrl(opMeta);

			@SuppressWarnings("rawtypes")
			WebClient webClient = getWebClient();

			ServerResponse serverResponse = null;

			if (RequestMethod.GET.equals(opMeta.getMethod())) {

				// GET carries every parameter in the query string. For example, service Orders,
				// friendly list and id=7 give base/Orders/list?id=7.
				restUrl = buildUrl(restUrl, opMeta, true);
				serverResponse = webClient.get(restUrl, null, httpHeader);

			} else if (RequestMethod.POST.equals(opMeta.getMethod())) {

				// POST leaves the URL without a query string, and the parameters travel in the
				// body instead.
				restUrl = buildUrl(restUrl, opMeta, false);
				Object parameters = createParameterJson(opMeta.getParameters());
				serverResponse = webClient.post(restUrl, parameters, MimeType.JSON, null, httpHeader);

			} else {

				throw new InvocationException(
						"No request method provided in operation meta, please provide - GET/POST");

			}

			// Only exactly 200 counts as success, so 201 or 204 also raise.
			if (serverResponse.getStatus() != 200) {

				throw new InvocationException(
						"Rest invocation failed, url -> " + restUrl + ", error code -> " + serverResponse.getStatus());

			} else {

				String responseText = serverResponse.getContentAsString();
				// Null object
				if (responseText == null || responseText.isEmpty()) {
					// A null or empty body returns an empty String whatever resultTypeName says.
					return "";
				}

				return convertResult(responseText, opMeta.getResultTypeName());
			}

		} catch (Exception e) {

			// InvocationExceptions pass through unchanged. Anything else, such as marshalling or
			// client errors, is wrapped, so callers only ever see InvocationException.
			throw (e instanceof InvocationException) ? (InvocationException) e : new InvocationException(e);
		}

	}

	private String getBaseRestUrl(ServiceOpMeta opMeta) {

		String deploymentUrl = getCurrentDeployment().getGatewayUrl();

		// Calls to ServiceStore go straight to the gateway, skipping the route lookup through the
		// service store.
		if (opMeta.serviceName().equals("ServiceStore")) {

			return deploymentUrl;
		}

		String serviceUrl = null;
		ServiceRoute serviceRoute = getServiceStore().getServiceRoute(opMeta.serviceName());

		if (serviceRoute != null) {

			serviceUrl = serviceRoute.getServiceUrl();
		} else {
			serviceUrl = "";
		}

		// A missing route, or a route with a null or empty URL, falls back to the gateway URL.
		if (serviceUrl != null && !serviceUrl.isEmpty()) {

			return serviceUrl;

		} else {

			// reset to current deployment if no service url provided
			return deploymentUrl;
		}

	}

	private Object createParameterJson(OpParameterMap parameters) {

		// If parameter type is blob, use multipart else normal json conversion

		long match = parameters.entrySet().stream()
				.filter(e -> e.getValue().getTypeName().equals(Blob.class.getCanonicalName())).count();

		// Multipart needs both a Blob parameter and blob upload enabled for the deployment.
		// Otherwise even Blob parameters go through JSON marshalling.
		if (match > 0 && getCurrentDeployment().getAppopsBlobUpload()) {

			MultiPartData data = new MultiPartData();

			Iterator<Integer> iterator = parameters.keySet().iterator();

			while (iterator.hasNext()) {

				Integer order = iterator.next();
				Parameter param = parameters.get(order);
				// Field names are the parameter positions as strings, such as "0" and "1", not the
				// parameter names.
				data.addField(order.toString(), param);

			}

			return data;

		} else {

			// The whole parameter map is marshalled as a single JSON document.
			return marshaller.marshall(parameters, DescriptorType.JSON);

		}
	}

	private Object convertResult(String contentAsString, String resultTypename) {

		// A String result skips unmarshalling and returns the raw body text.
		if (String.class.getCanonicalName().equals(resultTypename)) {

			return contentAsString;
		}

		Class<?> resultType = null;

		try {

			// ClassUtils also loads primitive names such as int.
			resultType = ClassUtils.getClass(ApiRestInvoker.class.getClassLoader(), resultTypename);

		} catch (Exception e) {

			// An unknown type name fails here as an InvocationException, before any unmarshalling
			// is tried.
			throw new InvocationException("Error while converting rest call result", e);
		}

		Object result = getMarshaller().unmarshall(contentAsString, resultType, DescriptorType.JSON);

		return result;

	}

	public String buildUrl(String restUrl, ServiceOpMeta opMeta, boolean appendParamters) {

		// Build service name
		if (!restUrl.endsWith("/")) {
			// Adds a single separator before the service name when the base lacks a trailing
			// slash.
			restUrl = restUrl + "/";
		}

		if (opMeta.serviceName() == null || opMeta.serviceName().isEmpty()) {
			throw new InvocationException(
					"Parent service name is null, please provide it through service op meta instance passed.");
		}

		restUrl = restUrl + opMeta.serviceName();

		// Build query string for parameters
		Collection<Parameter> params = opMeta.getParameters().values();

		// If friendly - "/friendly" else append operation name
		String friendly = opMeta.getFriendly();
		String name = opMeta.getName();
		String path = opMeta.getPath();

		// Precedence is path, then friendly, then method name; a non-empty path wins even when
		// friendly is set.
		if (path != null && !path.isEmpty()) {

			restUrl = restUrl + "/" + evaluatePathParameters(path, opMeta);

		} else if (friendly != null && !friendly.isEmpty()) {

			restUrl = restUrl + "/" + friendly;
		} else if (name != null && !name.isEmpty()) {
			restUrl = restUrl + "/" + name;
		} else {

			throw new InvocationException("Both signature and friendly cannot be null for an operation =>"
					+ opMeta.getName() + ", Service => " + opMeta.serviceName());

		}

		if (appendParamters) {

			// All parameters are appended, including any already substituted into the path.
			restUrl = restUrl + addRequestParameters(params);
		}

		System.out.println("ApiRestInvoker url - > " + restUrl);
		return restUrl;

	}

	private String evaluatePathParameters(String path, ServiceOpMeta opMeta) {

		UrlEncodeUtil parameterEncoder = new UrlEncodeUtil();

		// Only paths containing a slash are scanned for placeholders; a path such as "items"
		// returns as is.
		if (path == null || !path.contains("/")) {

			return path;
		}

		String[] pathElements = path.split("/");

		for (int i = 0; i < pathElements.length; i++) {

			String pathElement = pathElements[i];

			// A segment counts as a placeholder only when the whole segment is wrapped in braces,
			// such as "{id}" in "items/{id}"; "x{id}" is left alone.
			if (pathElement.startsWith("{") && pathElement.endsWith("}")) {

				// parameterPart keeps the braces for the replacement and parameterName strips
				// them, so "{id}" yields "{id}" and "id".
				String parameterPart = pathElement.substring(pathElement.indexOf("{"), pathElement.indexOf("}") + 1)
						.trim();
				String parameterName = parameterPart.substring(parameterPart.indexOf("{") + 1,
						parameterPart.indexOf("}"));

				Parameter parameter = opMeta.getParameter(parameterName);

				if (parameter != null) {
					// replace substitutes every occurrence of the placeholder, and names with no
					// matching parameter stay literal. A null parameter value throws
					// NullPointerException here, which invokeRest wraps.
					path = path.replace(parameterPart, parameterEncoder.encodePathParam(parameter.getValue().toString()));
				}
			}
		}

		return path;
	}

	private String addRequestParameters(Collection<Parameter> params) {

		String parameterPart = "";

		// '?' is added only when at least one parameter exists, so a GET with no parameters ends
		// without a query string.
		if (!params.isEmpty()) {

			parameterPart = parameterPart + "?";
		}

		for (Parameter parameter : params) {

			// Adds '&' before every parameter after the first, because the first follows '?'
			// directly.
			if (!parameterPart.endsWith("?") && !parameterPart.endsWith("&")) {

				parameterPart = parameterPart + "&";
			}

			try {
				// Values pass through String.valueOf, so null becomes "null". URLEncoder turns
				// spaces into '+', and names are appended unencoded.
				parameterPart = parameterPart + parameter.getName() + "="
						+ URLEncoder.encode(String.valueOf(parameter.getValue()), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				throw new InvocationException("Error while encoding request parameter", e);
			}
		}

		return parameterPart;
	}

	// ================================ Inject Methods

	/**
	 * @return the currentDeployment
	 */
	public ServiceConfiguration getCurrentDeployment() {
		// Resolved through the provider on every call rather than cached, just as the web client
		// and service store are.
		return currentDeployment.get();
	}

	/**
	 * @param currentDeployment the currentDeployment to set
	 */
	@Inject
	public void setCurrentDeployment(@Named("CURRENT_DEPLOYMENT") Provider<ServiceConfiguration> currentDeployment) {
		this.currentDeployment = currentDeployment;
	}

	/**
	 * @return the webClient
	 */
	@SuppressWarnings("rawtypes")
	public WebClient getWebClient() {
		return webClient.get();
	}

	/**
	 * @param webClient the webClient to set
	 */
	@SuppressWarnings("rawtypes")
	@Inject
	public void setWebClient(Provider<WebClient> webClient) {
		this.webClient = webClient;
	}

	/**
	 * @return the marshaller
	 */
	public Marshaller getMarshaller() {
		return marshaller;
	}

	/**
	 * @param marshaller the marshaller to set
	 */
	@Inject
	public void setMarshaller(Marshaller marshaller) {
		this.marshaller = marshaller;
	}

	/**
	 * @return the serviceStore
	 */
	public ServiceMetaManager getServiceStore() {
		return serviceStore.get();
	}

	/**
	 * @param serviceStore the serviceStore to set
	 */
	@Inject
	public void setServiceStore(Provider<ServiceMetaManager> serviceStore) {
		this.serviceStore = serviceStore;
	}

	/**
	 * @return the httpHeader
	 */
	public HttpHeader getHttpHeader() {
		return httpHeader;
	}

	/**
	 * @param httpHeader the httpHeader to set
	 */
	@Inject
	public void setHttpHeader(HttpHeader httpHeader) {
		this.httpHeader = httpHeader;
	}

}
