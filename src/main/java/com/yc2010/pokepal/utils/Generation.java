/*
 * Turns a centre and a ring range into map points. It lays out a hexagonal grid in metres on a
 * flat local plane, converts each offset to latitude and longitude, and appends the result to the
 * caller's list.
 */
package com.yc2010.pokepal.utils;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * Generates the points a scan visits.
 */
public class Generation {
    /**
     * Scan radius of one point in metres; neighbouring points are 70·√3 m apart, so the circles
     * round them cover the whole hexagon.
     */
    static final double SCAN_RADIUS = 70;
    /**
     * Mean Earth radius in metres; a metre offset divided by it gives an angle in radians.
     */
    static final double EARTH_RADIUS = 6371000;

    /**
     * Adds to out the points of a hexagonal grid round center, ring by ring from ring layer through
     * ring steps: ring 1 is the centre alone, ring k the 6·(k−1) points around it.
     */
    public static void makeHexScanMap(LatLng center, int steps, int layer, List<LatLng> out) {
        // About 121.24 m, the distance between neighbouring grid points.
        double spacing = SCAN_RADIUS * Math.sqrt(3);
        for (int ring = layer; ring <= steps; ring++) {
            // n counts grid steps from the centre. A layer above 1 skips the inner rings, and a
            // layer above steps adds nothing.
            int n = ring - 1;
            if (n == 0) {
                out.add(center);
                continue;
            }
            // Walks the six sides of the ring, n points a side, from corner i towards corner i + 1.
            for (int side = 0; side < 6; side++) {
                double a = Math.toRadians(60 * side), b = Math.toRadians(60 * (side + 1));
                for (int j = 0; j < n; j++) {
                    // At side 0 and j 0 the point lies n steps due east; for n = 1 each side gives
                    // one corner, at 0°, 60° … 300°.
                    double east = spacing * ((n - j) * Math.cos(a) + j * Math.cos(b));
                    double north = spacing * ((n - j) * Math.sin(a) + j * Math.sin(b));
                    // A degree of longitude shrinks with cos(latitude), so the east offset is
                    // divided by it; near the poles that offset grows without bound.
                    out.add(new LatLng(
                            center.latitude + Math.toDegrees(north / EARTH_RADIUS),
                            center.longitude + Math.toDegrees(east / (EARTH_RADIUS * Math.cos(Math.toRadians(center.latitude))))));
                }
            }
        }
    }
}
