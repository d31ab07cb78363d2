package com.dranovio.attendee;

import android.content.Intent;
import android.os.Bundle;

import com.dranovio.attendee.fragments.LoginSubFragment;
import com.dranovio.attendee.util.AppTracker;

/**
 * Sign-in screen. It first shows LoginFragment (the tour and the choice of sign-in); choosing a
 * way to sign in shows LoginSubFragment on top, and back returns to the choice. Skipping or a
 * successful sign-in goes on to the dashboard.
 */
public class LoginActivity extends CSABaseActivity implements LoginFragment.LoginButtonListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getSupportActionBar() != null) {
			getSupportActionBar().hide();
		}
		setContentView(R.layout.login_activity);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.login_fragment_container, new LoginFragment()).commit();
		}
	}

	/**
	 * Shows the sign-in form: last name and badge number when isLoginByLastName is true, e-mail and
	 * password otherwise.
	 */
	@Override
	public void toggleLogin(boolean isLoginByLastName) {
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.login_fragment_container, LoginSubFragment.newInstance(isLoginByLastName))
				.addToBackStack(null).commitAllowingStateLoss();
	}

	/**
	 * Continues as a guest. When the profile module is on and the guest has no attendee uid yet
	 * (isSkipAllowed), the dashboard opens the profile editor first, as it does after a sign-in.
	 */
	@Override
	public void openHomeActivity(boolean isSkipAllowed) {
		AppTracker.TrackEventContinueAsGuest();
		Intent intent = new Intent(this, HomeActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("invokeEditProfileFlag", isSkipAllowed);
		startActivity(intent);
		finish();
	}

	@Override
	public void dataUpdateDidFinish(String notificationKey) {
		// Nothing on this screen shows updated data.
	}
}
