/*
 * Serves service operations from request URLs as a servlet filter. It finds a service name in the
 * path, and when the ServiceMetaManager knows that name, it dispatches by HTTP method to handlers
 * that call the OperationInvoker and write results through RestResponseWriter. Requests for
 * unknown services go on down the filter chain. URLs may carry an "/Op/" segment, which is
 * collapsed before lookup, and a leading page segment ending in .html or .jsp, which is skipped.
 * Operations flagged async run inside a request scope transferred with Guice's ServletScopes, and
 * handler failures become HTTP errors, 400 for bad path patterns and 500 otherwise.
 */
package org.nornevio.service.request;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.servlet.RequestScoper;
import com.google.inject.servlet.ServletScopes;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.MultipartConfigElement;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.annotation.WebFilter;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.Part;

import org.apache.commons.io.FileUtils;
import org.nornevio.core.mime.MimeType;
import org.nornevio.core.response.Blob;
import org.nornevio.core.service.OpParameterMap;
import org.nornevio.core.service.RequestMethod;
import org.nornevio.core.service.meta.ServiceMeta;
import org.nornevio.core.service.meta.ServiceOpMeta;
import org.nornevio.logging.meta.Level;
import org.nornevio.logging.logger.Logger;
import org.nornevio.marshaller.DescriptorType;
import org.nornevio.marshaller.Marshaller;
import org.nornevio.service.exception.InvocationException;
import org.nornevio.service.invocation.OperationInvoker;
import org.nornevio.slim.base.api.ServiceMetaManager;

@WebFilter(asyncSupported = true)
public class ServiceApiFilter implements Filter {
	/**
	 * The invoker and the response writer are fetched through providers on each request, so their
	 * lifetime follows the Guice bindings, not the filter's.
	 */
	@Inject
	private Provider<OperationInvoker> invoker;
	@Inject
	private Provider<RestResponseWriter> responseWriter;
	@Inject
	private Logger logger;
	@Inject
	private Marshaller marshaller;
	/**
	 * Request attribute key under which Jetty looks up multipart limits for getParts.
	 */
	private static final String MULTIPART_CONFIG_ELEMENT = "org.eclipse.jetty.multipartConfig";
	/**
	 * Request parameter naming the mime type handed to RestResponseWriter.
	 */
	static final String RESPONSE_TYPE_PARAMETER = "RESPONSE_TYPE";
	static final String HEAD_REQUEST = "HEAD_REQUEST";
	@Inject
	private ServiceMetaManager serviceMetaManager;

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		HttpServletRequest httpServletReq = (HttpServletRequest) request;
		HttpServletResponse httpServletResp = (HttpServletResponse) response;
		// Limits are attached before any part is read, and only for POST, the one method whose
		// handler parses parts.
		if (RequestMethod.POST.name().equals(httpServletReq.getMethod())) {

			// The limits are 50 MiB (52,428,800 bytes) per file and per request, and 100 MiB as
			// the size above which a part is written to disk.
			httpServletReq.setAttribute(MULTIPART_CONFIG_ELEMENT,
					new MultipartConfigElement("", 50 * 1024 * 1024, 50 * 1024 * 1024, 100 * 1024 * 1024));            // jetty specific code
		}
		boolean isAsyncServiceOperation = false;
		String reqestUrl = httpServletReq.getRequestURI();
		// One service lookup steers both the async check and whether the request is served here or
		// passed down the chain.
		ServiceMeta serviceMeta = getServiceMetaFromUrl(reqestUrl);
		if(serviceMeta!=null){
			 isAsyncServiceOperation = checkAsyncServiceOp(reqestUrl);
		}
		
