// Stand-in for the Google Maps SDK (play-services-maps 9.x is not served here), which draws nothing:
// a circle stays on its map's list until remove().
package com.google.android.gms.maps.model;

import java.util.List;

public class Circle {
    private final List<Circle> map;
    private final double radius;
    private final LatLng center;

    public Circle(List<Circle> map, CircleOptions options) {
        this.map = map;
        radius = options.radius;
        center = options.center;
    }

    public void remove() {
        map.remove(this);
    }
}
