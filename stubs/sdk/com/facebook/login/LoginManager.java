// Stand-in for the Facebook SDK's LoginManager: signs in only the account handed to it with
// setSignInAccount, which a test playing the user calls; with none (as under the start command),
// a login reports cancelled. The outcome goes, on the main thread, to the callback registered last.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {

    private static final LoginManager instance = new LoginManager();
    private static volatile String signInToken;

    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return instance;
    }

    /**
     * The account the next login signs in, given as the access token the stand-in server knows it
     * by (GET graph/me answers for it). Null makes logins report cancelled.
     */
    public static void setSignInAccount(String accessToken) {
        signInToken = accessToken;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, final Collection<String> permissions) {
        final FacebookCallback<LoginResult> loginCallback = callback;
        final String token = signInToken;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (token == null) {
                    if (loginCallback != null) {
                        loginCallback.onCancel();
                    }
                    return;
                }
                AccessToken accessToken = new AccessToken(token, null, null, permissions, null, null, null, null);
                AccessToken.setCurrentAccessToken(accessToken);
                if (loginCallback != null) {
                    loginCallback.onSuccess(new LoginResult(accessToken));
                }
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
