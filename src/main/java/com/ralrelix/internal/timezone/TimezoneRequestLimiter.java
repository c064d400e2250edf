/*
 * Rate-limits timezone requests with a list of recent request times, loaded from the store once in
 * the constructor and saved back after each check. Refused calls are recorded too, so repeated
 * attempts keep the limiter closed until older entries age out.
 */
package com.ralrelix.internal.timezone;

import com.ralrelix.android.util.TimeProvider;
import com.ralrelix.logging.Logger;
import com.ralrelix.logging.LoggerFactory;
import com.ralrelix.internal.persistance.PersistentStore;

import java.util.List;

public class TimezoneRequestLimiter {


    private static final Logger log = LoggerFactory.getLogger(TimezoneRequestLimiter.class.getName());

    /**
     * 21,600,000 ms is six hours; the field is public and static, so it applies to every instance.
     */
    public static long windowMillis = 21600000L;
    private PersistentStore persistentStore;
    private TimeProvider timeProvider;
    private List<Long> timestamps;

    public TimezoneRequestLimiter(PersistentStore persistentStore, TimeProvider timeProvider) {
        this.persistentStore = persistentStore;
        this.timeProvider = timeProvider;
        this.timestamps = persistentStore.getTimezoneRequestTimes();
    }


    public final boolean recordAndCheckAllowed() {
        this.timestamps.add(this.timeProvider.currentTimeMillis());

        while (this.timestamps.size() > 4) {
            this.timestamps.remove(0);
        }

        while (this.timestamps.size() > 0 && this.timestamps.get(0) < this.now() - windowMillis) {
            this.timestamps.remove(0);
        }

        this.persistentStore.setTimezoneRequestTimes(this.timestamps);

        // Three calls fit in one window: a fourth call within six hours leaves four entries and
        // returns false.
        return this.timestamps.size() <= 3;
    }

    private long now() {
        return this.timeProvider.currentTimeMillis();
    }

}
