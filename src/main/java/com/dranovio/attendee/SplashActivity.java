package com.dranovio.attendee;

import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.dranovio.attendee.util.AnalyticUtil;

/**
 * Launcher screen. AttendeeLifeCycle starts the data sync when this activity is created. On the
 * first start the user must accept the EULA (declining closes the app). After a short pause, once
 * the splash sponsors are known or a wait limit has passed, it opens the next screen and finishes:
 * - login again with the stored last name and badge, when the stored login predates the current
 *   login version;
 * - the sponsor splash pages, when there are splash sponsors (they go on to dashboard or login);
 * - the dashboard for a signed-in user;
 * - the login screen otherwise.
 */
public class SplashActivity extends AppCompatActivity {

	private static final long SPLASH_DELAY = 2000;
	private static final long SPONSOR_POLL_DELAY = 500;
	/** Longest time to wait for the splash sponsor list before going on without it. */
	private static final long MAX_SPONSOR_WAIT = 6000;

	private final Handler handler = new Handler();
	private long startTime;

	private final Runnable nextScreenRunnable = new Runnable() {
		@Override
		public void run() {
			if (isFinishing()) {
				return;
			}
			if (!SplashSponsorsManager.hasExecuted() && System.currentTimeMillis() - startTime < MAX_SPONSOR_WAIT) {
				handler.postDelayed(this, SPONSOR_POLL_DELAY);
			} else {
				openNextScreen();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getSupportActionBar() != null) {
			getSupportActionBar().hide();
		}
		setContentView(R.layout.splash_activity);
		startTime = System.currentTimeMillis();
		if (EulaHelper.hasAcceptedEula(this)) {
			handler.postDelayed(nextScreenRunnable, SPLASH_DELAY);
		} else {
			showEula();
		}
	}

	private void showEula() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.eula_title)
				.setMessage(R.string.eula_message)
				.setCancelable(false)
				.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						EulaHelper.acceptEula(SplashActivity.this);
						handler.post(nextScreenRunnable);
					}
				})
				.setNegativeButton(R.string.decline, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				})
				.show();
	}

	@Override
	protected void onStart() {
		super.onStart();
		AnalyticUtil.sendScreenView(AnalyticUtil.getAnalyticTracker(this), getString(R.string.splash_screen));
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacks(nextScreenRunnable);
		super.onDestroy();
	}

	private void openNextScreen() {
		Intent intent;
		if (AttendeeApp.isUserAuthenticated() && !AttendeeApp.getLoginVersionUpdated()
				&& !TextUtils.isEmpty(AttendeeApp.getAttendeeName()) && !TextUtils.isEmpty(AttendeeApp.getAuthenticationToken())) {
			// LoginFragment and LoginSubFragment sign in again with the stored name and token.
			intent = new Intent(this, LoginActivity.class);
			intent.putExtra(AttendeeAppConstants.LOGIN_UPDATED_VERSION, true);
		} else if (SplashSponsorsManager.getSponsorCount() > 0) {
			intent = new Intent(this, SecondarySplashActivity.class);
		} else if (AttendeeApp.isUserAuthenticated()) {
			intent = new Intent(this, HomeActivity.class);
			BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			// Ask for Bluetooth only when it is off and a beacon popup is due; this screen is in the
			// foreground.
			boolean showBluetoothAlert = bluetoothAdapter != null && !bluetoothAdapter.isEnabled()
					&& AttendeeApp.isBeaconPopupEnabled();
			intent.putExtra("EXTRA_SHOW_BLUETOOTH_ALERT", showBluetoothAlert);
		} else {
			intent = new Intent(this, LoginActivity.class);
		}
		startActivity(intent);
		finish();
	}
}
