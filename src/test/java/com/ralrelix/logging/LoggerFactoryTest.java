/*
 * Checks that a debug call through LoggerFactory reaches android.util.Log through the SLF4J
 * binding once the shared level allows debug.
 */
package com.ralrelix.logging;

import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLog.LogItem;
import org.slf4j.impl.LogLevelConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoggerFactoryTest {
    @Test
    public void debugIsHandedOnToSlf4j() {
        // Every logger follows this one level, so finally puts it back to info.
        LogLevelConfig.getInstance().setLevel(Log.DEBUG);
        try {
            LoggerFactory.getLogger("c.d.Facade").debug("n={}", 3);
        } finally {
            LogLevelConfig.getInstance().setLevel(Log.INFO);
        }

        // The call on c.d.Facade is expected under tag G.Facade.
        LogItem item = ShadowLog.getLogsForTag("G.Facade").get(0);
        assertEquals(Log.DEBUG, item.type);
        // endsWith allows a prefix before the message; the {} placeholder is filled with 3.
        assertTrue(item.msg.endsWith("n=3"));
    }
}
