package org.nornevio.core.job;

/**
 * A job class: its name, affinity and the address of the job execution service that runs it.
 */
public class JobMeta {

    /**
     * A plain holder: every field stays null until set, and the setters take any value without
     * checking it.
     */
    private String qualifiedName;

    private String affinity;

    private String jobExecServiceAddress;

    public String getQualifiedName() {
        return qualifiedName;
    }

    public void setQualifiedName(String qualifiedName) {
        this.qualifiedName = qualifiedName;
    }

    public String getAffinity() {
        return affinity;
    }

    public void setAffinity(String affinity) {
        this.affinity = affinity;
    }

    public String getJobExecServiceAddress() {
        return jobExecServiceAddress;
    }

    public void setJobExecServiceAddress(String jobExecServiceAddress) {
        this.jobExecServiceAddress = jobExecServiceAddress;
    }
}
