/*
 * Sends a request to the server's v4 timezone endpoint when the device's current zone differs from
 * the zone id held in the persistent store and the limiter allows it. The zone comparison runs
 * before the limiter, so matching zones never use up a limiter slot. The request carries no body
 * and its response is only logged; nothing here writes the new id back to the store.
 */
package com.ralrelix.internal.timezone;

import android.support.annotation.NonNull;

import com.ralrelix.android.util.TimeProvider;
import com.ralrelix.logging.Logger;
import com.ralrelix.logging.LoggerFactory;
import com.ralrelix.internal.persistance.PersistentStore;
import com.ralrelix.internal.rest.context.RequestSender;
import com.ralrelix.internal.rest.context.RestContext;
import com.ralrelix.internal.rest.context.ServerConfig;

import java.util.TimeZone;

public class TimezoneUpdater {


    static final Logger log = LoggerFactory.getLogger(TimezoneUpdater.class.getName());

    private final ServerConfig serverConfig;
    private final RestContext restContext;

    PersistentStore persistentStore;
    private TimeProvider timeProvider;
    private TimezoneRequestLimiter rateLimiter;


    public TimezoneUpdater(RestContext restContext, ServerConfig serverConfig, PersistentStore persistentStore, TimeProvider timeProvider, TimezoneRequestLimiter rateLimiter) {
        this.restContext = restContext;
        this.serverConfig = serverConfig;
        this.persistentStore = persistentStore;
        this.timeProvider = timeProvider;
        this.rateLimiter = rateLimiter;
    }


    public final void updateTimeZone() {
        String serverTimeZoneId = persistentStore.getServerTimeZoneId();

        TimeZone timeZone = timeProvider.getTimeZone();

        if (isSameTimeZone(serverTimeZoneId, timeZone)) {
            return;
        } else if (!rateLimiter.recordAndCheckAllowed()) {
            return;
        }
        // Held in a final local so the anonymous handler below can use it in its log line.
        final String timeZoneId = timeZone.getID();

        String requestUrl = serverConfig.buildUrl("v4", new String[]{"timezone"});
        RequestSender sender = new RequestSender(restContext);
        sender.send(requestUrl, null, new RequestSender.RequestHandler() {
            @Override
            protected void onConnectionResponse(ConnectionResponse response) {
                log.debug("updateServerTimeZone onPutResponse: responseCode = {}", response.getResponseCode());
                if (response.getResponseCode() == 200) {
                    log.debug("updateServerTimeZone: successfully updated time zone: timezoneId = {}", timeZoneId);
                }
            }
        });
    }


    /**
     * A missing stored id counts as different. Ids that differ still count as the same zone when
     * both offsets, daylight saving included, match at the current time. TimeZone.getTimeZone
     * treats an unknown stored id as GMT, so such an id matches only a zone whose offset is
     * currently zero.
     */
    private boolean isSameTimeZone(String serverTimeZoneId, @NonNull TimeZone currentTimeZone) {
        if (serverTimeZoneId == null) {
            return false;
        }

        if (serverTimeZoneId.equals(currentTimeZone.getID())) {
            return true;
        }

        TimeZone serverTimeZone = TimeZone.getTimeZone(serverTimeZoneId);
        long now = this.timeProvider.currentTimeMillis();

        return serverTimeZone.getOffset(now) == currentTimeZone.getOffset(now);
    }
}
