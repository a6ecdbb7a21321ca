// Stand-in for the Google Maps SDK (play-services-maps 9.x is not served here), which draws nothing.
package com.google.android.gms.maps.model;

public class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        // Kept as given, unlike the real LatLng, which clamps latitude to -90..90 and wraps
        // longitude into -180..180.
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
