/*
 * Works out, for one location reading, which geofences to drop and which to register. The
 * constructor picks the places nearest the reading into placesByUuid, first turning polygon fences
 * into circles where needed. getRemovalIds lists stored ids outside that set, and buildRequest
 * adds the user fences for the current mode plus any nearest places not already stored.
 * GeofenceManager calls getRemovalIds before buildRequest and later reads removalIds and request,
 * so these fields carry results from one step to the next.
 */
package com.zalsavo.faar.service.location.sensors.playservices;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralrelix.internal.ComponentLocator;
import com.ralrelix.internal.protocol.UserLocationGeofenceMode;
import com.ralrelix.logging.Logger;
import com.ralrelix.logging.LoggerFactory;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.zalsavo.faar.protocol.GeoFenceCircle;
import com.zalsavo.faar.protocol.Location;
import com.zalsavo.faar.protocol.OrganizationPlace;
import com.ralrelix.internal.ServiceRegistry;
import com.zalsavo.faar.service.location.LocationReading;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

class GeofenceRequestBuilder {

    private static final Logger logger = LoggerFactory.getLogger(GeofenceRequestBuilder.class.getName());
    RequestedGeofenceStore  geofenceStore;
    /**
     * Set by buildRequest when it builds a request, and read by AddGeofencesTask to record the
     * registered ids.
     */
    GeofencingRequest       request;
    /**
     * Set only by getRemovalIds(); null until then.
     */
    List<String>            removalIds;

    private UserLocationGeofenceMode mode;

    private boolean                     includePlaces;
    private PolygonCircleConverter      circleCalculator;
    private Map<String, OrganizationPlace> placesByUuid;
    private LocationReading                center;

    GeofenceRequestBuilder(RequestedGeofenceStore geofenceStore,
                           LocationReading center, UserLocationGeofenceMode mode, boolean includePlaces) {
        this.geofenceStore = geofenceStore;
        this.center = center;
        int reserved = ComponentLocator.getInstance().appSettings.getRegionsReservedForApp();
        // Keeps at most 98 minus the reserved count; with 10 reserved, that is the 88 nearest
        // places. If more than 98 are reserved, the budget starts negative and every place is
        // kept.
        placesByUuid =  selectNearestPlaces(this.center, 98 - reserved);
        this.mode = mode;
        this.includePlaces = includePlaces;
    }

    final List<String> getRemovalIds() {
        // Recomputed on each call from the store's contents at that moment.
        removalIds = excludeIds(placesByUuid);
        return removalIds;
    }

    @Nullable
    final GeofencingRequest buildRequest() {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder()
                .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER | GeofencingRequest.INITIAL_TRIGGER_EXIT);
        boolean hasGeofences = addUserFence(builder, center);

        if (includePlaces) {
            hasGeofences |= addPlaceFences(builder, placesByUuid);
        }

        try {
            if (hasGeofences) {
                // With no fences to add, request keeps its earlier value, which is null on a new
                // builder, and that value is returned.
                request = builder.build();
            }
        }
        catch (IllegalArgumentException e) {
            return null;
        }

