// Stand-in for Google Play services' GoogleSignInOptions: what a Google sign-in asks for (e-mail,
// scopes).
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class GoogleSignInOptions {

    /**
     * The SDK's DEFAULT_SIGN_IN requests the user id and basic profile, but this stub's asks for
     * no scopes and no e-mail.
     */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false, Collections.<Scope>emptyList());

    private final boolean email;
    private final List<Scope> scopes;

    private GoogleSignInOptions(boolean email, List<Scope> scopes) {
        this.email = email;
        this.scopes = scopes;
    }

    public static final class Builder {

        private boolean email;
        private final List<Scope> scopes = new ArrayList<Scope>();

        public Builder(GoogleSignInOptions options) {
            email = options.email;
            scopes.addAll(options.scopes);
        }

        public Builder requestEmail() {
            email = true;
            return this;
        }

        public Builder requestScopes(Scope... requested) {
            scopes.addAll(Arrays.asList(requested));
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(email, new ArrayList<Scope>(scopes));
        }
    }
}
