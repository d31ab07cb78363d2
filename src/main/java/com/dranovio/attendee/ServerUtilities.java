/*
 * Sends the push server the calls that register or drop a device registration id: register and
 * unregister each pass their action to post, which gathers the values from AttendeeApp and
 * SettingsManager, form-encodes them, sends one POST and reduces the outcome to a boolean, logging
 * the status or the error.
 */
package com.dranovio.attendee;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Tells the push server (pushServletURL) which device registration id to send this attendee's
 * notifications to, or to stop. Each call is one form POST: action (register or unregister),
 * regId, eventId, token ("-1" when not signed in), uid and device_platform.
 */
public final class ServerUtilities {
	private static final String TAG = "ServerUtilities";

	private ServerUtilities() {
	}

	/**
	 * True when the push server accepted the registration.
	 */
	public static boolean register(Context context, String regId) {
		return post("register", regId);
	}

	public static boolean unregister(Context context, String regId) {
		return post("unregister", regId);
	}

	private static boolean post(String action, String regId) {
		String token = AttendeeApp.getAuthenticationToken();
		// Insertion order is kept, so the body lists the fields in the order they are put,
		// starting with action=register or action=unregister.
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("action", action);
		params.put("regId", regId);
		params.put("eventId", SettingsManager.getInstance().getValidEventIds());
		params.put("token", TextUtils.isEmpty(token) ? "-1" : token);
		params.put("uid", AttendeeApp.getAttendeeUid());
		params.put("device_platform", "Android");

		HttpURLConnection connection = null;
		try {
			StringBuilder body = new StringBuilder();
			for (Map.Entry<String, String> param : params.entrySet()) {
				// Null values are dropped together with their key, and the ampersand goes only
				// before the second and later pairs, so the body never starts with one.
				if (param.getValue() != null) {
					if (body.length() > 0) {
						body.append('&');
					}
					body.append(param.getKey()).append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
				}
			}
			byte[] bytes = body.toString().getBytes("UTF-8");
			connection = (HttpURLConnection) new URL(SettingsManager.getInstance().getPushServletURL()).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(30000);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			connection.setFixedLengthStreamingMode(bytes.length);
			OutputStream out = connection.getOutputStream();
			try {
				out.write(bytes);
			} finally {
				out.close();
			}
			int status = connection.getResponseCode();
			Log.i(TAG, action + " " + regId + ": " + status);
			// Only 200 counts as success; any other status, including other 2xx codes, gives
			// false.
			return status == HttpURLConnection.HTTP_OK;
		} catch (IOException e) {
			// Connect or read timeouts, an unreachable host and a malformed URL all arrive here as
			// IOException and give false; the finally block disconnects in every case.
			Log.e(TAG, action + " failed", e);
			return false;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
