/*
 * Scans for Pokémon around the map's camera centre and shows each one found as a marker until it
 * expires. A FAB press fills searchQueue with hexagon grid points from Generation and starts
 * LoadPokemonTask, which logs in to PTC with saved credentials and queries each point in the
 * background. Each point's results go to refreshMap on the main thread. Markers live in pokeMap,
 * deduplicated by encounter ID through curPokeSet, and a one-second loop removes expired ones.
 * Records are written to Realm on state save, reloaded in onMapReady, and deleted when the
 * activity finishes.
 */
package com.yc2010.pokepal;

import POGOProtos.Map.Pokemon.MapPokemonOuterClass;
import POGOProtos.Networking.Envelopes.RequestEnvelopeOuterClass;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.pokegoapi.api.PokemonGo;
import com.pokegoapi.api.map.MapObjects;
import com.pokegoapi.auth.PtcCredentialProvider;
import com.yc2010.pokepal.objects.PokemonRealm;
import com.yc2010.pokepal.utils.Generation;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.TimeZone;

import okhttp3.OkHttpClient;

public class MapActivity extends AppCompatActivity implements OnMapReadyCallback {

    static final int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1;

    /**
     * Null until onMapReady runs, which is why the FAB handler checks it before scanning.
     */
    private GoogleMap mMap;
    FloatingActionButton mFab;
    LoadPokemonTask mLoadPokemonTask;
    /**
     * Filled by createHexagonSearchQueue and drained one point per pass by
     * LoadPokemonTask.doInBackground.
     */
    private Queue<LatLng> searchQueue = new LinkedList<>();
    /**
     * Maps each marker on the map to the record it shows. setBottomsheet looks records up here,
     * the despawn loop removes expired entries, and onSaveInstanceState writes the values to
     * Realm.
     */
    private HashMap<Marker, PokemonRealm> pokeMap = new HashMap<>();
    /**
     * Encounter IDs that already have a marker, so overlapping scan points returning the same
     * Pokémon add only one marker. An ID is dropped when its marker expires.
     */
    private HashSet<Long> curPokeSet = new HashSet<>();
    /**
     * The single bounding circle currently drawn; showBounding removes it before drawing a new
     * one.
     */
    Circle mBounding;
    /**
     * Default preferences, holding pref_scanning_range and pref_sound_notification. Credentials
     * and NEW_ICON are read from the separate file named by preference_file_key.
     */
    SharedPreferences mSharedPref;
    /**
     * Countdown for the marker shown in the bottom sheet; only one runs at a time.
     */
    CountDownTimer timer;
    /**
     * True from onPreExecute to onPostExecute, and while true showBounding does nothing, so the
     * circle stays where the scan started.
     */
    Boolean scanning = false;
    /**
     * Kept in a field because SharedPreferences does not hold registered listeners strongly, so a
     * listener held only locally could be collected and stop firing.
     */
    SharedPreferences.OnSharedPreferenceChangeListener listener;
    /**
     * Camera restored from saved state, used by onMapReady instead of the default position.
     */
    CameraPosition lastCameraPosition = null;
    /**
     * Guards against a second despawn loop if onMapReady runs again on this instance.
     */
    boolean timerStart = false;

