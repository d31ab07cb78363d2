// Stand-in for the Facebook SDK's AccessToken: a token string that Graph requests send as the
// access_token parameter, and the current (signed-in) token that LoginManager sets.
package com.facebook;

import java.util.Collection;
import java.util.Date;

public final class AccessToken {

    private static AccessToken currentAccessToken;

    private final String token;

    /**
     * Only the token is kept; the app passes null for most of the rest.
     */
    public AccessToken(String accessToken, String applicationId, String userId, Collection<String> permissions,
                       Collection<String> declinedPermissions, String accessTokenSource, Date expirationTime,
                       Date lastRefreshTime) {
        this.token = accessToken;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public String getToken() {
        return token;
    }
}
