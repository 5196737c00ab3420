package org.nornevio.service.job.pool;

import com.google.inject.Singleton;

import java.lang.reflect.Method;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.nornevio.core.TypeScanner;
import org.nornevio.core.annotation.JobEntry;
import org.nornevio.core.job.token.JobToken;

/**
 * Runs jobs on its own threads.
 */
@Singleton
public class JobPool {

    /**
     * A cached pool starts threads as needed, with no upper bound, and reuses idle ones.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Runs the job's {@link JobEntry} method with the parameters given.
     */
    public void submitJob(Object job, Object[] parameters, JobToken token) {
        Method entry = new TypeScanner().getAnnotatedMethods(job.getClass(), JobEntry.class).get(0);
        // The lambda returns the invoke result, so failures from the job are held in the returned
        // future instead of thrown here.
        executor.submit(() -> entry.invoke(job, parameters));
    }
}
