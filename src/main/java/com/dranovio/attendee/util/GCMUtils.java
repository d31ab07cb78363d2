/*
 * Registers the device with Google Cloud Messaging and keeps the registration ID in the private
 * 'Settings' preferences, tagged with the app version code it was saved under. GCMRegistration
 * checks the notification setting and Play Services, then starts background registration only when
 * no usable stored ID exists. A stored ID stops being usable once the version code changes. The
 * background task sends a new ID to the backend, storing it only if the backend accepts it and
 * unregistering otherwise, while updateGCMRegId resends an already stored ID without registering
 * again.
 */
package com.dranovio.attendee.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.dranovio.attendee.AttendeeApp;
import com.dranovio.attendee.ServerUtilities;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * GCMUtils - Registration of the Google GCM Cloud Messaging Service
 */
public class GCMUtils {

	/**
	 * Shared across calls: set by GCMRegistration, and created by registerInBackground if it is
	 * still null.
	 */
	static GoogleCloudMessaging gcm;
	static final String TAG = "V3";
	/**
	 * Request code passed to the Play Services error dialog.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	public static void GCMRegistration(Activity activity) {
        if (AttendeeApp.isNotificationEnabled()) {
            if (checkPlayServices(activity)) {
                gcm = GoogleCloudMessaging.getInstance(activity);
                //Get GCM registration id
                String regid = getRegistrationId(activity);
                Log.i(TAG, "*GCM***Done checking play services: ok to proceed.");
                //If there is no registration ID then register the device.
                if (TextUtils.isEmpty(regid)) {
                    registerInBackground(activity.getApplicationContext());
                }
            } else {
                Log.i(TAG, "*GCM***No valid Google Play Services APK found.");
            }
        }
	}

	/**
	 * Returns true only when Play Services is available. A user-recoverable problem shows the
	 * resolution dialog, while any other problem finishes the calling Activity; both return false.
	 */
	private static boolean checkPlayServices(Activity activity) {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
		if (resultCode != ConnectionResult.SUCCESS) {
			Log.i(TAG, "*GCM******In checkPlayServices");
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, activity, PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				activity.finish();
			}
			return false;
		}
		return true;
	}

	/**
	 * @param context
	 * @return registration ID
	 */
	public static String getRegistrationId(Context context) {
		final SharedPreferences prefs = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
		String registrationId = prefs.getString("registration_id", "");
		//check if the reg id exist in the settings file.
		if (TextUtils.isEmpty(registrationId)) {
			Log.i(TAG, "Registration not found.");
			return "";
		}
		// Check if app was updated; if so, it must clear the registration ID
		// since the existing reg id is not guaranteed to work with the new
		// app version.
		int registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
		int currentVersion = getAppVersion(context);
		if (registeredVersion != currentVersion) {
			Log.i(TAG, "App version changed.");
			return "";
		}
		return registrationId;
	}


	public static void registerInBackground(final Context context) {
		@SuppressLint("NewApi")
		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String msg;
				try {
					if (gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(context);
					}
					String reg_id = getRegistrationId(context);
					// register blocks on the network, which is why it runs in doInBackground; an
					// IOException from it or from unregister becomes the logged message instead of
					// a crash.
					reg_id = gcm.register("YOUR_GCM_SENDER_ID");

					msg = "Device registered, registration ID=" + reg_id;
					// Send the registration ID to the backend; unregister if that fails.
					if (!TextUtils.isEmpty(reg_id)) {
						boolean gcmRegResult = sendRegistrationIdToBackend(context, reg_id);
						// The ID is stored only when the backend accepts it, so after a rejection
						// the next GCMRegistration finds no stored ID and registers again.
						if (!gcmRegResult) {
							gcm.unregister();
						} else {
						/************************************
                         * Persist the regID - no need to register again.
                         ***********************************/
							storeRegistrationId(context, reg_id);
						}
					}
				} catch (IOException ex) {
					msg = "Error :" + ex.getMessage();
				}
				return msg;
			}

			@Override
			protected void onPostExecute(String msg) {
				Log.i(TAG, "*GCM******Finished registration" + msg);
			}

		};
		// THREAD_POOL_EXECUTOR lets this run alongside other AsyncTasks instead of queueing on the
		// serial executor; the null arguments are ignored by doInBackground.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null, (Void) null);
	}

	public static boolean sendRegistrationIdToBackend(Context context, String reg_id) {
		boolean status = ServerUtilities.register(context, reg_id);
		Log.i(TAG, "*GCM******GCM registered succussfully on backend? " + status);
		return status;
	}

	private static void storeRegistrationId(Context context, String reg_id) {
		final SharedPreferences prefs = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
		int appVersion = getAppVersion(context);
		Log.i(TAG, "*GCM***Saving regId on app version " + appVersion);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("registration_id", reg_id);
		editor.putInt("appVersion", appVersion);
		// commit writes synchronously, which is acceptable because this runs on the background
		// thread.
		editor.commit();
	}

	/**
	 * @param context
	 * @return Application's version code from the package manager
	 */
	public static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// Should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}

	}
	/**
	 * Resends the stored ID to the backend without contacting GCM, and sends nothing when no ID
	 * valid for the current version is stored. The backend's answer is only logged.
	 */
	public static void updateGCMRegId(final Context context){
        @SuppressLint("NewApi")
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String reg_id = getRegistrationId(context);
                Log.e("GCM registration****",reg_id);
                if (!TextUtils.isEmpty(reg_id)) {
                    /************************************
                     * Send registration ID to the server.
                     ***********************************/
                    sendRegistrationIdToBackend(context, reg_id);
                }
                return reg_id;
            }

            @Override
            protected void onPostExecute(String msg) {
                Log.i(TAG, "*GCM******Finished registration" + msg);
            }

        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null, (Void) null);
    }
}
