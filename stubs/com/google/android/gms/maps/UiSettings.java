// Stand-in for the Google Maps SDK (play-services-maps 9.x is not served here), which draws nothing.
package com.google.android.gms.maps;

public class UiSettings {
    /** Nothing is drawn, so there is no toolbar to show or hide. */
    public void setMapToolbarEnabled(boolean enabled) {
    }
}
