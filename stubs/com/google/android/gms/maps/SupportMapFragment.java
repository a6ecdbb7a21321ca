// Stand-in for the Google Maps SDK (play-services-maps 9.x is not served here), which draws nothing:
// the fragment's view is an empty View, and its one GoogleMap keeps the camera, markers and circles.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new View(inflater.getContext());
    }

    /** Hands the map to the callback later, on the main thread, once the view exists. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        // Any thread may call this here, unlike the Maps SDK, which requires getMapAsync to be
        // called on the main thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (getView() == null) {
                    handler.post(this);
                } else {
                    callback.onMapReady(map);
                }
            }
        });
    }
}
