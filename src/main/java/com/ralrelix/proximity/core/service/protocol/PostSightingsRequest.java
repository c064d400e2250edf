/*
 * Request body for SightingUploader. JsonBeans.toJson writes it as an object with a sightings
 * array and a receiverUuid key, and keys each Sighting by its get methods.
 */
package com.ralrelix.proximity.core.service.protocol;

import com.ralrelix.proximity.core.sighting.Sighting;

import java.util.List;

public class PostSightingsRequest {
    private List<Sighting> sightings;
    private String receiverUuid;

    public List<Sighting> getSightings() {
        return sightings;
    }

    public void setSightings(List<Sighting> sightings) {
        this.sightings = sightings;
    }

    public String getReceiverUuid() {
        return receiverUuid;
    }

    public void setReceiverUuid(String receiverUuid) {
        this.receiverUuid = receiverUuid;
    }
}
