package org.nornevio.web.common.client;

/**
 * An HTTP proxy that requests go through.
 */
public class Proxy {

	private final String host;

	private final int port;

	/**
	 * The port is kept as given, with no range check here.
	 */
	public Proxy(String host, int port) {
		this.host = host;
		this.port = port;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}
}