        return request;
    }

    private List<String> excludeIds(Map<String, OrganizationPlace> permitted) {
        List<String> exclude = new ArrayList<>();

        // The user fence ids are stored too and are never among the place uuids. Each update
        // therefore removes them, and buildRequest adds them again at the new reading.
        for (String uuid : geofenceStore.getGeofenceUuids()) {
            if (!permitted.containsKey(uuid)) {
                exclude.add(uuid);
            }
        }

        return exclude;
    }

    private boolean addUserFence(GeofencingRequest.Builder builder, LocationReading reading) {
        boolean hasGeofences = false;
        Location location = new Location();
        location.setLatitude(reading.latitude);
        location.setLongitude(reading.longitude);

        // The user fences are centred on the reading: 50 m for the tight fence and 2250 m for the
        // safety fence. OFF adds none, so the result then depends only on the place fences.
        switch (mode) {
            case OFF:
                break;
            case SMALL:
                builder.addGeofence(buildGeofence(location, 50, "tight_geofence", false));
                hasGeofences = true;
                break;
            case LARGE:
                builder.addGeofence(buildGeofence(location, 2250, "safety_geofence", false));
                hasGeofences = true;
                break;
            case SMALL_AND_LARGE:
                builder.addGeofence(buildGeofence(location, 50, "tight_geofence", false));

                builder.addGeofence(buildGeofence(location, 2250, "safety_geofence", false));
                hasGeofences = true;
                break;
            default:
                hasGeofences = true;
                break;
        }

        return hasGeofences;
    }

    private boolean addPlaceFences(GeofencingRequest.Builder builder,
                                Map<String, OrganizationPlace> permitted) {
        boolean hasGeofences = false;

        for (OrganizationPlace place : permitted.values()) {
            // Places already in the store stay registered, so they are not added again.
            if (geofenceStore.getGeofenceUuids().contains(place.getUuid())) {
                continue;
            }
            GeoFenceCircle circle = place.getGeoFenceCircle();
            // A place whose polygon could not be converted has no circle, so it gets no fence.
            Geofence geofence = circle == null ? null : buildGeofence(circle.getLocation(),
                                                                      circle.getRadius(), place.getUuid(), true);

            if (geofence != null) {
                builder.addGeofence(geofence);
                hasGeofences = true;
            }
        }

        return hasGeofences;
    }

    private static Geofence buildGeofence(Location location, int radiusMeters, String uuid, boolean permanent) {
        Geofence.Builder builder = new Geofence.Builder();
        // Radii below 50 m are raised to 50, so a 30 m place circle becomes 50 m.
        int fence = Math.max(radiusMeters, 50);
        builder.setCircularRegion(location.getLatitude(), location.getLongitude(), fence);
        builder.setRequestId(uuid);
        builder.setExpirationDuration(Geofence.NEVER_EXPIRE);
        // User fences report only exits, while place fences, marked permanent, report both
        // entering and leaving.
        int type = Geofence.GEOFENCE_TRANSITION_EXIT;

        if (permanent) {
            type |= Geofence.GEOFENCE_TRANSITION_ENTER;
        }

        builder.setTransitionTypes(type);
        return builder.build();
    }

    private Map<String, OrganizationPlace> selectNearestPlaces(LocationReading location, int amount) {
        SortedSet<PlaceDistance> sorted = new TreeSet<>();

        for (OrganizationPlace place : ServiceRegistry.getInstance().placeStore.getPlaces()) {
            // The converted circle is stored on the place object itself, so later builders reuse
            // it instead of converting again.
            if (place.getGeoFenceCircle() == null && place.getGeoFencePolygon() != null) {
                place.setGeoFenceCircle(getCircleCalculator()
                                                .toGeoFenceCircle(place.getGeoFencePolygon()));
            }

            GeoFenceCircle circle = place.getGeoFenceCircle();
            Integer distance;

            if (circle == null) {
                // A place without a fence sorts last.
                distance = Integer.MAX_VALUE;
            } else {
                Location origin = new Location();
                origin.setLatitude(location.latitude);
                origin.setLongitude(location.longitude);
                // distance between the reading and the edge of the place's circle
                distance = Math.abs((int) PolygonCircleConverter.projectOffset(origin, circle.getLocation())
                        .distanceTo(new PolygonCircleConverter.Point2D(0.0, 0.0))
                        - circle.getRadius());
            }

            sorted.add(new PlaceDistance(place, distance));
        }

        Map<String, OrganizationPlace> permitted = new HashMap<>();

        for (PlaceDistance distance : sorted) {
            // Post-decrement check, so an amount of 2 stops after two entries; the set's ordering
            // makes these the nearest.
            if (amount-- == 0) {
                break;
            }

            permitted.put(distance.place.getUuid(), distance.place);
        }

        return permitted;
    }

    private PolygonCircleConverter getCircleCalculator() {
        if (circleCalculator == null) {
            circleCalculator = new PolygonCircleConverter();
        }

        return circleCalculator;
    }

    final class PlaceDistance implements Comparable<PlaceDistance> {
        private final OrganizationPlace place;
        private final int               distance;

        PlaceDistance(@NonNull OrganizationPlace place, int distance) {
            this.place = place;
            this.distance = distance;
        }

        /**
         * Orders by ascending distance to the fence edge, then by uuid, so places at equal
         * distances are all kept.
         */
        @Override
        public final int compareTo(@NonNull PlaceDistance other) {
            int order = Integer.compare(this.distance, other.distance);
            return order != 0 ? order : this.place.getUuid().compareTo(other.place.getUuid());
        }
    }
}
