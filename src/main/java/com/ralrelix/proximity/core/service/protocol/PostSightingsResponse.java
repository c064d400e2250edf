package com.ralrelix.proximity.core.service.protocol;

/**
 * The server's answer to posted sightings; it carries nothing beyond its success.
 */
public class PostSightingsResponse {
}
