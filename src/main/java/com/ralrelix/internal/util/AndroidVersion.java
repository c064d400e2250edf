/*
 * Wraps an Android API level and version name and answers feature checks by comparing the level
 * against fixed thresholds.
 */
package com.ralrelix.internal.util;

public final class AndroidVersion {
    public int apiLevel;
    private String versionName;

    public AndroidVersion(int apiLevel, String versionName) {
        this.apiLevel = apiLevel;
        this.versionName = versionName;
    }
    /**
     * Level 21 and up always passes and below 19 always fails; levels 19 and 20 pass only when the
     * flag is set and the version name is at least 4.4.3. So level 19 with 4.4.2 fails and with
     * 4.4.4 passes.
     */
    public final boolean isSupportedApi(boolean onKitKatChecksPatch) {
        if (this.apiLevel >= 21)
            return true;
        else if (this.apiLevel < 19)
            return false;
        else if (!onKitKatChecksPatch)
            return false;
        else
            return this.isKitKatPatchedOrNewer();
    }

    public final boolean isHoneycombOrNewer() {
        return this.apiLevel >= 11;
    }

    public final boolean isIceCreamSandwichOrNewer() {
        return this.apiLevel >= 14;
    }

    public final boolean isJellyBeanMr2OrNewer() {
        return this.apiLevel >= 18;
    }

    public final boolean isKitKatOrNewer() {
        return this.apiLevel >= 19;
    }

    public final boolean isNougatOrNewer() {
        return this.apiLevel >= 24;
    }

    /**
     * A null version name compares as lower, so this returns false.
     */
    private boolean isKitKatPatchedOrNewer() {
        return VersionComparator.compareVersions(this.versionName, "4.4.3") >= 0;
    }

    public final boolean isKitKatPatched() {
        return this.apiLevel == 19 && this.isKitKatPatchedOrNewer();
    }

    public final boolean isMarshmallowOrNewer() {
        return this.apiLevel >= 23;
    }

    public final boolean isBeforeOreo() {
        return this.apiLevel < 26;
    }
}
