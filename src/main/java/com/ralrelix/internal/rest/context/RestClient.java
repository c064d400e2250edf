/*
 * Sends a bean by PUT through its own RequestSender. On a 2xx answer it parses the body into a
 * JSONObject and fills a new instance of the given type with JsonBeans.fromJson before calling
 * onSuccess.
 */
package com.ralrelix.internal.rest.context;

import com.ralrelix.internal.util.JsonBeans;
import com.zalsavo.faar.service.ServiceCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * PUTs a bean to the server; a successful answer is read back as the same type.
 */
public class RestClient<T> {
    private final RequestSender sender;

    public RestClient(RestContext restContext) {
        this.sender = new RequestSender(restContext);
    }

    public void send(String url, T body, final Class<T> type, final ServiceCallback callback) {
        sender.send("PUT", url, body, new RequestSender.RequestHandler() {
            @Override
            protected void onConnectionResponse(ConnectionResponse response) {
                if (!response.isSuccessful()) {
                    callback.onFailure(response.getResponseCode(), response.getBody());
                    return;
                }
                try {
                    callback.onSuccess(JsonBeans.fromJson(new JSONObject(response.getBody()), type));
                } catch (JSONException | IllegalArgumentException e) {
                    callback.onFailure(response.getResponseCode(), "Unreadable answer: " + response.getBody());
                }
            }
        });
    }
}
