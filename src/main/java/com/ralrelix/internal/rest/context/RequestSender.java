/*
 * Opens an HttpURLConnection for the URL, applies the method and every header from
 * RestContext.getHeaders, and writes a non-null body as UTF-8 JSON built by JsonBeans.toJson. It
 * then reads the status and the whole answer text into a ConnectionResponse. That response goes to
 * the handler only after the connection work ends, so handler code runs inside send.
 */
package com.ralrelix.internal.rest.context;

import com.ralrelix.internal.util.JsonBeans;
import com.ralrelix.logging.Logger;
import com.ralrelix.logging.LoggerFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Sends one request to the server on the calling thread, the body as JSON, and hands the answer
 * to the handler. A request that cannot reach the server is answered with code -1.
 */
public class RequestSender {
    private static final Logger log = LoggerFactory.getLogger(RequestSender.class.getName());

    private final RestContext restContext;

    public RequestSender(RestContext restContext) {
        this.restContext = restContext;
    }

    /**
     * Shorthand for a PUT.
     */
    public void send(String url, Object body, RequestHandler handler) {
        send("PUT", url, body, handler);
    }

    /**
     * The handler is called once, after a response or after an IOException; a
     * MalformedURLException for a bad URL counts as an IOException. Any other exception, such as
     * an IllegalArgumentException from JsonBeans.toJson, leaves send without calling the handler.
     */
    public void send(String method, String url, Object body, RequestHandler handler) {
        RequestHandler.ConnectionResponse response;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            for (Map.Entry<String, String> header : restContext.getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            // Output is enabled only when there is a body, so a DELETE with a null body sends
            // none.
            if (body != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(JsonBeans.toJson(body).toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            // Statuses of 400 and up arrive on the error stream, which can be null when no body
            // was sent; that case becomes an empty body.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            response = new RequestHandler.ConnectionResponse(code, in == null ? "" : readAll(in));
            connection.disconnect();
        } catch (IOException e) {
            log.debug("Request failed: {}", e);
            // String.valueOf turns a null message into the text null, so getBody never returns
            // null.
            response = new RequestHandler.ConnectionResponse(-1, String.valueOf(e.getMessage()));
        }
        handler.onConnectionResponse(response);
    }

    private static String readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read blocks until it gets at least one byte and returns -1 at the end of the stream,
            // which ends the loop.
            for (int n; (n = input.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    public abstract static class RequestHandler {
        protected abstract void onConnectionResponse(ConnectionResponse response);

        public static class ConnectionResponse {
            private final int responseCode;
            private final String body;

            ConnectionResponse(int responseCode, String body) {
                this.responseCode = responseCode;
                this.body = body;
            }

            public int getResponseCode() {
                return responseCode;
            }

            public String getBody() {
                return body;
            }

            /**
             * Only 2xx counts: 204 passes, while 304, 404 and the -1 of an unreached server fail.
             */
            public boolean isSuccessful() {
                return responseCode >= 200 && responseCode < 300;
            }
        }
    }
}
