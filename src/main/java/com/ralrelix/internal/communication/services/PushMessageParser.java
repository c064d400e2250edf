package com.ralrelix.internal.communication.services;

import com.ralrelix.internal.communication.InternalCommunication;

import java.util.Map;

/**
 * Reads a Communicate from a push message's data map: its "title" and "text".
 */
public final class PushMessageParser {
    public static InternalCommunication parse(Map<String, String> data) {
        return new InternalCommunication(data.get("title"), data.get("text"));
    }
}
