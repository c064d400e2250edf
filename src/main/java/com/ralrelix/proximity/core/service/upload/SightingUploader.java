/*
 * Builds the v4/sightings URL from ServerConfig and POSTs the request as JSON through
 * RequestSender. A 2xx answer becomes an empty PostSightingsResponse; anything else becomes a
 * CallbackException with the status and body. The network work runs on the calling thread, which
 * on Android must not be the main thread.
 */
package com.ralrelix.proximity.core.service.upload;

import com.ralrelix.internal.rest.context.RequestSender;
import com.ralrelix.internal.rest.context.RestContext;
import com.ralrelix.internal.rest.context.ServerConfig;
import com.ralrelix.proximity.CallbackException;
import com.ralrelix.proximity.ProximityCallback;
import com.ralrelix.proximity.core.service.protocol.PostSightingsRequest;
import com.ralrelix.proximity.core.service.protocol.PostSightingsResponse;

/**
 * POSTs sightings to the server (v4/sightings).
 */
public class SightingUploader {
    private final RequestSender sender;
    private final ServerConfig serverConfig;

    public SightingUploader(RestContext restContext, ServerConfig serverConfig) {
        this.sender = new RequestSender(restContext);
        this.serverConfig = serverConfig;
    }

    public void postSightings(PostSightingsRequest request, final ProximityCallback<PostSightingsResponse> callback) {
        sender.send("POST", serverConfig.buildUrl("v4", new String[]{"sightings"}), request, new RequestSender.RequestHandler() {
            @Override
            protected void onConnectionResponse(ConnectionResponse response) {
                if (response.isSuccessful()) {
                    callback.onResult(new PostSightingsResponse());
                } else {
                    // A server that could not be reached arrives here with status -1 and the
                    // exception's message as payload.
                    callback.onFailure(new CallbackException(response.getResponseCode(), response.getBody()));
                }
            }
        });
    }
}
