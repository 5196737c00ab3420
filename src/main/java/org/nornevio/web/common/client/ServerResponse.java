package org.nornevio.web.common.client;

/**
 * The status and body of a server's answer.
 */
public class ServerResponse {

	private final int status;

	private final String contentAsString;

	/**
	 * The body is the response content already decoded to text.
	 */
	public ServerResponse(int status, String contentAsString) {
		this.status = status;
		this.contentAsString = contentAsString;
	}

	public int getStatus() {
		return status;
	}

	public String getContentAsString() {
		return contentAsString;
	}
}
