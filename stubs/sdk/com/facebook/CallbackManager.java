// Stand-in for the Facebook SDK's CallbackManager: the object a screen registers its login callback
// with. The stand-in LoginManager answers a login at once (see LoginManager), so no activity result
// ever belongs to a CallbackManager.
package com.facebook;

import android.content.Intent;

public class CallbackManager {

    /**
     * Returns false: the stand-in starts no login screen, so there is never a result to handle.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
