package org.nornevio.service.job;

import org.nornevio.core.service.RequestMethod;
import org.nornevio.core.service.annotation.ServiceOp;

/**
 * Runs the job that an encrypted job token names.
 */
public interface JobExecService {

	/**
	 * Exposed as a POST operation at the service path given here.
	 */
	@ServiceOp(path = "jes/execJob", method = RequestMethod.POST)
	void executeJob(String token);
}
