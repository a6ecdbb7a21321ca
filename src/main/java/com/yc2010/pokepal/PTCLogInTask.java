/*
 * Logs a user into the game servers with PTC credentials off the UI thread and reports the result
 * to MainActivity. onPreExecute disables the sign-in button and shows the progress bar.
 * doInBackground builds the HTTP client, credential provider and PokemonGo session, reads the
 * player's username and saves the credentials to shared preferences. onPostExecute restores the
 * button and bar and calls onLogInResult. The views found in onPreExecute are kept in fields so
 * onPostExecute can undo the same changes, and playerName is written by the background step and
 * read afterwards.
 */
package com.yc2010.pokepal;

import POGOProtos.Enums.TutorialStateOuterClass;
import POGOProtos.Networking.Requests.Messages.GetPlayerMessageOuterClass;
import POGOProtos.Networking.Requests.Messages.MarkTutorialCompleteMessageOuterClass;
import POGOProtos.Networking.Requests.RequestTypeOuterClass;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.pokegoapi.api.PokemonGo;
import com.pokegoapi.auth.PtcCredentialProvider;
import com.pokegoapi.exceptions.LoginFailedException;
import com.pokegoapi.exceptions.RemoteServerException;
import com.pokegoapi.main.ServerRequest;

import okhttp3.OkHttpClient;

public class PTCLogInTask extends AsyncTask<String, Void, Boolean> {

    /**
     * Context for storing the login preferences
     */
    private final Context       mContext;

    /**
     * Main Activity
     */
    private final MainActivity  mActivity;

    /**
     * User Name
     */
    private final String        mUsername;

    /**
     * Password
     */
    private final String mPassword;

    /**
     * LogIn Button
     */
    Button mLogInBtn;

    /**
     * Log In Progress Bar
     */
    ProgressBar mProgressBar;

    /**
     * Player Name
     */
    String playerName;


    /**
     * Credentials are fixed here, so the varargs passed to execute are never read by
     * doInBackground.
     */
    PTCLogInTask(MainActivity activityIn, Context contextIn, String nameIn, String pwIn) {
        mActivity = activityIn;
        mContext = contextIn;
        mUsername = nameIn;
        mPassword = pwIn;
    }

    /**
     * Disable the button and show the progress bar
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // block further clicks while logging in
        mLogInBtn = mActivity.findViewById(R.id.PTC_sign_in_button);
        // findViewById returns null when the layout has no view with that id, so each view step is
        // skipped rather than failing; onPostExecute repeats the same null checks on the stored
        // fields.
        if (mLogInBtn != null) {
            mLogInBtn.setClickable(false);
        }

        // show progress bar
        mProgressBar = mActivity.findViewById(R.id.logInProgressBar);
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Perform Login
     */
    @Override
    protected Boolean doInBackground(String... params) {
        // ptc login
        try {
            OkHttpClient httpClient = new OkHttpClient();
            PtcCredentialProvider credentialProvider = new PtcCredentialProvider(httpClient, mUsername, mPassword);
            PokemonGo go = new PokemonGo(credentialProvider, httpClient);
            // Fetching the profile is the first call that needs a working session, so a bad login
            // or server error surfaces here as an exception.
            playerName = go.getPlayerProfile().getPlayerData().getUsername();


            // Credentials are saved only after the profile fetch returns, so a failed login never
            // overwrites values stored by an earlier successful one; apply writes in the
            // background.
            SharedPreferences sharedPref = mContext.getSharedPreferences(mContext.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("PTC_USERNAME", mUsername);
            editor.putString("PTC_PASSWORD", mPassword);
            editor.apply();

        } catch (Exception e) {
            // Any exception, including one from the preferences step, becomes false; if it comes
            // after the profile fetch, playerName is already set even though the result is false.
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Check Log In Status
     * @param success - results
     */
    @Override
    protected void onPostExecute(final Boolean success) {
        // check log in result
        if (!success) {
            Log.d("PTCLogInTask", "Log in Fail, Check Server Status and Try again.");
        }

        // reset button
        if (mLogInBtn != null) {
            mLogInBtn.setClickable(true);
        }

        // re-set progress bar
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }

        // send result back to main activity
        mActivity.onLogInResult(success, playerName);
    }

    /**
     * Sends one batched request with two messages, GET_PLAYER and MARK_TUTORIAL_COMPLETE, where
     * the latter records the legal screen as completed and opts out of marketing emails and push
     * notifications. Login and server failures are passed on to the caller, not caught.
     */
    public void setTutorialState(PokemonGo go) throws LoginFailedException, RemoteServerException {
        GetPlayerMessageOuterClass.GetPlayerMessage.Builder getPlayerMessageBuilder = GetPlayerMessageOuterClass.GetPlayerMessage.newBuilder();
        MarkTutorialCompleteMessageOuterClass.MarkTutorialCompleteMessage.Builder tosBuilder = MarkTutorialCompleteMessageOuterClass.MarkTutorialCompleteMessage.newBuilder();
        tosBuilder.addTutorialsCompleted(TutorialStateOuterClass.TutorialState.LEGAL_SCREEN);
        tosBuilder.setSendMarketingEmails(false);
        tosBuilder.setSendPushNotifications(false);

        ServerRequest[] serverRequests = new ServerRequest[2];
        serverRequests[0] = new ServerRequest(RequestTypeOuterClass.RequestType.GET_PLAYER, getPlayerMessageBuilder.build());
        serverRequests[1] = new ServerRequest(RequestTypeOuterClass.RequestType.MARK_TUTORIAL_COMPLETE, tosBuilder.build());

        go.getRequestHandler().sendServerRequests(serverRequests);
    }

}
