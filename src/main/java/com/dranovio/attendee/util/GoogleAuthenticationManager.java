/*
 * Manages Google sign-in and OAuth access tokens for the YouTube scopes, with one shared instance
 * reached through getInstance. An activity first calls initialize to build the sign-in options and
 * an auto-managed GoogleApiClient. It then calls login or pickUserAccount to open the sign-in or
 * account-chooser screen, and the result comes back to that activity under the matching request
 * code. The account name is kept in shared preferences through setName and getName. refreshToken
 * uses that name on a background AsyncTask to fetch a token into the instance field, and then
 * FeedsManager is told to notify its delegate.
 */
package com.dranovio.attendee.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.dranovio.attendee.AttendeeApp;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;

import java.io.IOException;

public class GoogleAuthenticationManager {

    /**
     * Request codes passed to startActivityForResult, so the calling activity can tell sign-in,
     * account-picker and consent-retry results apart in onActivityResult.
     */
    public static int RC_SIGN_IN = 9001;
    public static int REQUEST_CODE_PICK_ACCOUNT = 9002;
    public static int RETRY_PICK_ACCOUNT = 9003;

    public static final HttpTransport HTTP_TRANSPORT = new NetHttpTransport();
    public static final JsonFactory JSON_FACTORY = new JacksonFactory();

    private static final String CREDENTIALS_DIRECTORY = ".oauth-credentials";

    private final String YOUTUBE_API_SCOPE = "https://www.googleapis.com/auth" +
            "/youtube";
    private final String YOUTUBE_PARTNER_API_SCOPE = "https://www.googleapis" +
            ".com/auth/youtubepartner";
    private final String YOUTUBE_SSL_API_SCOPE = "https://www.googleapis" +
            ".com/auth/youtube.force-ssl";

    private static GoogleAuthenticationManager gam;
    public static boolean isInitialized;

    GoogleSignInOptions gso;
    private GoogleApiClient mGoogleApiClient;

    private String token;

    public GoogleAuthenticationManager() {
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static GoogleAuthenticationManager getInstance() {
        if (gam == null)
            gam = new GoogleAuthenticationManager();
        return gam;
    }

    /**
     * Stored under a fixed key in the "Settings" preferences file, and getName reads the same key.
     * apply writes to disk asynchronously, so the call returns before the value is persisted.
     */
    public static void setName(String name) {
        //Retrieve the shared preferences
        SharedPreferences settings = AttendeeApp.getContext()
                .getSharedPreferences("Settings", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = settings.edit();
        //Set name in shared preferences
        editor.putString("GOOGLE_AUTHENTICATION_USERNAME", name);
        editor.apply();
    }

    public static String getName() {
        //Retrieve the shared preferences
        SharedPreferences settings = AttendeeApp.getContext()
                .getSharedPreferences("Settings", Context.MODE_MULTI_PROCESS);
        // Returns null until setName has stored a name.
        return settings.getString("GOOGLE_AUTHENTICATION_USERNAME", null);
    }


    /**
     * Joins the three scopes with spaces behind an "oauth2:" prefix, which is the scope-string
     * form that GoogleAuthUtil.getToken accepts.
     */
    public String getScopes() {
        return "oauth2:" + YOUTUBE_API_SCOPE + " " + YOUTUBE_PARTNER_API_SCOPE + " " +
                YOUTUBE_SSL_API_SCOPE;
    }

    /**
     * Returns at once; the token field is set later from the task's background thread.
     */
    public void refreshToken(Activity context) {
        Log.d("Google----", "TRYING TO GET TOKEN");
        GoogleAuthenticationManager.GetUsernameTask getUsernameTask = this.new
                GetUsernameTask(context);
        getUsernameTask.execute();
    }

    public static int getRequestCode() {
        return RC_SIGN_IN;
    }

    public static boolean isInitialized() {
        return isInitialized;
    }

    public static void setIsInitialized(boolean isInitialized) {
        GoogleAuthenticationManager.isInitialized = isInitialized;
    }

    /**
     * Must run before login, because login reads the client built here. isInitialized becomes true
     * as soon as the builders return, without waiting for a connection. enableAutoManage ties the
     * client's connect and disconnect to the activity's lifecycle and reports connection failures
     * to listener.
     */
    public void initialize(AppCompatActivity context , GoogleApiClient.OnConnectionFailedListener
            listener) {
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        // The YouTube scopes are requested as well.
        gso = new GoogleSignInOptions.Builder(GoogleSignInOptions
                .DEFAULT_SIGN_IN)
                .requestEmail()
                .requestScopes(
                        new Scope(YOUTUBE_API_SCOPE),
                        new Scope(YOUTUBE_PARTNER_API_SCOPE),
                        new Scope(YOUTUBE_SSL_API_SCOPE)
                )
                .build();


        // Build a GoogleApiClient with access to GoogleSignIn.API and the
        // options above.
        //TODO: Make sure the listener implemented is proper
        mGoogleApiClient = new GoogleApiClient.Builder(context)
                .enableAutoManage(context, listener)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        //TODO: Make sure we really have INITIALIZED
        setIsInitialized(true);
    }

    public void login(AppCompatActivity caller) {

        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent
                (mGoogleApiClient);

        caller.startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * Limits the chooser to accounts of type com.google, and the chosen account comes back to
     * caller under REQUEST_CODE_PICK_ACCOUNT.
     */
    public void pickUserAccount(AppCompatActivity caller) {
        String[] accountTypes = new String[]{"com.google"};
        Intent intent = AccountPicker.newChooseAccountIntent(null, null,
                accountTypes, false, null, null, null, null);
        caller.startActivityForResult(intent, REQUEST_CODE_PICK_ACCOUNT);
    }

    /**
     * An inner, non-static class, so it can write the outer token field and call getScopes; that
     * is why refreshToken creates it with this.new.
     */
    public class GetUsernameTask extends AsyncTask<Void, Void, Void> {
        Activity context;

        public GetUsernameTask(Activity context) {
            this.context = context;
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                token = fetchToken();
                FeedsManager.getInstance().notifyDelegate();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Returns null when user consent is needed or another auth error occurs. In the consent
         * case, if an activity was given, it launches the library's resolution intent, and the
         * result arrives in that activity under RETRY_PICK_ACCOUNT.
         */
        protected String fetchToken() throws IOException {
            try {
                return GoogleAuthUtil.getToken(AttendeeApp.getContext(),
                        getName(), getScopes());
            } catch (UserRecoverableAuthException e) {
                e.printStackTrace();
                if (context != null) {
                    // Let the user resolve the problem, e.g. grant the requested access
                    context.startActivityForResult(
                            e.getIntent(),
                            RETRY_PICK_ACCOUNT
                    );
                }
            } catch (GoogleAuthException e) {
                // Some other type of unrecoverable exception has occurred.
                e.printStackTrace();
            }

            return null;
        }
    }
}
