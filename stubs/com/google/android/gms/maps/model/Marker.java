// Stand-in for the Google Maps SDK (play-services-maps 9.x is not served here), which draws nothing:
// a marker stays on its map's list until remove().
package com.google.android.gms.maps.model;

import java.util.List;

public class Marker {
    private final List<Marker> map;
    private final String title;
    private final BitmapDescriptor icon;
    private final LatLng position;

    public Marker(List<Marker> map, MarkerOptions options) {
        this.map = map;
        title = options.title;
        icon = options.icon;
        position = options.position;
    }

    public void remove() {
        map.remove(this);
    }
}
