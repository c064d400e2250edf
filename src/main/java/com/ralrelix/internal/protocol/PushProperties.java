/*
 * Holds a device's push state for the server as four nullable fields, each read and written only
 * through its own getter and setter. Nothing is checked or derived here, so any mix of set and
 * null fields is allowed.
 */
package com.ralrelix.internal.protocol;

public class PushProperties {
    /**
     * Boxed, so null stays distinct from false.
     */
    private Boolean enabled;
    private String senderId;
    private String provisionalToken;
    private String pushRegistrationId;

    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getProvisionalToken() {
        return provisionalToken;
    }

    public void setProvisionalToken(String provisionalToken) {
        this.provisionalToken = provisionalToken;
    }

    public String getPushRegistrationId() {
        return pushRegistrationId;
    }

    public void setPushRegistrationId(String pushRegistrationId) {
        this.pushRegistrationId = pushRegistrationId;
    }
}
