package org.nornevio.service.store;

import com.google.inject.Singleton;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.nornevio.core.job.JobMeta;

/**
 * The job classes known to this process, keyed by their names.
 */
@Singleton
public class JobMetaRegistry {

    private final Map<String, JobMeta> jobMetas = new ConcurrentHashMap<>();

    /**
     * Registering a name again replaces the earlier meta.
     */
    public void registerJobMeta(String jobName, JobMeta jobMeta) {
        jobMetas.put(jobName, jobMeta);
    }

    /**
     * Null for a name that was never registered.
     */
    public JobMeta getJobMeta(String jobName) {
        return jobMetas.get(jobName);
    }
}
