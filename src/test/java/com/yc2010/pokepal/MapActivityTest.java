/*
 * Robolectric tests of MapActivity. They cover where the camera starts with and without location
 * permission, a scan against the game server with and without stored credentials, the range
 * circle, marker details with a live countdown, despawn of expired markers, duplicate encounters,
 * the settings screen, and state kept across recreation. The helpers build pokemon relative to the
 * current time and read the activity's pokeMap and the map's markers and circles by reflection.
 */
package com.yc2010.pokepal;

import static com.yc2010.pokepal.TestSupport.field;
import static com.yc2010.pokepal.TestSupport.idleUntilClickable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.support.design.widget.BottomSheetBehavior;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.yc2010.pokepal.objects.PokemonRealm;

import io.realm.Realm;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Every pokemon is a pikachu at the same spot. Only the encounter id, which the activity uses
     * to tell pokemon apart, and the expiry differ; a negative expiresInMs gives one that has
     * already expired.
     */
    private static PokemonRealm pokemon(long encounterId, long expiresInMs) {
        PokemonRealm pokemon = new PokemonRealm();
        pokemon.setEncounterID(encounterId);
        pokemon.setNumber(25);
        pokemon.setName("PIKACHU");
        pokemon.setLat(40.5);
        pokemon.setLng(-73.25);
        pokemon.setExpirationTimeStamp(System.currentTimeMillis() + expiresInMs);
        return pokemon;
    }

    private static MapActivity open() {
        return Robolectric.buildActivity(MapActivity.class).setup().get();
    }

    /**
     * Collects the encounter ids behind the activity's markers, so tests can compare what is shown
     * regardless of marker order.
     */
    private static HashSet<Long> shownEncounters(MapActivity activity) throws Exception {
        HashMap<Marker, PokemonRealm> pokeMap = field(activity, "pokeMap");
        HashSet<Long> ids = new HashSet<>();
        for (PokemonRealm pokemon : pokeMap.values()) {
            ids.add(pokemon.getEncounterID());
        }
        return ids;
    }

    /**
     * Credentials go to the app's named private file, while the range goes to the default
     * preferences that SettingsFragment also writes. ListPreference values are strings, so the
     * range is passed as one.
     */
    private void storeScanSettings(String range) {
        app.getSharedPreferences(app.getString(R.string.preference_file_key), Context.MODE_PRIVATE).edit()
                .putString("PTC_USERNAME", "ash").putString("PTC_PASSWORD", "pikachu").commit();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_scanning_range", range).commit();
    }

    @Test
    public void mapStartsAtTheFallbackAndAsksForLocation() throws Exception {
        MapActivity activity = open();
        GoogleMap map = field(activity, "mMap");
        // With no permission yet, the camera sits on the fallback point at zoom 16 and the
        // my-location layer stays off.
        assertEquals(40.769791, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(-73.974578, map.getCameraPosition().target.longitude, 1e-9);
        assertEquals(16, map.getCameraPosition().zoom, 0);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse((Boolean) field(map, "myLocationEnabled"));

        // Robolectric shows no permission dialog, so the test grants the permission and then
        // delivers the callback itself.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity.onRequestPermissionsResult(MapActivity.MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue((Boolean) field(map, "myLocationEnabled"));
    }

    @Test
    public void mapStartsAtTheLastKnownLocationWhenGranted() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The last location is set for whichever provider getBestProvider picks for empty
        // criteria, including disabled providers.
        String provider = locationManager.getBestProvider(new Criteria(), false);
        Location here = new Location(provider);
        here.setLatitude(51.5);
        here.setLongitude(-0.125);
        shadowOf(locationManager).setLastKnownLocation(provider, here);

        MapActivity activity = open();
        GoogleMap map = field(activity, "mMap");
        assertEquals(51.5, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(-0.125, map.getCameraPosition().target.longitude, 1e-9);
        assertTrue((Boolean) field(map, "myLocationEnabled"));
    }

    @Test
    public void scanShowsTheCatchablePokemonInRange() throws Exception {
        // Range 1 gives one scan point, the centre alone, which matches the progress bar's maximum
        // of 1 checked below.
        storeScanSettings("1");
        MapActivity activity = open();
        View fab = activity.findViewById(R.id.refreshFAB);
        fab.performClick();
        ProgressBar progressBar = (ProgressBar) activity.findViewById(R.id.progressBar);
        assertEquals(1, progressBar.getMax());
        assertEquals(View.VISIBLE, progressBar.getVisibility());

        // The scan runs off the main thread, and the button becomes clickable again once it ends.
        idleUntilClickable(fab);
        // Within 70 m of the fallback centre in stubs/gameserver.txt: 1001 and 1002; 1005 has expired.
        assertEquals(new HashSet<>(Arrays.asList(1001L, 1002L)), shownEncounters(activity));
        assertEquals("Loading finished", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, progressBar.getVisibility());
    }

    @Test
    public void scanWithoutCredentialsFails() throws Exception {
        // No credentials are stored in this test, so the scan must fail and add no markers.
        MapActivity activity = open();
        View fab = activity.findViewById(R.id.refreshFAB);
        fab.performClick();
        idleUntilClickable(fab);
        assertEquals("Loading Fail, Check server status and try again", ShadowToast.getTextOfLatestToast());
        assertTrue(shownEncounters(activity).isEmpty());
    }

    @Test
    public void rangeCircleFollowsTheCameraExceptWhileScanning() throws Exception {
        MapActivity activity = open();
        GoogleMap map = field(activity, "mMap");
        map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(10, 20), 16)));
        List<Circle> circles = field(map, "circles");
        // Exactly one circle exists after the move, centred on the new camera target.
        assertEquals(1, circles.size());
        // 70·√3 × 1.5 ≈ 181.9 m is spacing × (range − 0.5) with range 2, just as range 3 in
        // settingsSetTheRangeTheMapReads gives 2.5; no range is stored in this test.
        assertEquals(70 * Math.sqrt(3) * 1.5, (Double) field(circles.get(0), "radius"), 1e-9);
        assertEquals(10, ((LatLng) field(circles.get(0), "center")).latitude, 0);

        Circle scanned = circles.get(0);
        // scanning is set directly, and while it is true a camera move must leave the scanned
        // area's circle in place and add none.
        activity.scanning = true;
        map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(30, 40), 16)));
        // This checks that the list still holds only the circle from before the move.
        assertEquals(Arrays.asList(scanned), circles);
    }

    @Test
    public void tappingAMarkerShowsItsDetailsAndCountdown() throws Exception {
        // A half-hour zone offset must not shift the countdown's minutes.
        TimeZone zone = TimeZone.getDefault();
        // Asia/Kolkata is UTC+5:30, so formatting the remaining time as a clock time in the
        // default zone would add 30 minutes. The finally block restores the zone for other tests.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            showDetailsAndCountdown();
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    private void showDetailsAndCountdown() throws Exception {
        MapActivity activity = open();
        // An expiry 125 s ahead shows 02:05; if a second passes before the text is read it shows
        // 02:04, which the pattern below also accepts.
        activity.refreshMap(new ArrayList<>(Arrays.asList(pokemon(7, 125000))));
        GoogleMap map = field(activity, "mMap");
        List<Marker> markers = field(map, "markers");
        GoogleMap.OnMarkerClickListener listener = field(map, "onMarkerClickListener");
        // Calls the listener the activity registered, as a tap on the first marker would.
        listener.onMarkerClick(markers.get(0));
        // Runs any main-thread work the click posted before the views are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("PIKACHU", ((TextView) activity.findViewById(R.id.pokemonNameTextView)).getText().toString());
        assertEquals("#25", ((TextView) activity.findViewById(R.id.pokemonIDTextView)).getText().toString());
        assertEquals("40.5, -73.25", ((TextView) activity.findViewById(R.id.latlngTextView)).getText().toString());
        TextView remaining = (TextView) activity.findViewById(R.id.remainTimeTextView);
        assertTrue(remaining.getText().toString(), remaining.getText().toString().matches("02:0[45]"));
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.from(activity.findViewById(R.id.bottomSheet)).getState());

        // Advancing 126 s of looper time, past the 125 s expiry, runs the countdown's remaining
        // ticks until it shows its end text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(126));
        assertEquals("Gone!", remaining.getText().toString());
    }

    @Test
    public void despawnRemovesOnlyExpiredMarkers() throws Exception {
        // The controller is kept so the activity can be destroyed later.
        ActivityController<MapActivity> controller = Robolectric.buildActivity(MapActivity.class).setup();
        MapActivity activity = controller.get();
        // Encounter 1 expired a second ago and encounter 2 has a minute left. After one second of
        // looper time only 1 is removed, from pokeMap, the map's markers and curPokeSet alike.
        activity.refreshMap(new ArrayList<>(Arrays.asList(pokemon(1, -1000), pokemon(2, 60000))));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(new HashSet<>(Arrays.asList(2L)), shownEncounters(activity));
        assertEquals(1, ((List<?>) field(field(activity, "mMap"), "markers")).size());
        assertFalse(((HashSet<?>) field(activity, "curPokeSet")).contains(1L));

        // Once the activity is destroyed, the loop stops rescheduling itself.
        controller.destroy();
        // A ZERO next task time means the main looper has nothing left queued, so the despawn loop
        // did not repost itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void refreshSkipsEncountersAlreadyShown() throws Exception {
        MapActivity activity = open();
        // Two distinct objects share encounter id 3, so the second call must add no marker.
        activity.refreshMap(new ArrayList<>(Arrays.asList(pokemon(3, 60000))));
        activity.refreshMap(new ArrayList<>(Arrays.asList(pokemon(3, 60000))));
        assertEquals(1, ((List<?>) field(field(activity, "mMap"), "markers")).size());
    }

    @Test
    public void settingsSetTheRangeTheMapReads() throws Exception {
        MapActivity activity = open();
        shadowOf(activity).clickMenuItem(R.id.settings);
        // Commits the menu's fragment transaction now, so findFragmentById finds the settings in
        // map_layout.
        activity.getFragmentManager().executePendingTransactions();
        SettingsFragment settings = (SettingsFragment) activity.getFragmentManager().findFragmentById(R.id.map_layout);
        ((ListPreference) settings.findPreference("pref_scanning_range")).setValue("3");
        assertEquals("3", PreferenceManager.getDefaultSharedPreferences(app).getString("pref_scanning_range", ""));
        List<Circle> circles = field(field(activity, "mMap"), "circles");
        assertEquals(1, circles.size());
        assertEquals(70 * Math.sqrt(3) * 2.5, (Double) field(circles.get(0), "radius"), 1e-9);

        // A second press leaves the settings on top, pushed once.
        shadowOf(activity).clickMenuItem(R.id.settings);
        activity.getFragmentManager().executePendingTransactions();
        assertEquals(1, activity.getFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void savedStateRestoresCameraAndPokemon() throws Exception {
        // The controller named second survives recreate, and get() then returns the new activity
        // instance.
        ActivityController<MapActivity> second = Robolectric.buildActivity(MapActivity.class).setup();
        GoogleMap map = field(second.get(), "mMap");
        // The camera and the pokemon differ from the starting state, so a real restore can be told
        // apart from the defaults.
        map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(10, 20), 12)));
        second.get().refreshMap(new ArrayList<>(Arrays.asList(pokemon(4, 60000))));
        // A rotation saves the state, destroys the activity and makes a new one from that state.
        second.recreate();
        CameraPosition camera = ((GoogleMap) field(second.get(), "mMap")).getCameraPosition();
        assertEquals(10, camera.target.latitude, 0);
        assertEquals(20, camera.target.longitude, 0);
        assertEquals(12, camera.zoom, 0);
        assertEquals(new HashSet<>(Arrays.asList(4L)), shownEncounters(second.get()));

        // A real scan is started, then the activity is finished and destroyed while the scan may
        // still be running.
        storeScanSettings("1");
        second.get().findViewById(R.id.refreshFAB).performClick();
        // finish() makes this destruction final, unlike the configuration change above.
        second.get().finish();
        second.destroy();
        // Destroying the activity must have cancelled the scan task and left no PokemonRealm rows
        // in the Realm.
        assertTrue(second.get().mLoadPokemonTask.isCancelled());
        assertTrue(Realm.getInstance(null).where(PokemonRealm.class).findAll().isEmpty());
    }
}
