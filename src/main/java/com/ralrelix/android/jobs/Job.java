package com.ralrelix.android.jobs;

import com.ralrelix.android.util.Scheduler;
import com.ralrelix.android.util.TimeProvider;
import com.ralrelix.internal.util.ExponentialBackoff;

/**
 * Work that the Scheduler runs off the main thread at getNextRunTime(); a run that throws is
 * retried after a growing delay.
 */
public abstract class Job {
    protected final TimeProvider timeProvider;
    private final Scheduler scheduler;
    private final String name;
    private final ExponentialBackoff backoff = new ExponentialBackoff();
    private volatile int retryCount;

    protected Job(Scheduler scheduler, TimeProvider timeProvider, String name) {
        this.scheduler = scheduler;
        this.timeProvider = timeProvider;
        this.name = name;
    }

    public void schedule() {
        scheduler.schedule(this);
    }

    public abstract long getNextRunTime();

    public abstract void run() throws Exception;

    public final int getRetryCount() {
        return retryCount;
    }

    public final String getName() {
        return name;
    }

    /**
     * Called by the Scheduler after a run; returns the delay before the retry of a failed run.
     */
    public final synchronized long ran(boolean succeeded) {
        if (succeeded) {
            retryCount = 0;
            backoff.reset();
            return 0;
        }
        retryCount++;
        return backoff.nextDelay();
    }
}