    private Realm realm;
    private RealmConfiguration realmConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);

        mapFragment.getMapAsync(this);
        mSharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        mFab = findViewById(R.id.refreshFAB);
        mFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("MapsActivity", "FAB got pressed");
                if (mMap != null) {
                    createHexagonSearchQueue();
                    search();
                }
            }
        });

        // The Realm opened here is used only on the main thread and is closed in onDestroy.
        realmConfig = new RealmConfiguration.Builder(MapActivity.this).build();
        realm = Realm.getInstance(realmConfig);
        // Each key falls back to its default if missing. That happens when state was saved before
        // the map was ready, since onSaveInstanceState writes camera keys only when mMap is set.
        if (savedInstanceState != null) {
            double lastCameraLat = savedInstanceState.getDouble("CameraLat", 40.769791);
            double lastCameraLng = savedInstanceState.getDouble("CameraLng", -73.974578);
            float lastZoomLevel = savedInstanceState.getFloat("CameraZoom", 16);

            lastCameraPosition = CameraPosition.builder()
                    .target(new LatLng(lastCameraLat, lastCameraLng))
                    .zoom(lastZoomLevel)
                    .build();
        }
    }


    /**
     * Manipulates the map once available.
     * This callback is triggered when the map is ready to be used.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.getUiSettings().setMapToolbarEnabled(false);
        mMap.setIndoorEnabled(false);
        enableMyLocation();
        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(final Marker marker) {
                setBottomsheet(marker);
                // Returning false keeps the map's default marker behaviour, which centres the
                // camera on the marker and shows its info window.
                return false;
            }
        });
        // Fallback centre, replaced below by the last known location when permission is granted
        // and the provider has a fix.
        LatLng location = new LatLng(40.769791, -73.974578);
        LocationManager service = (LocationManager) getSystemService(LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        String provider = service.getBestProvider(criteria, false);
        // Manifest here is android.Manifest, because the explicit import shadows this package's
        // own Manifest class.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED && service.getLastKnownLocation(provider) != null) {
            location = new LatLng(service.getLastKnownLocation(provider).getLatitude(), service.getLastKnownLocation(provider).getLongitude());
        }
        CameraPosition cameraPosition = null;
        if(lastCameraPosition != null) {
            cameraPosition = lastCameraPosition;
        } else {
            cameraPosition = new CameraPosition.Builder()
                    .target(location)      // Sets the center of the map to location
                    .zoom(16)                   // Sets the zoom
                    .build();                   // Creates a CameraPosition from the builder
        }
        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        // Copies every stored record into a list. After a rotation this holds what
        // onSaveInstanceState wrote; after the activity finished, onDestroy deleted them, so it is
        // empty.
        ArrayList<PokemonRealm> results = new ArrayList<PokemonRealm>(realm.where(PokemonRealm.class).findAll());
        refreshMap(results);
        if(!timerStart) {
            startDespawnTimer();
            timerStart = true;
        }
        mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                // Keeps the circle centred on the camera as the user pans.
                showBounding();
            }
        });
        listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                // A new range changes the circle's radius, so it is redrawn.
                if(key.equals("pref_scanning_range")) {
                    showBounding();
                }
            }
        };
        mSharedPref.registerOnSharedPreferenceChangeListener(listener);
    }

    public void showBounding() {
        if(!scanning) {
            if(mBounding != null) {
                mBounding.remove();
            }
            CircleOptions circleOptions = new CircleOptions()
                    .strokeWidth(4)
                    .radius(70 * Math.sqrt(3) * ((Integer.parseInt(mSharedPref.getString("pref_scanning_range", "2"))) - 0.5))
                    .center(mMap.getCameraPosition().target);
            mBounding = mMap.addCircle(circleOptions);
        }
    }

    public void setBottomsheet(Marker marker) {
        View bottomSheet = findViewById(R.id.bottomSheet);
        PokemonRealm pokemon = pokeMap.get(marker);
        ((TextView) findViewById(R.id.pokemonNameTextView)).setText(pokemon.getName());
        ((TextView) findViewById(R.id.pokemonIDTextView)).setText("#" + pokemon.getNumber());
        ((TextView) findViewById(R.id.latlngTextView)).setText(Location.convert(pokemon.getLat(), Location.FORMAT_DEGREES) + ", " + Location.convert(pokemon.getLng(), Location.FORMAT_DEGREES));

        final TextView timeRemaining = findViewById(R.id.remainTimeTextView);

        // Zero or negative for an expired Pokémon; CountDownTimer then calls onFinish at once and
        // shows Gone!.
        long millisUntilFinished = pokemon.getExpirationTimeStamp() - Calendar.getInstance().getTimeInMillis();
        // Cancelling the previous timer stops two countdowns from writing to the same text view
        // after a second marker is tapped.
        if(timer != null) {
            timer.cancel();
        }
        timer = new CountDownTimer(millisUntilFinished, 1000) {
            SimpleDateFormat sdf = new SimpleDateFormat("mm:ss", Locale.getDefault());
            {
                // The value is a duration, so no zone offset may shift it.
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            }
            public void onTick(long millisUntilFinished) {
                // Formats the remaining milliseconds as a date from the epoch, so 125000 ms shows
                // as 02:05.
                timeRemaining.setText(sdf.format(new Date(millisUntilFinished)));
            }

            public void onFinish() {
                timeRemaining.setText("Gone!");
            }
        };
        timer.start();

        BottomSheetBehavior.from(bottomSheet)
                .setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Enables the My Location layer if the fine location permission has been granted.
     */
    private void enableMyLocation() {
        // Request the permission if missing, otherwise enable the my location layer
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // The result arrives in onRequestPermissionsResult, which calls this method again to
            // enable the layer.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
            return;
        } else if (mMap != null) {
            mMap.setMyLocationEnabled(true);
        }
    }

    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION:
                // Only the first result is checked because only one permission is requested.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    enableMyLocation();
                }
                break;
        }
    }

    public void createHexagonSearchQueue() {
        List<LatLng> locList = new ArrayList<LatLng>();
        // Generation fills locList with points around the current camera target for the given
        // range. Clearing the queue afterwards drops any points left from a previous scan.
        Generation.makeHexScanMap(mMap.getCameraPosition().target, Integer.parseInt(mSharedPref.getString("pref_scanning_range", "2")), 1, locList);
        searchQueue.clear();
        for (LatLng loc : locList) {
            searchQueue.add(loc);
        }
    }


    public void search() {
        // A new task for each press; onPreExecute disables the FAB, so runs do not overlap.
        mLoadPokemonTask = new LoadPokemonTask(getApplicationContext());
        mLoadPokemonTask.execute();
    }

    public void startDespawnTimer() {
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // The logic here is to remove all mark whose expiration time stamp was equal of before now
                    for (Marker mk : new ArrayList<Marker>(pokeMap.keySet())) {
                        if (pokeMap != null && pokeMap.get(mk).getExpirationTimeStamp() <= Calendar.getInstance().getTimeInMillis()) {
                            mk.remove();
                            // Reads the encounter ID before the entry is removed below, because
                            // pokeMap.get would return null afterwards.
                            curPokeSet.remove(pokeMap.get(mk).getEncounterID());
                            pokeMap.remove(mk);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finally {
                    // Rescheduled in finally, so an exception in one pass does not stop the loop.
                    // It reruns every second on the looper of the thread that first called run,
                    // until the activity is destroyed.
                    if (!isDestroyed()) {
                        new Handler().postDelayed(this, 1000);
                    }
                }
            }
        };
        // The first run is on the main thread, so the Handler created inside binds to the main
        // looper and every later pass also runs there.
        runnable.run();
    }

    public void refreshMap(ArrayList<PokemonRealm> pokemonCache) {
        for (PokemonRealm pokemon : pokemonCache) {
            // Skips any encounter already on the map, so repeated results from overlapping points
            // add no marker.
            if (!curPokeSet.contains(pokemon.getEncounterID())) {
                BitmapDescriptor icon;
                if (getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE).getBoolean("NEW_ICON", true)) {
                    // The drawable is looked up by name, for example number 25 gives ps25 here or
                    // pokemon25 below.
                    icon = BitmapDescriptorFactory.fromResource(getResources().getIdentifier("ps" + pokemon.getNumber(), "drawable", getPackageName()));
                } else {
                    icon = BitmapDescriptorFactory.fromResource(getResources().getIdentifier("pokemon" + pokemon.getNumber(), "drawable", getPackageName()));
                }
                MarkerOptions pokeIcon = new MarkerOptions()
                        .title(pokemon.getName())
                        .icon(icon)
                        .position(new LatLng(pokemon.getLat(), pokemon.getLng()));
                // Recorded before the marker is added, keeping curPokeSet and pokeMap in step for
                // each new encounter.
                curPokeSet.add(pokemon.getEncounterID());
                Marker marker = mMap.addMarker(pokeIcon);
                pokeMap.put(marker, pokemon);
            }
        }
    }

    public void onLoadingFinished(Boolean success) {
        if (!success) {
            Toast.makeText(MapActivity.this, "Loading Fail, Check server status and try again", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(MapActivity.this, "Loading finished", Toast.LENGTH_SHORT).show();
        }
        // The sound defaults to on and plays after a failed scan as well as a successful one.
        Boolean sound = mSharedPref.getBoolean("pref_sound_notification", true);
        if (sound) {
            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), alarmSound);
            if (r != null) {
                r.play();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.map_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int stackCount = getFragmentManager().getBackStackEntryCount();
        // Any menu item opens settings, but only if the settings fragment is not already on top of
        // the back stack, so repeated taps do not stack copies.
        if (stackCount <= 0 || !getFragmentManager().getBackStackEntryAt(stackCount - 1).getName().equals("settings")) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.map_layout, new SettingsFragment())
                    .addToBackStack("settings")
                    .commit();
        }
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(mMap!=null) {
            outState.putDouble("CameraLat", mMap.getCameraPosition().target.latitude);
            outState.putDouble("CameraLng", mMap.getCameraPosition().target.longitude);
            outState.putFloat("CameraZoom", mMap.getCameraPosition().zoom);
        }

        // Writes each tracked record to Realm so the recreated activity can reload them in
        // onMapReady.
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                for(PokemonRealm pokemon: pokeMap.values()) {
                    realm.copyToRealm(pokemon);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        if(mLoadPokemonTask!=null) {
            // Passing true interrupts the background thread, so a sleeping doInBackground is woken
            // and ends in its catch block.
            mLoadPokemonTask.cancel(true);
        }
        // Clears every stored PokemonRealm when the activity is finishing; a rotation keeps them for
        // the new activity that onSaveInstanceState saved them for.
        if (isFinishing()) {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    realm.where(PokemonRealm.class).findAll().deleteAllFromRealm();
                }
            });
        }
        realm.close();
        super.onDestroy();
    }

    /**
     * Inner class so it can reach searchQueue, mFab and refreshMap on the activity.
     */
    public class LoadPokemonTask extends AsyncTask<Void, Integer, Boolean> {
        private final Context mContext;
        private final String mUsername;
        private final String mPassword;
        private List<MapPokemonOuterClass.MapPokemon> pokemonCache;
        ProgressBar mProgressBar;

        public LoadPokemonTask(Context context) {
            mContext = context;
            // Credentials are read once here, so signing out during a scan does not affect the run
            // already started. Missing keys give empty strings.
            mUsername = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE).getString("PTC_USERNAME", "");
            mPassword = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE).getString("PTC_PASSWORD", "");
        }

        @Override
        protected void onPreExecute() {
            scanning = true;
            mFab.setEnabled(false);
            mProgressBar = findViewById(R.id.progressBar);
            mProgressBar.setProgress(0);
            // The bar's maximum is the number of queued points, and each finished point moves it
            // up by one.
            mProgressBar.setMax(searchQueue.size());
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                OkHttpClient httpClient = new OkHttpClient();
                PtcCredentialProvider ptcCredentialProvider = new PtcCredentialProvider(httpClient, mUsername, mPassword);

                RequestEnvelopeOuterClass.RequestEnvelope.AuthInfo auth = ptcCredentialProvider.getAuthInfo();
                // Without a token no points are queried and the task reports failure.
                if (auth != null && auth.hasToken()) {
                    PokemonGo go = new PokemonGo(ptcCredentialProvider, httpClient);
                    int i = 0;
                    while (!searchQueue.isEmpty()) {
                        Log.d("LoadPokemonTask", "process: " + i);
                        LatLng searchPoint = searchQueue.remove();
                        go.setLocation(searchPoint.latitude, searchPoint.longitude, 0);

                        final MapObjects mapObjects = go.getMap().getMapObjects();
                        // Replaced for each point, so each progress update carries only the latest
                        // point's results.
                        pokemonCache = new ArrayList<>(mapObjects.getCatchablePokemons());
                        // Progress counts finished points, so with five queued points it reaches
                        // 5.
                        publishProgress(++i);
                        Log.d("LoadPokemonTask", "cache size: " + pokemonCache.size());
                        // Pauses 10.5 seconds after each point, including the last.
                        Thread.sleep(10500);
                    }
                    pokemonCache.clear();
                } else {
                    return false;
                }
                return true;
            } catch (Exception e) {
                // failed to login, invalid credentials, no internet, etc.
                e.printStackTrace();
                // Any failure during log-in or querying ends the scan with false; points not yet
                // processed stay in searchQueue.
                return false;
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // Runs on the main thread and converts the latest results into records before
            // refreshMap adds them as markers.
            ArrayList<PokemonRealm> pokemons = new ArrayList<PokemonRealm>();
            for (MapPokemonOuterClass.MapPokemon p : pokemonCache) {
                pokemons.add(new PokemonRealm(p));
            }
            refreshMap(pokemons);
            mProgressBar.setProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            mProgressBar.setVisibility(View.INVISIBLE);
            mProgressBar.setProgress(0);
            // Re-enables scanning and, through the scanning flag cleared below, lets the circle
            // follow the camera again.
            mFab.setEnabled(true);
            onLoadingFinished(success);
            scanning = false;
        }

    }

}
