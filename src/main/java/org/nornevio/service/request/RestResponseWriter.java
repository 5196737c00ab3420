/*
 * Writes an operation result to a servlet response in the format named by a mime-type string: XML,
 * plain text, a binary blob, or JSON otherwise. sendResponse first passes the result to a
 * ClientHandler taken fresh from its provider, sets UTF-8 encoding, then branches. The marshaller
 * and provider are setter-injected and must be set before sendResponse runs. Each branch sets its
 * own content type and closes the writer or stream it wrote to.
 */
package org.nornevio.service.request;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.ArrayUtils;
import org.nornevio.core.mime.MimeType;
import org.nornevio.core.response.BlobResponse;
import org.nornevio.marshaller.DescriptorType;
import org.nornevio.marshaller.Marshaller;
import org.nornevio.service.client.handler.ClientHandler;

public class RestResponseWriter {

	private Marshaller marshaller;

	private Provider<ClientHandler> clientHandlerProvider;

	public void sendResponse(HttpServletResponse response, Object result, String resultMimeType) throws IOException {

		Object constructedResult = clientHandlerProvider.get().constructResult(result);

		response.setCharacterEncoding(StandardCharsets.UTF_8.name());

		// Matching is exact and null-safe, so a missing or unknown type falls through to JSON.
		if (MimeType.XML.value().equals(resultMimeType)) {
			sendXml(constructedResult, response);
		} else if (MimeType.TEXT.value().equals(resultMimeType)) {
			// The text and blob branches use the raw result, not the one built by the client
			// handler.
			sendText(result, response);
		}else if(MimeType.BLOB.value().equals(resultMimeType)){
			// Here the result must be a BlobResponse, or the cast throws.
			sendBlob((BlobResponse)result, response);
		} else {
			sendJson(constructedResult, response);
		} 
	}

	private void sendBlob(BlobResponse result, HttpServletResponse response) throws IOException {

		response.setContentType(result.getMimeType());
		String fileName = result.getFileName();
		if(fileName!=null && !fileName.isEmpty()){
			response.setHeader("Content-Disposition", "filename="+fileName);
		}
		Byte[] blobArrayObj =  result.getByteArray();
		// The boxed bytes are unboxed so their length is known for Content-Length before writing.
		byte[] bytes = ArrayUtils.toPrimitive(blobArrayObj);
		response.setContentLength(bytes.length);
		response.getOutputStream().write(bytes);
		response.getOutputStream().flush();
		response.getOutputStream().close();
	}

	void sendText(Object result, HttpServletResponse response) throws IOException {
		PrintWriter writer = response.getWriter();
		// A null result is written as the text "null".
		String text = String.valueOf(result);
		response.setContentType("text/plain");
		writer.println(text);
		writer.close();
	}

	void sendJson(Object result, HttpServletResponse response) throws IOException {

		PrintWriter writer = response.getWriter();
		response.setContentType("application/json");
		String json = "";

		// A String is taken as ready-made JSON and written without quoting.
		if (result instanceof String) {
			json = (String) result;
		} else {
			json = getMarshaller().marshall(result, DescriptorType.JSON);
		}

		writer.print(json);
		writer.flush();
		writer.close();
	}

	void sendXml(Object result, HttpServletResponse response) throws IOException {

		PrintWriter writer = response.getWriter();
		response.setContentType("text/xml");
		String xml = getMarshaller().marshall(result, DescriptorType.XML);
		writer.println(xml);
		writer.flush();
		writer.close();
	}

	public Marshaller getMarshaller() {
		return marshaller;
	}

	@Inject
	public void setMarshaller(Marshaller marshaller) {
		this.marshaller = marshaller;
	}

	public Provider<ClientHandler> getClientHandlerProvider() {
		return clientHandlerProvider;
	}

	@Inject
	public void setClientHandlerProvider(Provider<ClientHandler> clientHandlerProvider) {
		this.clientHandlerProvider = clientHandlerProvider;
	}

}
