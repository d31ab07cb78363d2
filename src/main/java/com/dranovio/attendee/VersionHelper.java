/*
 * Asks the given activity to rebuild its options menu.
 */
package com.dranovio.attendee;

import android.app.Activity;

class VersionHelper {

	static void refreshActionBarMenu(Activity activity){
		activity.invalidateOptionsMenu();
	}
}
