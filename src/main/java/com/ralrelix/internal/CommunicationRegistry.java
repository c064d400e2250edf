/*
 * Process-wide holder of the CommunicationProcessor; SdkInitializer sets it, and it stays null
 * until then.
 */
package com.ralrelix.internal;

import com.ralrelix.internal.communication.services.CommunicationProcessor;

public final class CommunicationRegistry {
    private static final CommunicationRegistry instance = new CommunicationRegistry();

    public CommunicationProcessor communicationService;

    public static CommunicationRegistry getInstance() {
        return instance;
    }
}
