// Stand-in for the SDK's server, which can't be had here: a small HTTP server on 127.0.0.1 that
// keeps what the SDK sends (the push detail, the device's time zone, the sightings) and shows it
// at GET /state.
package com.ralrelix.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class ServerStandIn implements HttpHandler {
    private final HttpServer server;
    private JSONObject pushDetail;
    private String timeZone;
    private String receiverUuid;
    private final JSONArray sightings = new JSONArray();

    public ServerStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized JSONObject state() {
        try {
            return new JSONObject()
                    .put("pushDetail", pushDetail == null ? JSONObject.NULL : new JSONObject(pushDetail.toString()))
                    .put("timeZone", timeZone == null ? JSONObject.NULL : timeZone)
                    .put("receiverUuid", receiverUuid == null ? JSONObject.NULL : receiverUuid)
                    .put("sightings", new JSONArray(sightings.toString()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int code = 200;
        String answer = "{}";
        try {
            synchronized (this) {
                switch (exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath()) {
                    case "PUT /v4/pushdetail":
                        pushDetail = new JSONObject(body);
                        answer = body;
                        break;
                    case "DELETE /v4/pushdetail":
                        pushDetail = null;
                        break;
                    case "PUT /v4/timezone":
                        timeZone = exchange.getRequestHeaders().getFirst("X-Time-Zone");
                        break;
                    case "POST /v4/sightings":
                        JSONObject request = new JSONObject(body);
                        receiverUuid = request.getString("receiverUuid");
                        JSONArray posted = request.getJSONArray("sightings");
                        for (int i = 0; i < posted.length(); i++) {
                            sightings.put(posted.get(i));
                        }
                        break;
                    case "GET /state":
                        answer = state().toString();
                        break;
                    default:
                        code = 404;
                        answer = "{\"error\":\"unknown request\"}";
                }
            }
        } catch (JSONException e) {
            code = 400;
            answer = JSONObject.quote(e.getMessage());
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
