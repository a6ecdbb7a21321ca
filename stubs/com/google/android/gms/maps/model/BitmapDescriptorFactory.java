// Stand-in for the Google Maps SDK (play-services-maps 9.x is not served here), which draws nothing.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {}

    public static BitmapDescriptor fromResource(int resourceId) {
        // No map initialization is needed here, unlike the real factory, which fails if used
        // before the Maps SDK is initialized.
        return new BitmapDescriptor(resourceId);
    }
}
