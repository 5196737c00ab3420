/*
 * Job fixtures: ShopJob has affinity "fast" and one entry method that records each run. NoEntry
 * and TwoEntries are job classes with zero and two JobEntry methods.
 */
package org.nornevio.testservice;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.nornevio.core.annotation.Job;
import org.nornevio.core.annotation.JobEntry;

@Job(affinity = "fast")
public class ShopJob {

    public enum Kind {
        STANDARD, EXPRESS
    }

    /**
     * Static, so every instance and every test adds to the same queue, and nothing here empties
     * it.
     */
    public static final BlockingQueue<String> RUNS = new LinkedBlockingQueue<>();

    @JobEntry
    public void ship(Integer count, Kind kind, Order order) {
        // For example, count 3, EXPRESS and order id "7" on thread T add "3 EXPRESS 7 T", so a
        // test can see which thread ran the job.
        RUNS.add(count + " " + kind + " " + order.id + " " + Thread.currentThread().getName());
    }

    @Job
    public static class NoEntry {
        public void ship() {
        }
    }

    @Job
    public static class TwoEntries {
        @JobEntry
        public void first() {
        }

        @JobEntry
        public void second() {
        }
    }
}
