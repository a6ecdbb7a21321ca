/*
 * Signs the user in to PTC and then opens the map screen. If a username and password are already
 * saved in the app's preference file, they are used directly; if either is missing, a dialog asks
 * for them. onCreate clicks the PTC button itself, so a sign-in attempt starts as soon as the
 * screen is created. The log-in runs in PTCLogInTask, and onLogInResult shows the outcome and
 * opens MapActivity on success. The options menu clears the saved credentials and stores the
 * NEW_ICON choice that MapActivity reads when it picks marker icons.
 */
package com.yc2010.pokepal;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Request code passed to startActivityForResult when LoginActivity is opened.
     */
    static final int RC_SIGN_IN = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.sign_in_button).setOnClickListener(this);

        Button PTC_sign_in_button = findViewById(R.id.PTC_sign_in_button);
        ((AppCompatButton)PTC_sign_in_button).setSupportBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.colorPrimary)));
        PTC_sign_in_button.setOnClickListener(this);
        // Runs startPTCSignIn at once, so every creation of this activity, including the one after
        // a rotation, starts a sign-in without a tap.
        PTC_sign_in_button.callOnClick();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.sign_in_button:
                Intent intent = new Intent(this, LoginActivity.class);
                startActivityForResult(intent, RC_SIGN_IN);
                break;
        case R.id.PTC_sign_in_button:
                startPTCSignIn();
            break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home_menu, menu);
        // An absent key reads as true, so on first run the new icon item is checked.
        // MapActivity.refreshMap reads the same key with the same default to choose between the ps
        // and pokemon drawable prefixes.
        Boolean NEW_ICON = getApplicationContext().getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE)
                .getBoolean("NEW_ICON", true);
        if(NEW_ICON) {
            menu.findItem(R.id.new_icon).setChecked(true);
        } else {
            menu.findItem(R.id.original_icon).setChecked(true);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_sign_out:
                // Removing both keys makes the next startPTCSignIn read empty strings and show the
                // log-in dialog again.
                getApplicationContext().getSharedPreferences(
                        getString(R.string.preference_file_key), Context.MODE_PRIVATE)
                        .edit()
                        .remove("PTC_USERNAME").remove("PTC_PASSWORD")
                        .apply();
                Toast.makeText(this, "Signed out successfully", Toast.LENGTH_SHORT).show();
                break;
            case R.id.original_icon:
                // Only an unchecked item writes, so tapping the style already chosen stores
                // nothing. Markers already on the map keep their icons, because refreshMap reads
                // the flag only when it adds a marker.
                if(!item.isChecked()) {
                    item.setChecked(true);
                    getApplicationContext().getSharedPreferences(
                            getString(R.string.preference_file_key), Context.MODE_PRIVATE)
                            .edit()
                            .putBoolean("NEW_ICON", false)
                            .apply();
                }
                break;
            case R.id.new_icon:
                if(!item.isChecked()) {
                    item.setChecked(true);
                    getApplicationContext().getSharedPreferences(
                            getString(R.string.preference_file_key), Context.MODE_PRIVATE)
                            .edit()
                            .putBoolean("NEW_ICON", true)
                            .apply();
                }
                break;
        }
        // Reports every item as handled, including items with no case above.
        return true;
    }

    public void startPTCSignIn() {
        String username = getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE)
                .getString("PTC_USERNAME", "");
        String password = getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE)
                .getString("PTC_PASSWORD", "");
        // Missing keys default to the empty string, so an absent value and an empty value both
        // lead to the dialog.
        if (password.length() == 0 || username.length() == 0) {
            final View dialogView = getLayoutInflater().inflate(R.layout.dialog_ptc_log_in, null);
            final AlertDialog ad = new AlertDialog.Builder(this)
                    .setTitle("PTC Log In")
                    .setView(dialogView)
                    .setNegativeButton("Cancel", null)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The typed username and password go straight into the task when OK is
                            // pressed. Cancel has no listener, so it only dismisses the dialog and
                            // no log-in starts.
                            PTCLogInTask mAuthTask = new PTCLogInTask(MainActivity.this, getApplicationContext(),
                                    ((EditText) dialogView.findViewById(R.id.ptc_login_username)).getText().toString(),
                                    ((EditText) dialogView.findViewById(R.id.ptc_login_password)).getText().toString());
                            mAuthTask.execute();
                        }
                    })
                    .create();
            TextView ptc_sign_up_message = dialogView.findViewById(R.id.ptc_sign_up_message);
            // Without a movement method, links inside the sign-up message text would not respond
            // to taps.
            ptc_sign_up_message.setMovementMethod(LinkMovementMethod.getInstance());

            ad.show();
        } else {
            // With both values saved, the dialog is skipped and the log-in task starts directly
            // with them.
            PTCLogInTask mAuthTask = new PTCLogInTask(this, getApplicationContext(), username, password);
            mAuthTask.execute();
        }

    }

    public void onLogInResult(boolean success, String playerName) {
        Log.d("MainActivity", "Log in result: " + success);
        if(success) {
            // A null player name is shown as trainer, giving Greetings! trainer.
            Toast.makeText(this, "Greetings! " + ( playerName==null ? "trainer" : playerName ), Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(this, MapActivity.class);
            startActivity(intent);
        } else {
            Toast.makeText(this, "Log in Fail, Check Server Status and Try again.", Toast.LENGTH_LONG).show();
        }
    }
}
