package com.zalsavo.faar.service.location.sensors.playservices;

import android.support.annotation.Nullable;

import com.ralrelix.logging.Logger;
import com.ralrelix.logging.LoggerFactory;
import com.zalsavo.faar.protocol.GeoFenceCircle;
import com.zalsavo.faar.protocol.GeoFencePolygon;
import com.zalsavo.faar.protocol.Location;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

/**
 * Turns a place polygon into one enclosing circle, working in a flat local plane measured in
 * metres.
 */
class PolygonCircleConverter {
    private static final Logger logger = LoggerFactory.getLogger(PolygonCircleConverter.class.getName());

    /**
     * Convert a geofence polygon to a geofence circle - this can be used to add regions of interest
     * to the GeofencingClient.
     *
     * @param polygon The polygon to convert
     * @return the enclosing circle, or null if the function failed
     */
    @Nullable
    final GeoFenceCircle toGeoFenceCircle(GeoFencePolygon polygon) {
        // Each vertex is projected relative to the previous one and the offsets are summed, so the
        // first vertex sits at (0, 0) and the others are metres east (x) and north (y) of it.
        List<Location> locations        = polygon.getLocations();
        Point2D[]      cartesianPolygon = new Point2D[locations.size()];
        int            i                = 0;
        Location       last             = null;

        for (Location location : locations) {
            if (i == 0) {
                cartesianPolygon[i] = new Point2D(0, 0);
            } else {
                Point2D projected = projectOffset(last, location);
                cartesianPolygon[i] = new Point2D(cartesianPolygon[i - 1].x + projected.x,
                                                  cartesianPolygon[i - 1].y + projected.y);
            }

            i++;
            last = location;
        }

        List<Point2D> safePoints = new ArrayList<>(Arrays.asList(cartesianPolygon));
        // Shuffling gives Welzl's algorithm its expected linear running time.
        Collections.shuffle(safePoints);
        Circle2D boundingCircle = welzl(reverseToDeque(safePoints), new ArrayDeque<Point2D>());

        // Null for an empty or single-vertex polygon, or when the boundary points are collinear,
        // so the first location is never read for an empty polygon.
        if (boundingCircle == null) {
            return null;
        }

        Location first      = polygon.getLocationAtIndex(0);
        double   refLatRad  = Math.toRadians(first.getLatitude());
        double   refLongRad = Math.toRadians(first.getLongitude());
        // Inverse of projectOffset: metres divided by the 6,378,137 m earth radius give radians.
        // Example: y = 1000 m gives about 1.568e-4 rad, roughly 0.009 degrees of latitude.
        double   latDelta   = boundingCircle.y / 6.378137E06;
        double   longDelta  = boundingCircle.x / 6.378137E06;
        double   scale = Math.cos(refLatRad + latDelta / 2.0);

        // The scale is zero only at a pole; skipping the division there avoids an infinite
        // longitude.
        if (scale != 0) {
            longDelta /= scale;
        }

        double latitude  = refLatRad + latDelta;
        double longitude = refLongRad + longDelta;
        Location circleCenterLocation = new Location();
        circleCenterLocation.setLatitude(Math.toDegrees(latitude));
        circleCenterLocation.setLongitude(Math.toDegrees(longitude));
        GeoFenceCircle converted = new GeoFenceCircle();
        converted.setLocation(circleCenterLocation);
        // Example: a 500 m circle becomes ceil(501.0) = 501 m.
        converted.setRadius((int) Math.ceil(boundingCircle.radius * 1.002)); // small safety margin on the radius
        converted.setUuid(polygon.getUuid());
        return converted;
    }


    /**
     * Calculate the cartesian offset of two points.
     * Rough approximation of the Mercator formula.
     *
     * @param ref    A reference point to center the map
     * @param locAt  A point which is some distance from the reference point
     * @return the point as a cartesian offset from reference.
     */
    static Point2D projectOffset(Location ref, Location locAt) {
        // Equirectangular approximation: x = dLong * cos(mean latitude) * R, y = dLat * R.
        // Example: 0.001 degrees of longitude at latitude 60 is about 55.7 m.
        double refLatRad = Math.toRadians(ref.getLatitude());
        double refLongRad = Math.toRadians(ref.getLongitude());
        double locLatRad = Math.toRadians(locAt.getLatitude());
        double locLongRad = Math.toRadians(locAt.getLongitude());
        double deltaLat = locLatRad - refLatRad;
        double deltaLong = locLongRad - refLongRad;
        double meanLat = (ref.getLatitude() + locAt.getLatitude()) / 2.0;
        double xDelta = deltaLong * Math.cos(Math.toRadians(meanLat)) * 6.378137E06;
        double yDelta = deltaLat * 6.378137E06;
        return new Point2D(xDelta, yDelta);
    }

