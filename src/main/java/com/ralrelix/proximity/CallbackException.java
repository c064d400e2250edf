package com.ralrelix.proximity;

/**
 * A failed call to the server: its HTTP status and the answer's body.
 */
public class CallbackException extends Exception {
    private final int statusCode;
    private final String payload;

    public CallbackException(int statusCode, String payload) {
        super("Status " + statusCode + ": " + payload);
        this.statusCode = statusCode;
        this.payload = payload;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getPayload() {
        return payload;
    }
}
