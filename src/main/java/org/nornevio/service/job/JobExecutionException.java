package org.nornevio.service.job;

/**
 * A job that could not be run.
 */
public class JobExecutionException extends RuntimeException {

	/**
	 * Only the cause is kept, so the message is the cause's string form.
	 */
	public JobExecutionException(Throwable cause) {
		super(cause);
	}
}
