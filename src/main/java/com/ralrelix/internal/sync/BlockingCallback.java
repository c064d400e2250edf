package com.ralrelix.internal.sync;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;

/**
 * Lets a job wait for an asynchronous answer; await() throws when the answer was a failure.
 */
public class BlockingCallback<T> {
    private final CountDownLatch latch = new CountDownLatch(1);
    private T result;
    private String failure;

    public void onSuccess(T result) {
        this.result = result;
        latch.countDown();
    }

    public void onFailure(int statusCode, String message) {
        this.failure = statusCode + " " + message;
        latch.countDown();
    }

    public T await() throws InterruptedException, IOException {
        latch.await();
        if (failure != null) {
            throw new IOException("Request failed: " + failure);
        }
        return result;
    }
}
