/*
 * Sends a DELETE with no body and reports a 2xx answer as onSuccess(null), discarding the body.
 * Any other status, or -1 when the server could not be reached, goes to onFailure with the
 * answer's text.
 */
package com.ralrelix.internal.rest.context;

import com.zalsavo.faar.service.ServiceCallback;

public class RestDeleteClient {
    private final RequestSender sender;

    public RestDeleteClient(RestContext restContext) {
        this.sender = new RequestSender(restContext);
    }

    public void delete(String url, final ServiceCallback callback) {
        sender.send("DELETE", url, null, new RequestSender.RequestHandler() {
            @Override
            protected void onConnectionResponse(ConnectionResponse response) {
                if (response.isSuccessful()) {
                    callback.onSuccess(null);
                } else {
                    callback.onFailure(response.getResponseCode(), response.getBody());
                }
            }
        });
    }
}
