/*
 * Checks makeHexScanMap for ranges 1 to 3 around one centre. Distances are measured with Android's
 * Location.distanceBetween rather than the flat conversion the grid is built with, so they are
 * compared with a tolerance.
 */
package com.yc2010.pokepal.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GenerationTest {
    private static float metres(LatLng a, LatLng b) {
        float[] result = new float[1];
        Location.distanceBetween(a.latitude, a.longitude, b.latitude, b.longitude, result);
        return result[0];
    }

    @Test
    public void hexGridHasItsRingsSpacedAndInsideTheRangeCircle() {
        LatLng center = new LatLng(40.769791, -73.974578);
        // The rings hold 1, 6 and 12 points, so the totals are 1, 7 and 19.
        int[] counts = {1, 7, 19};
        for (int range = 1; range <= 3; range++) {
            List<LatLng> points = new ArrayList<>();
            Generation.makeHexScanMap(center, range, 1, points);
            assertEquals(counts[range - 1], points.size());
            for (LatLng point : points) {
                // For range 3 the farthest points, the outer ring's corners, are 2 spacings ≈
                // 242.5 m out, inside the 2.5-spacing bound of ≈ 303.1 m.
                assertTrue(metres(center, point) <= 70 * Math.sqrt(3) * (range - 0.5));
                // Each point's nearest neighbour is 70·√3 m away, so no two coincide.
                float nearest = Float.MAX_VALUE;
                for (LatLng other : points) {
                    // Points are compared by identity, so a separate point at the same spot would
                    // count, at distance 0.
                    if (other != point) {
                        nearest = Math.min(nearest, metres(point, other));
                    }
                }
                // Range 1 has no neighbours, so nearest stays at Float.MAX_VALUE; the 0.5 m
                // tolerance absorbs the gap between the flat and the curved distance.
                assertEquals(range == 1 ? Float.MAX_VALUE : 70 * Math.sqrt(3), nearest, 0.5);
            }
        }
    }
}
