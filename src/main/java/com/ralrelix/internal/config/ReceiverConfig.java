/*
 * Gives the device one receiver UUID: the first getReceiver call makes a random one and stores it,
 * and later calls read it back.
 */
package com.ralrelix.internal.config;

import android.content.SharedPreferences;

import java.util.UUID;

/**
 * This device as a receiver of sightings: its UUID is made once and kept.
 */
public class ReceiverConfig {
    private static final String RECEIVER_UUID = "Receiver_UUID";

    private final SharedPreferences prefs;

    public ReceiverConfig(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /**
     * synchronized, so two first calls on one instance cannot make two UUIDs. apply writes to disk
     * in the background, but the in-memory preferences already hold the value for the next read.
     */
    public synchronized Receiver getReceiver() {
        String uuid = prefs.getString(RECEIVER_UUID, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString(RECEIVER_UUID, uuid).apply();
        }
        return new Receiver(uuid);
    }

    public static class Receiver {
        private final String receiverUUID;

        Receiver(String receiverUUID) {
            this.receiverUUID = receiverUUID;
        }

        public String getReceiverUUID() {
            return receiverUUID;
        }
    }
}
