// Stand-in for the Google Maps SDK (play-services-maps 9.x is not served here), which draws nothing.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