		// Both the container's async support and an async-flagged operation are needed; otherwise
		// dispatch runs without a transferred scope.
		if (httpServletReq.isAsyncSupported() && isAsyncServiceOperation) {          // for async Request
			try{
				
				// transferRequest captures the current request scope, and the try-with-resources
				// block enters it for the dispatch and leaves it on close.
				RequestScoper scope = ServletScopes.transferRequest();
				try(RequestScoper.CloseableScope ignored = scope.open()){
					String opRemovedUrl = replaceOpFromUrl(reqestUrl);
					if(serviceMeta!=null){
						serveRequest(httpServletReq, httpServletResp, opRemovedUrl, serviceMeta);
					}
					else{
						try {
							chain.doFilter(request, response);
						} catch (IOException | ServletException e) {
							logger.withLevel(Level.SEVERE).withMessage("Exception occurred in doFilter():: " + e);
						}
					}
				}

			}catch(Exception e){
				// Failures here, including opening the scope, become 500, or 400 when the message
				// carries the invalid-request marker.
				logger.withLevel(Level.ERROR).withMessage("Exception in getAsyncContext():: " + e).log();
				sendErronInResponse(httpServletResp, 500, e.getMessage());
			}
		} else {     // for non async operation
			String opRemovedUrl = replaceOpFromUrl(reqestUrl);
			if(serviceMeta!=null){
				serveRequest(httpServletReq, httpServletResp, opRemovedUrl, serviceMeta);
			}
			else{
				chain.doFilter(request, response);
			}
		}

	}

	private boolean checkAsyncServiceOp(String requestURI) {
			// Root and empty paths return false early, since the split below throws on an empty
			// path: "/" strips to nothing.
			if(!(requestURI.equals("/") || requestURI.isEmpty())){
			String reqUri = replaceOpFromUrl(requestURI);
			String[] serviceAndPathArr = extractServiceAndOpPath(reqUri);
		// A path holding only a service name gives an empty operation key.
		String opPathOrSignature  = serviceAndPathArr.length > 1 ? serviceAndPathArr[1] : "";
		// The operation is looked up by the path after the service name, e.g. "/Op/users/list"
		// gives "list". A missing or unknown operation is not async, and is answered as an error.
		ServiceOpMeta serviceOpMeta = serviceMetaManager.getOpMeta(opPathOrSignature);
		boolean isAsyncOperation = serviceOpMeta != null && serviceOpMeta.isAsyncFlag();
		return isAsyncOperation;
		}
		else{
		 return false;
		}
	}

	/**
	 * Methods outside the seven listed leave the response untouched and do not continue down the
	 * chain.
	 */
	private void serveRequest(HttpServletRequest req, HttpServletResponse resp, String reqUri,ServiceMeta serviceMeta) {
		String requestedMethod = req.getMethod();
		if (RequestMethod.GET.name().equals(requestedMethod)) {
				doGetRequest(req, resp, reqUri);
		} else if (RequestMethod.POST.name().equals(requestedMethod)) {
				doPostRequest(req, resp, reqUri);
		} else if (RequestMethod.HEAD.name().equals(requestedMethod)) {
				doHeadRequest(req, resp, reqUri);
		} else if (RequestMethod.PATCH.name().equals(requestedMethod)) {
				doPatchRequest(req, resp, reqUri);
		} else if (RequestMethod.DELETE.name().equals(requestedMethod)) {
				doDeleteRequest(req, resp, reqUri);
		} else if (RequestMethod.PUT.name().equals(requestedMethod)) {
				doPutRequest(req, resp, reqUri);
		} else if (RequestMethod.OPTIONS.name().equals(requestedMethod)) {
				doOptionsRequest(req, resp, reqUri);
		}
	}

	/**
	 * A lookup that throws, or an empty name, yields null, which makes doFilter pass the request
	 * down the chain.
	 */
	private ServiceMeta getServiceMetaFromUrl(String requestURI) {
		String opFilteredUrl = replaceOpFromUrl(requestURI);
		String serviceName = getServiceNameFromReqUri(opFilteredUrl);
		ServiceMeta serviceMeta = null;
		if (serviceName != null && !serviceName.isEmpty()) {
			try {
				serviceMeta = serviceMetaManager.getServiceMeta(serviceName);
			} catch (Exception e) {
				logger.withMessage("No service meta found for " + serviceName + " getServiceMetaFromUrl():: " + e);
			}
		}
		return serviceMeta;
	}

	private String replaceOpFromUrl(String reqUri) {

		if (reqUri.contains("/Op/")) {
			// replaceAll reads "/Op/" as a regex that here matches literally, and every occurrence
			// collapses, so "/Op/users/Op/x" becomes "/users/x".
			reqUri = reqUri.replaceAll("/Op/", "/");
		}
		return reqUri;

	}

	public void doGetRequest(HttpServletRequest req, HttpServletResponse resp, String reqUri) {
		try {
			String[] serviceAndPathArr = extractServiceAndOpPath(reqUri);
			// GET sends no parameter map; a path lacking an operation part fails on index 1 and is
			// answered as 500.
			Object result = invoker.get().invoke(serviceAndPathArr[0], serviceAndPathArr[1]);
			// A null result writes nothing, leaving status and body to the container's defaults.
			if (result != null) {
				responseWriter.get().sendResponse(resp, result, req.getParameter(RESPONSE_TYPE_PARAMETER));
			}
		} catch (Exception e) {
			// An exception without a message gives the status text alone, never the stack trace.
			sendErronInResponse(resp, 500, e.getMessage());
		}
	}

	public void doPostRequest(HttpServletRequest req, HttpServletResponse resp, String reqUri) {
		// A case-insensitive substring test, so a Content-Type carrying a boundary parameter still
		// counts as multipart.
		boolean hasFormData = (req.getContentType() != null && !req.getContentType().isEmpty())
				&& req.getContentType().toLowerCase().contains(MimeType.MULTIPART.value().toLowerCase());
		try {
			String[] serviceAndPathArr = extractServiceAndOpPath(reqUri);
			OpParameterMap parameterMap = null;
			if (hasFormData) {
				parameterMap = convertFormDataToParamMap(req.getParts());
			} else {
				parameterMap = unmarshallParameterMap(req);
			}
			Object result = invoker.get().invoke(serviceAndPathArr[0], serviceAndPathArr[1], parameterMap);
			if (result != null) {
				responseWriter.get().sendResponse(resp, result, req.getParameter(RESPONSE_TYPE_PARAMETER));
			}
		} catch (Exception e) {
			sendErronInResponse(resp, 500, e.getMessage());
		}
	}

	/**
	 * PATCH and PUT reuse this handler, so all three read the body as a JSON parameter map; an
	 * empty body invokes with a null map.
	 */
	protected void doDeleteRequest(HttpServletRequest req, HttpServletResponse resp, String reqUri) {
		try {
			String[] serviceAndPathArr = extractServiceAndOpPath(reqUri);
			OpParameterMap parameterMap = unmarshallParameterMap(req);
			Object result = invoker.get().invoke(serviceAndPathArr[0], serviceAndPathArr[1], parameterMap);
			if (result != null) {
				responseWriter.get().sendResponse(resp, result, req.getParameter(RESPONSE_TYPE_PARAMETER));
			}
		} catch (Exception e) {
			sendErronInResponse(resp, 500, e.getMessage());
		}
	}

	/**
	 * HEAD and OPTIONS run the full GET path, invoking the operation as well.
	 */
	protected void doHeadRequest(HttpServletRequest req, HttpServletResponse resp, String reqUri) {
		doGetRequest(req, resp, reqUri);
	}

	protected void doPatchRequest(HttpServletRequest req, HttpServletResponse resp, String reqUri) {
		doDeleteRequest(req, resp, reqUri);
	}

	protected void doPutRequest(HttpServletRequest req, HttpServletResponse resp, String reqUri) {
		doDeleteRequest(req, resp, reqUri);
	}

	protected void doOptionsRequest(HttpServletRequest req, HttpServletResponse resp, String reqUri) {
		doGetRequest(req, resp, reqUri);
	}

	/**
	 * Takes the first segment after any page segment: "/index.jsp/users/list" and "/users/list"
	 * both give "users", while "/" gives an empty name.
	 */
	private String getServiceNameFromReqUri(String reqUri) {

		if (reqUri.startsWith("/")) {
			reqUri = reqUri.substring(1);
		}

		// Everything through the first ".html" is dropped wherever it appears, and .html is
		// checked before .jsp.
		if (reqUri.contains(".html")) {
			int indexOfHtml = reqUri.indexOf(".html");
			reqUri = reqUri.substring(indexOfHtml + 5);
		} else if (reqUri.contains(".jsp")) {
			int indexOfJsp = reqUri.indexOf(".jsp");
			reqUri = reqUri.substring(indexOfJsp + 4);
		}
		if (reqUri.startsWith("/")) {
			reqUri = reqUri.substring(1);
		}
		String[] requestPathArr = reqUri.split("/");
		return requestPathArr[0];
	}

	public void sendErronInResponse(HttpServletResponse resp, int errorCode, String message) {
		try {
			// This is the marker in throwRequestPatternException's message, so path-pattern errors
			// become 400.
			if (message != null && message.contains("Invalid request :")) {
				errorCode = 400;
			}
			resp.sendError(errorCode, message);
		} catch (Exception ex) {
			logger.withLevel(Level.ERROR).withMessage(ex.toString()).log();
		}
	}

	/**
	 * Splits into at most two parts, service name and the rest; a path with no slash gives a one
	 * element array, so reading index 1 then fails. A leading page part is dropped first, as
	 * getServiceNameFromReqUri drops it: "app/index.html/users/list" gives "users" and "list".
	 */
	private String[] extractServiceAndOpPath(String requestPath) {

		// The lazy pattern drops everything up to the first ".html/" or ".jsp/"; unlike
		// getServiceNameFromReqUri, it needs the slash after the extension.
		requestPath = requestPath.replaceFirst("^.*?\\.html/|^.*?\\.jsp/", "");
		if (requestPath.startsWith("/")) {
			requestPath = requestPath.substring(1);
		}

		if (requestPath.isEmpty()) {
			throwRequestPatternException();
		}

		// Limit 2 keeps the remainder whole: "users/a/b" gives "users" and "a/b".
		String[] requestPathArr = requestPath.split("/", 2);

		return requestPathArr;

	}

	public void throwRequestPatternException() {
		throw new InvocationException("Invalid request : minimum required pattern is"
				+ " /Op/<service_name>/<operation_info> An operation_info can be name or path of an operation.");

	}

	@Override
	public void destroy() {
	}

	/**
	 * Package-private setters let code in the same package replace the injected collaborators.
	 */
	void setResponseWriter(Provider<RestResponseWriter> responseWriter) {
		this.responseWriter = responseWriter;
	}

	void setInvoker(Provider<OperationInvoker> invoker) {
		this.invoker = invoker;
	}

	void setLogger(Logger logger) {
		this.logger = logger;
	}

	/**
	 * Each part, file or plain field, becomes a Blob under its form name, numbered from 0 in
	 * iteration order; its stream is handed over unread.
	 */
	private OpParameterMap convertFormDataToParamMap(Collection<Part> parts) throws IOException {
		OpParameterMap parameterMap = new OpParameterMap();
		int order = 0;
		for (Part part : parts) {
			Blob blob = new Blob();
			blob.setInputStream(part.getInputStream());
			blob.setSize(part.getSize());
			blob.setMimeType(part.getContentType());
			blob.setNameOfFile(part.getSubmittedFileName());
			parameterMap.addParameter(order++, part.getName(), blob);
		}
		return parameterMap;
	}

	public File convertPartToFile(Part part) {
		File file = null;
		try {
			// The target folder is src/main/resources under the working directory, and the file is
			// named by the part's form name.
			String path = Paths.get(".").toAbsolutePath().normalize().toString();
			path = path + "/src/main/resources/";
			String fileName = part.getName();
			file = new File(path + fileName);
			// After normalising, a name such as "../x" lands outside the folder and is refused.
			if (!isInsideFolder(new File(path), file)) {
				throw new InvocationException("Invalid file name : " + fileName);
			}
			FileUtils.copyInputStreamToFile(part.getInputStream(), file);
		} catch (Exception e) {
			// Any failure, the refusal included, is rethrown with its message only.
			throw new InvocationException(e.getMessage());
		}
		return file;
	}

	private boolean isInsideFolder(File folder, File file) {
		Path base = folder.toPath().toAbsolutePath().normalize();
		Path target = file.toPath().toAbsolutePath().normalize();
		// Path.startsWith compares whole name elements, so a sibling such as "resources2" does not
		// count as inside "resources".
		return target.startsWith(base) && !target.equals(base);
	}

	private OpParameterMap unmarshallParameterMap(HttpServletRequest request) {
		StringBuilder body = new StringBuilder();
		String line = null;
		try {
			BufferedReader reader = request.getReader();
			// Lines are joined without their breaks; between JSON tokens a break is only
			// whitespace.
			while ((line = reader.readLine()) != null)
				body.append(line);
		} catch (Exception e) {
			throw new InvocationException("Unable to read request data");
		}

		String data = body.toString();
		// An empty body yields a null map rather than an error.
		if (data != null && !data.isEmpty()) {
			try {
				OpParameterMap parameterMap = marshaller.unmarshall(data, OpParameterMap.class, DescriptorType.JSON);
				return parameterMap;
			} catch (Exception e) {
				// The parser's message is replaced by a fixed one, which the handlers send back as
				// 500; only its cause is kept.
				throw new InvocationException("Unable to unmarshall post request data.", e.getCause());
			}
		} else {
			return null;
		}

	}
}
