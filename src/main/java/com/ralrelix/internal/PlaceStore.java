package com.ralrelix.internal;

import com.zalsavo.faar.protocol.OrganizationPlace;

import java.util.ArrayList;
import java.util.List;

/**
 * The organization's places, as the part of the SDK that syncs them from the server hands them on.
 */
public class PlaceStore {
    private volatile List<OrganizationPlace> places = new ArrayList<>();

    public List<OrganizationPlace> getPlaces() {
        return places;
    }

    public void setPlaces(List<OrganizationPlace> places) {
        this.places = new ArrayList<>(places);
    }
}
