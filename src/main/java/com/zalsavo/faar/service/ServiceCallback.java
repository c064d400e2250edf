/*
 * One outcome: onSuccess with an untyped result, or onFailure with a status and text.
 */
package com.zalsavo.faar.service;

public interface ServiceCallback {
    void onSuccess(Object result);

    void onFailure(int httpStatusCode, String additionalCode);
}
