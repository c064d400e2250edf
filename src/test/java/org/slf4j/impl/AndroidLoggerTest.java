/*
 * Robolectric tests of AndroidLogger, the logger LoggerFactory returns here. Each event goes both
 * to Android's log, read back through ShadowLog, and to LogCapture, and both outputs obey the
 * level shared through LogLevelConfig. The tests expect the tag G.Shop for logger a.b.Shop, and
 * restoreLevel puts the level back to INFO after each test.
 */
package org.slf4j.impl;

import android.util.Log;

import com.ralrelix.logging.util.LogCapture;
import com.ralrelix.logging.util.LogCapture.Event;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLog.LogItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AndroidLoggerTest {
    /**
     * Each test logs under its own name, so filtering by name keeps out events captured by other
     * tests.
     */
    private static List<Event> events(String name) {
        return LogCapture.getEvents().stream().filter(e -> e.loggerName.equals(name)).collect(Collectors.toList());
    }

    @After
    public void restoreLevel() {
        LogLevelConfig.getInstance().setLevel(Log.INFO);
    }

    @Test
    public void eventGoesToAndroidLogAndCapture() {
        Logger log = LoggerFactory.getLogger("a.b.Shop");
        LogLevelConfig.getInstance().setLevel(Log.VERBOSE);

        log.trace("open");

        assertTrue(log instanceof AndroidLogger);
        LogItem item = ShadowLog.getLogsForTag("G.Shop").get(0);
        assertEquals(Log.VERBOSE, item.type);
        // Only the end of the Android message is checked, while the captured message must equal
        // the text exactly.
        assertTrue(item.msg.endsWith("open"));
        assertEquals("open", events("a.b.Shop").get(0).message);
    }

    @Test
    public void levelBelowSharedSettingGoesNowhere() {
        Logger log = LoggerFactory.getLogger("a.b.Gate");
        // At WARN the debug and info calls reach neither output; only the warning is logged and
        // captured.
        LogLevelConfig.getInstance().setLevel(Log.WARN);

        log.debug("d");
        log.info("i {}", 1);
        log.warn("w");

        List<LogItem> items = ShadowLog.getLogsForTag("G.Gate");
        assertEquals(1, items.size());
        assertEquals(Log.WARN, items.get(0).type);
        assertEquals(1, events("a.b.Gate").size());
    }

    @Test
    public void throwableIsCapturedWithEvent() {
        Logger log = LoggerFactory.getLogger("a.b.Fail");
        Exception one = new Exception("one");
        Exception two = new Exception("two");

        log.error("failed", one);
        // A throwable after the placeholder arguments is kept as the event's throwable, not used
        // as an argument.
        log.warn("failed {}", "x", two);

        List<Event> events = events("a.b.Fail");
        assertSame(one, events.get(0).throwable);
        assertSame(two, events.get(1).throwable);
        assertSame(one, ShadowLog.getLogsForTag("G.Fail").get(0).throwable);
    }
}
