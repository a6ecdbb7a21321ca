// Stand-in for the Google Maps SDK (play-services-maps 9.x is not served here), which draws nothing.
package com.google.android.gms.maps.model;

public class MarkerOptions {
    String title;
    BitmapDescriptor icon;
    LatLng position;

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }
}
