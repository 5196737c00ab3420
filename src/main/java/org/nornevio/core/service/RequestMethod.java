/*
 * HTTP request methods, usable wherever a Constant is expected.
 */
package org.nornevio.core.service;

import org.nornevio.core.constant.Constant;

public enum RequestMethod implements Constant {
	GET, POST, HEAD, DELETE, PATCH, PUT, OPTIONS;
}
