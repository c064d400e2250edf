/*
 * Single-method hook for switching push on or off; FcmServiceToggler implements it.
 */
package com.ralrelix.internal.push;

public interface PushEnabler {
    void setPushEnabled(boolean enabled);
}
