package com.dranovio.attendee;

import android.content.Context;

/**
 * Remembers whether the user has accepted the end user licence agreement. Features that need
 * the agreement (the beacon popups) ask hasAcceptedEula; the screen showing the EULA records the
 * acceptance with acceptEula.
 */
public class EulaHelper {
	private static final String EULA_ACCEPTED = "eulaAccepted";

	private EulaHelper() {
	}

	public static boolean hasAcceptedEula(Context context) {
		return context.getSharedPreferences("Settings", Context.MODE_MULTI_PROCESS).getBoolean(EULA_ACCEPTED, false);
	}

	public static void acceptEula(Context context) {
		context.getSharedPreferences("Settings", Context.MODE_MULTI_PROCESS).edit().putBoolean(EULA_ACCEPTED, true).commit();
	}
}
