/*
 * Produces growing retry delays with jitter: each call returns a random value between half and all
 * of the current delay, never under 500 ms, then doubles the current delay up to 300,000 ms. The
 * first call returns 500 and the second 500 to under 1000; reset starts over.
 */
package com.ralrelix.internal.util;

import java.util.Random;

public final class ExponentialBackoff {
    private final long minDelay;
    private final long maxDelay;
    private final float multiplier;
    private long currentDelay;
    private Random random;

    public ExponentialBackoff() {
        this.minDelay = 500L;
        this.maxDelay = 300000L;
        this.multiplier = 2.0F;
        this.currentDelay = this.minDelay;
        this.random = new Random();
    }

    public final void reset() {
        this.currentDelay = this.minDelay;
    }

    public final long nextDelay() {
        float minFactor = 1.0F / this.multiplier;
        long jitteredDelay = Math.max((long)(this.currentDelay * (minFactor + this.random.nextFloat() * (1.0F - minFactor))), this.minDelay);
        this.currentDelay = Math.min((long)(this.currentDelay * this.multiplier), this.maxDelay);
        return jitteredDelay;
    }
}