    /**
     * The last element of the collection ends up at the head of the deque.
     */
    private static <T> Deque<T> reverseToDeque(Collection<T> collection) {
        Deque<T> reversed = new ArrayDeque<>();

        for (T t : collection) {
            reversed.addFirst(t);
        }

        return reversed;
    }

    /**
     * Use Welzl's randomized algorithm to create a minimum enclosing circle covering all points.
     *
     * @param pt The points to enclose
     * @param bd The temporary boundary of the enclosing circle
     * @return the enclosing circle.
     */
    private Circle2D welzl(Deque<Point2D> pt, Deque<Point2D> bd) {
        if (pt.isEmpty() || bd.size() == 3) {
            return circleFromBoundary(bd);
        } else {
            Point2D p = pt.removeFirst();
            Circle2D result = welzl(pt, bd);

            // A null result counts as not containing p, so p is forced onto the boundary.
            if (result == null || !result.contains(p)) {
                bd.addFirst(p);
                result = welzl(pt, bd);
                // Undo the push so bd is unchanged for the caller.
                bd.removeFirst();
            }

            // Restoring p leaves pt as the caller passed it.
            pt.addFirst(p);
            return result;
        }
    }


    /**
     * Constructs a smallest circle that touches 2 or 3 points on its boundary.
     * Set 'b' contains the circle boundary.
     */
    private static Circle2D circleFromBoundary(Deque<Point2D> points) {
        // Zero or one boundary point yields null rather than a zero-radius circle.
        List<Point2D> b = new ArrayList<>(points);

        // Circle passes through a line
        if (b.size() == 2) {
            Point2D a = b.get(0);
            Point2D p2 = b.get(1);
            double centerX = (a.x + p2.x) / 2.0;
            double centerY = (a.y + p2.y) / 2.0;
            double radius = a.distanceTo(p2) / 2.0;
            return new Circle2D(centerX, centerY, radius);
        }
        // Circle passes through a triangle
        else if (b.size() == 3) {
            Point2D a = b.get(0);
            Point2D p2 = b.get(1);
            Point2D c = b.get(2);

            // d is zero exactly when the three points are collinear.
            double d = (a.x * (p2.y - c.y) + p2.x * (c.y - a.y) + c.x * (a.y - p2.y)) * 2.0;

            if (d == 0) {
                return null; // collinear points have no circumscribed circle
            }

            double a2 = a.x * a.x + a.y * a.y;
            double b2 = p2.x * p2.x + p2.y * p2.y;
            double c2 = c.x * c.x + c.y * c.y;

            // Circumcentre of the triangle; the radius is its distance to any vertex.
            double x = (a2 * (p2.y - c.y) + b2 * (c.y - a.y) + c2 * (a.y - p2.y)) / d;
            double y = (a2 * (c.x - p2.x) + b2 * (a.x - c.x) + c2 * (p2.x - a.x)) / d;
            Point2D center = new Point2D(x, y);
            return new Circle2D(center, center.distanceTo(a));
        }

        return null;
    }

    static class Point2D {
        final double x;
        final double y;

        Point2D(double x, double y) {
            this.x = x;
            this.y = y;
        }


        final double distanceTo(Point2D point) {
            return Math.sqrt(Math.pow(point.x - x, 2) +
                             Math.pow(point.y - y, 2));
        }
    }

    final static class Circle2D extends Point2D {
        final double radius;

        Circle2D(double x, double y, double radius) {
            super(x, y);
            this.radius = radius;
        }

        Circle2D(Point2D location, double radius) {
            this(location.x, location.y, radius);
        }

        final boolean contains(Point2D point) {
            // Points exactly on the boundary count as inside.
            return this.distanceTo(point) <= this.radius;
        }
    }
}
