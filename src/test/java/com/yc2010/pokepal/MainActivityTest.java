/*
 * Robolectric tests of MainActivity, the entry screen. They cover logging in through its dialog or
 * from stored credentials, failing, cancelling and signing out, the icon-set menu that changes
 * MapActivity's markers, the sign-in button's round trip through LoginActivity, and PTCLogInTask's
 * tutorial update. Each test builds its own activity, reads the credentials from the same named
 * preference file the app writes, and waits for background log-ins with idleUntilClickable.
 */
package com.yc2010.pokepal;

import static com.yc2010.pokepal.TestSupport.field;
import static com.yc2010.pokepal.TestSupport.idleUntilClickable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import POGOProtos.Enums.TutorialStateOuterClass.TutorialState;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuBuilder;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.Marker;
import com.pokegoapi.api.PokemonGo;
import com.pokegoapi.auth.PtcCredentialProvider;
import com.yc2010.pokepal.objects.PokemonRealm;

import gameserver.GameServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Each test runs against a fresh Robolectric application, so this file holds no credentials
     * unless the test writes them.
     */
    private final SharedPreferences prefs = app.getSharedPreferences(app.getString(R.string.preference_file_key), Context.MODE_PRIVATE);

    /** Types into the log-in dialog that the entry screen shows. */
    private AlertDialog logInDialog(String username, String password) {
        // Takes the newest dialog, so it must be called right after the activity shows it. It
        // throws a NullPointerException if no dialog was shown, and a ClassCastException if that
        // dialog is not a support AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.ptc_login_username)).setText(username);
        ((EditText) dialog.findViewById(R.id.ptc_login_password)).setText(password);
        return dialog;
    }

    @Test
    public void logInFromTheDialogStoresCredentialsAndOpensTheMap() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = logInDialog("ash", "pikachu");
        assertEquals("PTC Log In", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        // LinkMovementMethod is what makes links in the sign-up text respond to taps.
        assertTrue(((TextView) dialog.findViewById(R.id.ptc_sign_up_message)).getMovementMethod() instanceof LinkMovementMethod);

        View button = activity.findViewById(R.id.PTC_sign_in_button);
        synchronized (GameServer.class) {
            // The server is held, so the log-in is seen while it runs.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Runs whatever the click posted to the main thread before the state is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(button.isClickable());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.logInProgressBar).getVisibility());
        }
        // Once the lock is released the log-in can complete; the helper pumps the main looper
        // until the button is given back.
        idleUntilClickable(button);
        assertEquals(View.GONE, activity.findViewById(R.id.logInProgressBar).getVisibility());
        assertEquals("ash", prefs.getString("PTC_USERNAME", ""));
        assertEquals("pikachu", prefs.getString("PTC_PASSWORD", ""));
        // The greeting capitalizes the stored name, so "ash" becomes "Ash".
        assertEquals("Greetings! Ash", ShadowToast.getTextOfLatestToast());
        // getNextStartedActivity removes the intent it returns, so a second call would give null.
        assertEquals(MapActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordOrEmptyFieldFailsTheLogIn() throws Exception {
        // One case has a wrong password and one an empty username; both must end the same way,
        // each on a newly built activity.
        for (String[] typed : new String[][]{{"ash", "charmander"}, {"", "pikachu"}}) {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            logInDialog(typed[0], typed[1]).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idleUntilClickable(activity.findViewById(R.id.PTC_sign_in_button));
            assertEquals("Log in Fail, Check Server Status and Try again.", ShadowToast.getTextOfLatestToast());
            // Null means no MapActivity was started, and the next line checks that nothing was
            // stored.
            assertNull(shadowOf(activity).getNextStartedActivity());
            assertFalse(prefs.contains("PTC_USERNAME"));
        }
    }

    @Test
    public void cancelStartsNoLogIn() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        logInDialog("ash", "pikachu").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.findViewById(R.id.PTC_sign_in_button).isClickable());
        assertEquals(View.GONE, activity.findViewById(R.id.logInProgressBar).getVisibility());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void signOutForgetsStoredCredentials() throws Exception {
        // commit() writes at once, before the activity reads the file in onCreate.
        prefs.edit().putString("PTC_USERNAME", "misty").putString("PTC_PASSWORD", "starmie").commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Stored credentials log in at once, without the dialog.
        assertNull(ShadowDialog.getLatestDialog());
        idleUntilClickable(activity.findViewById(R.id.PTC_sign_in_button));
        assertEquals("Greetings! Misty", ShadowToast.getTextOfLatestToast());

        // Robolectric's clickMenuItem delivers the item to onOptionsItemSelected, as a tap would.
        shadowOf(activity).clickMenuItem(R.id.menu_sign_out);
        assertEquals("Signed out successfully", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.contains("PTC_USERNAME") || prefs.contains("PTC_PASSWORD"));
        // With the credentials gone, the button opens the dialog again instead of logging in.
        activity.findViewById(R.id.PTC_sign_in_button).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void iconSetChoiceSetsTheMarkersIcons() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A bare MenuBuilder holds the inflated items without an action bar, so their checked
        // states can be read and the items passed back directly.
        Menu menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.new_icon).isChecked());
        MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
        // Number 25 maps to the ps25 drawable in the new set and to pokemon25 in the original set.
        assertEquals(R.drawable.ps25, iconOfNewMarker(map, 1));

        // The MapActivity built above stays open, so the next marker checks that the choice
        // reaches a map that is already showing.
        activity.onOptionsItemSelected(menu.findItem(R.id.original_icon));
        assertTrue(menu.findItem(R.id.original_icon).isChecked());
        assertFalse(prefs.getBoolean("NEW_ICON", true));
        // Encounter 2 differs from the first call's 1, because refreshMap skips encounters already
        // shown.
        assertEquals(R.drawable.pokemon25, iconOfNewMarker(map, 2));
    }

    /**
     * Adds one pikachu through refreshMap and returns the drawable resource id of the marker made
     * for it, which is found by identity in pokeMap. It throws AssertionError when no marker holds
     * that object.
     */
    private int iconOfNewMarker(MapActivity map, long encounterId) throws Exception {
        PokemonRealm pikachu = new PokemonRealm();
        pikachu.setEncounterID(encounterId);
        pikachu.setNumber(25);
        map.refreshMap(new ArrayList<>(Arrays.asList(pikachu)));
        HashMap<Marker, PokemonRealm> pokeMap = field(map, "pokeMap");
        for (Map.Entry<Marker, PokemonRealm> entry : pokeMap.entrySet()) {
            if (entry.getValue() == pikachu) {
                // Reads the marker's icon by reflection, then the resource id inside that
                // BitmapDescriptor.
                return field((BitmapDescriptor) field(entry.getKey(), "icon"), "resourceId");
            }
        }
        throw new AssertionError("no marker");
    }

    @Test
    public void signInButtonOpensLoginActivityForItsResult() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.sign_in_button).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MainActivity.RC_SIGN_IN, started.requestCode);
        assertEquals(LoginActivity.class.getName(), started.intent.getComponent().getClassName());

        // The login screen is built from the same intent the click started, as the system would
        // launch it.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started.intent).setup().get();
        ((EditText) login.findViewById(R.id.account)).setText("ash@example.com");
        login.findViewById(R.id.sign_in).performClick();
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("ash@example.com", shadowOf(login).getResultIntent().getStringExtra("account"));
    }

    @Test
    public void setTutorialStateMarksTheLegalScreenDone() throws Exception {
        PokemonGo go = new PokemonGo(new PtcCredentialProvider(new OkHttpClient(), "misty", "starmie"), new OkHttpClient());
        // The task gets a null first argument and is never run; only its setTutorialState is
        // called, on a new PokemonGo for the same account.
        new PTCLogInTask(null, app, "misty", "starmie").setTutorialState(go);
        // GameServer's static accounts map is keyed by username, and the account must list
        // LEGAL_SCREEN as its one completed tutorial.
        Map<String, Object> accounts = field(GameServer.class, "accounts");
        List<TutorialState> done = field(accounts.get("misty"), "tutorialsCompleted");
        assertEquals(Arrays.asList(TutorialState.LEGAL_SCREEN), done);
    }
}
