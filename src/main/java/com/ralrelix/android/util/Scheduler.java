package com.ralrelix.android.util;

import com.ralrelix.android.jobs.Job;
import com.ralrelix.logging.Logger;
import com.ralrelix.logging.LoggerFactory;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs jobs one at a time on its own thread, each at its next run time, and retries a failed run
 * after the job's backoff delay.
 */
public class Scheduler {
    private static final Logger log = LoggerFactory.getLogger(Scheduler.class.getName());

    private final TimeProvider timeProvider;
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

    public Scheduler(TimeProvider timeProvider) {
        this.timeProvider = timeProvider;
    }

    public void schedule(Job job) {
        schedule(job, Math.max(0, job.getNextRunTime() - timeProvider.currentTimeMillis()));
    }

    private void schedule(final Job job, long delayMillis) {
        executor.schedule(new Runnable() {
            @Override
            public void run() {
                try {
                    job.run();
                    job.ran(true);
                } catch (Exception e) {
                    log.debug("Job failed, retrying: {}", job.getName() + ": " + e);
                    schedule(job, job.ran(false));
                }
            }
        }, delayMillis, TimeUnit.MILLISECONDS);
    }
}
