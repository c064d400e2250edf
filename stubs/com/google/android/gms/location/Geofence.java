// Stand-in for Play Services' geofence: a circle with a request id.
package com.google.android.gms.location;

public interface Geofence {
    int GEOFENCE_TRANSITION_ENTER = 1;
    int GEOFENCE_TRANSITION_EXIT = 2;
    long NEVER_EXPIRE = -1L;

    String getRequestId();

    double getLatitude();

    double getLongitude();

    float getRadius();

    int getTransitionTypes();

    final class Builder {
        private String requestId;
        private double latitude;
        private double longitude;
        private float radius;
        private int transitionTypes;

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            return this;
        }

        /**
         * Ignored here; Play Services expires the fence after this duration.
         */
        public Builder setExpirationDuration(long durationMillis) {
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            this.transitionTypes = transitionTypes;
            return this;
        }

        /**
         * Builds with nothing set; Play Services throws when the request id, region, expiration or
         * transition types are missing.
         */
        public Geofence build() {
            final String id = requestId;
            final double lat = latitude;
            final double lng = longitude;
            final float r = radius;
            final int types = transitionTypes;
            return new Geofence() {
                public String getRequestId() {
                    return id;
                }

                public double getLatitude() {
                    return lat;
                }

                public double getLongitude() {
                    return lng;
                }

                public float getRadius() {
                    return r;
                }

                public int getTransitionTypes() {
                    return types;
                }
            };
        }
    }
}
