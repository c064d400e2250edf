/*
 * Joins a base URL, a version and path parts with slashes, without escaping them.
 */
package com.ralrelix.internal.rest.context;

/**
 * The server's base URL, from the manifest setting com.ralrelix.SERVER_URL.
 */
public class ServerConfig {
    private final String baseUrl;

    public ServerConfig(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * With version v4 and path {sightings} the result is the base followed by /v4/sightings; an
     * empty path gives just base/version.
     */
    public String buildUrl(String version, String[] path) {
        StringBuilder url = new StringBuilder(baseUrl).append('/').append(version);
        for (String part : path) {
            url.append('/').append(part);
        }
        return url.toString();
    }
}
