/*
 * Takes one outcome of a call: onResult, or onFailure with its cause.
 */
package com.ralrelix.proximity;

public interface ProximityCallback<T> {
    void onResult(T result);

    void onFailure(CallbackException cause);
}
