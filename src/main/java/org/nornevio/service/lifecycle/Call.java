package org.nornevio.service.lifecycle;

import org.nornevio.core.service.meta.ServiceOpMeta;

/**
 * One operation call, with the call that made it.
 */
public class Call {

	private final ServiceOpMeta operation;

	/**
	 * Null for the first call of a stack, so following parents always ends at the originating
	 * call.
	 */
	private final Call parent;

	public Call(ServiceOpMeta operation, Call parent) {
		this.operation = operation;
		this.parent = parent;
	}

	public ServiceOpMeta getOperation() {
		return operation;
	}

	public Call getParent() {
		return parent;
	}
}
