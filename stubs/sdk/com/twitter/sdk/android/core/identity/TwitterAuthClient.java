// Stand-in for the Twitter SDK's TwitterAuthClient: signs in only the account handed to it with
// setSignInAccount, which a test playing the user calls, making it the active session; with none (as
// under the start command), authorize reports the sign-in cancelled. It answers at once, so no
// activity result ever belongs to it.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {

    private static final int REQUEST_CODE = 140;
    private static volatile TwitterSession signInAccount;

    /**
     * The account the next sign-in signs in: its user id, screen name, and the token the stand-in
     * server knows it by. A null screen name makes sign-ins report cancelled.
     */
    public static void setSignInAccount(long userId, String userName, String token) {
        signInAccount = userName == null ? null : new TwitterSession(token, userId, userName);
    }

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        TwitterSession session = signInAccount;
        if (session == null) {
            callback.failure(new TwitterException("Authorization failed, request was canceled."));
            return;
        }
        TwitterCore.getInstance().getSessionManager().setActiveSession(session);
        callback.success(new Result<TwitterSession>(session, null));
    }

    public int getRequestCode() {
        return REQUEST_CODE;
    }

    /**
     * authorize starts no screen, so there is no result to take here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
