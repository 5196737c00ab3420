/*
 * A job whose entry method prints a greeting for one name a given number of times.
 */
package org.nornevio.example;

import org.nornevio.core.annotation.Job;
import org.nornevio.core.annotation.JobEntry;

@Job
public class GreetingJob {

    @JobEntry
    public void greet(String name, Integer times) {
        // A zero or negative times prints nothing, and a null times throws NullPointerException on
        // unboxing.
        for (int i = 0; i < times; i++) {
            System.out.println("Job greets " + name);
        }
    }
}
