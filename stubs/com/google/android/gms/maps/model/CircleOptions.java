// Stand-in for the Google Maps SDK (play-services-maps 9.x is not served here), which draws nothing.
package com.google.android.gms.maps.model;

public class CircleOptions {
    /**
     * Defaults to 0 here, unlike the real CircleOptions, whose default stroke width is 10.
     */
    float strokeWidth;
    double radius;
    LatLng center;

    public CircleOptions strokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        return this;
    }

    public CircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }
}
