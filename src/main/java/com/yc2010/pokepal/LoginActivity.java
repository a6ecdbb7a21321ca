/*
 * Returns an account name to whichever activity started this one for a result: the sign-in button
 * copies the account field's text into the "account" extra, sets RESULT_OK and finishes, and the
 * caller reads it in onActivityResult.
 */
package com.yc2010.pokepal;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

/**
 * Sign-in screen opened for MainActivity.RC_SIGN_IN: the button returns the account typed in, back
 * returns RESULT_CANCELED.
 */
public class LoginActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        findViewById(R.id.sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read at click time, so an empty field gives an empty string, never
                // null.
                Intent data = new Intent().putExtra("account",
                        ((EditText) findViewById(R.id.account)).getText().toString());
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
