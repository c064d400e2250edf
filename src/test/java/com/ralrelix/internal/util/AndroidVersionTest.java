/*
 * Checks which API levels and releases AndroidVersion accepts, and how VersionComparator orders
 * version strings.
 */
package com.ralrelix.internal.util;

import org.junit.Test;

import static com.ralrelix.internal.util.VersionComparator.compareVersions;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AndroidVersionTest {
    @Test
    public void supportedFromLollipop() {
        // API 18 fails even with the flag set; API 21 passes with it cleared.
        assertFalse(new AndroidVersion(18, "4.4.4").isSupportedApi(true));
        assertTrue(new AndroidVersion(21, "5.0").isSupportedApi(false));
    }

    @Test
    public void kitKatOnlyWithPatchCheckAndPatch() {
        // API 19 passes only with the flag set and release 4.4.3; with the flag cleared, 4.4.4
        // fails, and 4.4.2 fails even with it set.
        assertFalse(new AndroidVersion(19, "4.4.4").isSupportedApi(false));
        assertFalse(new AndroidVersion(19, "4.4.2").isSupportedApi(true));
        assertTrue(new AndroidVersion(19, "4.4.3").isSupportedApi(true));
    }

    @Test
    public void numbersCompareByValue() {
        // Parts compare as numbers, so 10 beats 9; 1.0 equals 1; null orders before a version.
        assertEquals(1, (int) compareVersions("1.10", "1.9"));
        assertEquals(0, (int) compareVersions("1.0", "1"));
        assertEquals(-1, (int) compareVersions(null, "1"));
    }

    @Test
    public void numberWithLettersComparesByValue() {
        // The leading number of each part decides: 10a beats 9b, and 1-beta ranks below 2.
        assertEquals(1, (int) compareVersions("4.4.10a", "4.4.9b"));
        assertEquals(-1, (int) compareVersions("2.1-beta", "2.2"));
    }
}
