/*
 * Checks ExponentialBackoff's delays. The step starts at 500 ms, doubles, and stops at 300000, and
 * each delay lies between the step and half of it, with 500 as the floor.
 */
package com.ralrelix.internal.util;

import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertTrue;

public class ExponentialBackoffTest {
    private final ExponentialBackoff backoff = new ExponentialBackoff();

    private static void assertWithin(long current, long delay) {
        assertTrue(delay + " for " + current, delay >= Math.max(current / 2, 500) && delay <= current);
    }

    @Test
    public void delaysDoubleWithJitterUpToCap() {
        Set<Long> capped = new HashSet<>();
        long current = 500;
        // The step reaches 300000 at the eleventh call, since 500 × 2^10 exceeds the cap, so
        // twenty capped delays are collected; more than one distinct value shows jitter at the
        // cap.
        for (int i = 0; i < 30; i++) {
            long delay = backoff.nextDelay();
            assertWithin(current, delay);
            if (current == 300000) {
                capped.add(delay);
            }
            current = Math.min(current * 2, 300000);
        }
        assertTrue(capped.size() > 1);
    }

    @Test
    public void resetStartsOver() {
        for (int i = 0; i < 10; i++) {
            backoff.nextDelay();
        }

        // After reset, the next two delays follow steps 500 and 1000 again.
        backoff.reset();

        assertWithin(500, backoff.nextDelay());
        assertWithin(1000, backoff.nextDelay());
    }
}
