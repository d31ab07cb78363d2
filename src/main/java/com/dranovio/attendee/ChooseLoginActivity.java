/*
 * Runs the attendee login screen, which offers an email/password sign-in and a last name/badge
 * number sign-in, or only the badge path when the securelogin resource flag is off. Text watchers
 * cache field lengths and enable each login button only while both of its fields are non-empty.
 * Each submit builds a web action with this activity as delegate. actionCompleted routes the
 * result by action type: an email login stores the token and opens HomeActivity, while a badge
 * verification goes to LoginAsync, which then opens VerificationActivity, opens HomeActivity or
 * shows an error dialog. While resumed, a Timer rotates sponsor banners; onPause cancels it and
 * detaches the login delegate, and onResume restarts rotation and reattaches the delegate.
 */
package com.dranovio.attendee;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dranovio.attendee.ui.AttendeeAlertDialog;
import com.dranovio.attendee.util.AnalyticUtil;
import com.dranovio.attendee.util.AppTracker;
import com.dranovio.attendee.util.UIUtil;
import com.dranovio.attendee.webservices.AccountVerificationWebAction;
import com.dranovio.attendee.webservices.AuthenticatedWebAction;
import com.dranovio.attendee.webservices.DataUpdater;
import com.dranovio.attendee.webservices.UpdateCommunityProfileWebAction;
import com.dranovio.webservices.WebAction;
import com.dranovio.webservices.WebActionDelegate;
import com.google.android.gms.analytics.Tracker;
import com.koushikdutta.ion.Ion;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as the WebActionDelegate for both AuthenticatedWebAction and
 * AccountVerificationWebAction, so every request it starts reports back through actionCompleted.
 */
public class ChooseLoginActivity extends CSAMenuActivity implements WebActionDelegate {

	// UI components
	private EditText userIDField = null;
	private EditText passwordField = null;
	private EditText lastNameField = null;
	private EditText badgeNumField = null;
	private ProgressDialog progressDialog = null;
	private Sponsor displayedSponsor = null;
	/**
	 * Cached lengths the text watchers compare with zero. They change only when a field goes from
	 * empty to non-empty or back to empty, so other edits leave the stored value as it was.
	 */
	private int userIDFieldLength = 0;
	private int passwordFieldLength = 0;
	private int lastNameFieldLength = 0;
	private int badgeNumFieldLength = 0;
	private LinearLayout emailPasswordLayout = null;
	private LinearLayout lastNameBadgeNumLayout = null;
	private LinearLayout secureLoginLayout = null;
	private Button lastNameBadgeNumButton = null;
	private Button emailPasswordNumButton = null;
	private Tracker easyTracker = null;
	private Button loginButtonEmailPwd = null;
	private Button loginButtonLastNameBadge = null;
	private Button register_now_lastname_button = null;
	private Button secure_register_now_button = null;

	// Web action handlers
	AuthenticatedWebAction loginAction;
	/**
	 * Static, so it is shared across instances of this activity; it is reassigned from
	 * DataUpdater.getInstance() after each successful login of either kind, just before runOnce.
	 */
	static DataUpdater dataUpdater;
	private ScrollView scrollView = null;
	private ImageView adImageView = null;
	/**
	 * Created only by updateSponsor when there is more than one sponsor, and set back to null in
	 * onPause, so a resume after a pause builds a fresh timer.
	 */
	private Timer timer;
	/**
	 * Posted to the UI thread by each timer tick to advance to the next sponsor and reload the
	 * banner image.
	 */
	private Runnable bannerRunnable = null;
	private TextView noteRegNumTextView = null;
	private TextView login_label = null;
	private TextView or_label = null;
	private TextView register_or_label = null;
	private InputMethodManager inputMgr = null;
	/**
	 * Last error dialog built by the two error-message methods; their try-again buttons and the
	 * two layout toggles dismiss it.
	 */
	private AlertDialog alert = null;
	/**
	 * Read from the securelogin boolean resource in onCreate; it decides which login options
	 * appear and whether the error dialogs show a login-method button.
	 */
	private boolean secure = false;
	/**
	 * Intent extra set to true on each HomeActivity launch that follows a successful login; the
	 * guest path does not set it.
	 */
	private static final String LOGIN_STATUS_KEY = "LoginResult";

	@Override
	protected void onResume()
	{
		// The banner view is looked up again on each resume because updateSponsor, called next,
		// uses it straight away.
		adImageView = (ImageView) findViewById(R.id.ad_button_login_screen);
		updateSponsor();
		// Reattaches the delegate that onPause cleared, so an email login still running across a
		// pause reports its result. The badge verification action is a local variable and is never
		// reattached.
		if (this.loginAction != null)
			this.loginAction.setDelegate(this);
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		// Clearing the timer lets updateSponsor in the next onResume pass its timer == null check
		// and schedule rotation again.
		bannerRunnable = null;
		if (timer != null)
		{
			timer.cancel();
			timer = null;
		}
		// The progress dialog belongs to this window, so it is dismissed when the activity leaves
		// the foreground.
		if (this.progressDialog != null)
			this.progressDialog.dismiss();

		// when any action is running, the main activity is a delegate to each
		// action.
		// when an activity is paused, it is important to unregister as a
		// delegate
		// to all running actions.
		if (this.loginAction != null)
			this.loginAction.setDelegate(null);
		super.onPause();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Only on API levels 14 and 15 (Ice Cream Sandwich and its MR1) is the toolbar's
		// indeterminate progress indicator turned off before the menu is prepared.
		if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH || android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
			setSupportProgressBarIndeterminateVisibility(false);
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Picks the next sponsor. With no sponsor the banner is hidden. With exactly one, it is shown
	 * once. With more than one, a repeating task is scheduled whose first delay and period both
	 * equal banner_rotation_duration. For example, with three sponsors and a duration of D ms, the
	 * first banner appears at once and the banner changes at D, 2D, 3D and so on. If a timer
	 * already exists, neither the schedule nor the immediate display happens.
	 */
	private void updateSponsor()
	{
		this.displayedSponsor = SponsorsManager.getInstance().getNextSponsor();
		if (this.displayedSponsor != null)
		{
			this.bannerRunnable = new Runnable() {
				public void run()
				{
					displayedSponsor = SponsorsManager.getInstance().getNextSponsor();
					displayBanner();
				}
			};

			/*
			 * And the TimerTask that will run the runnable on the UI thread and
			 * cause us to make an update.
			 */
			TimerTask task = new TimerTask() {
				// TimerTask.run executes on the Timer's own thread, so the banner change is posted
				// through the view to run on the UI thread.
				@Override
				public void run()
				{
					adImageView.post(ChooseLoginActivity.this.bannerRunnable);
				}
			};
			// if there is more than one sponsor schedule the update job.
			if (SponsorsManager.getInstance().getSponsorCount() > 1)
			{
				if (this.timer == null)
				{
					this.timer = new Timer();
					/*
					 * And finally schedule the task to run at fixed intervals.
					 */
					this.timer.schedule(task, this.getResources().getInteger(R.integer.banner_rotation_duration), this.getResources().getInteger(R.integer.banner_rotation_duration));// queue
																														// up
																														// the
																														// next
																														// update;

					displayBanner();
				}
			}
			else
				displayBanner();
		}
		else
		{
			adImageView.setVisibility(View.GONE);
		}
	}

	private void displayBanner()
	{
		if (displayedSponsor != null)
		{
			adImageView.setVisibility(View.VISIBLE);
			// Ion fetches the image from the sponsor's server location and puts it into the banner
			// view asynchronously.
			Ion.with(this).load(displayedSponsor.getServerLocation()).intoImageView(//
					adImageView);
		}
		else
		{
			adImageView.setVisibility(View.GONE);
		}
	}

	@Override
	public void userClickAdBanner(View adBannerButton)
	{
		// Only sponsors with ad type 0 respond to a tap; any other type is ignored.
		if ((this.displayedSponsor != null) && (this.displayedSponsor.getAdType() == 0))
		{
			if ((this.displayedSponsor.getTarget() != null) && (this.displayedSponsor.getTarget().length() > 0))
			{
				// Build and send an Event.
				AnalyticUtil.sendClickEventTrack(easyTracker, getString(R.string.ui_event_category), getString(R.string.banner_press_action),
						displayedSponsor.getTarget());

				// The target string is parsed as a URI and opened with ACTION_VIEW. If no
				// installed app can handle it, the ActivityNotFoundException is caught and only
				// logged.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(this.displayedSponsor.getTarget()));
				try
				{
					startActivity(intent);
				}
				catch (ActivityNotFoundException e)
				{
					Log.d("ChooseLoginActivity", "No activity can open the sponsor target");
				}
			}
			else
			{
				// A type-0 sponsor whose target is null or empty gets an error dialog instead of a
				// link.
				new AttendeeAlertDialog(this, 0, null, R.string.error_sponsor_title, R.string.error_sponsor_msg, null, R.string.ok_button, 0, 0, null, null);
			}
		}
	}

	@Override
	public int getChildLayout()
	{
		return R.layout.login_choose_view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setToolbarText(this.getString(R.string.app_name));

		// An already authenticated user skips this screen. The activity finishes without looking
		// up views or adding listeners, so every view field stays null.
		if (AttendeeApp.isUserAuthenticated())
			finish();
		else
		{

			inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// Load layout view components
			userIDField = (EditText) findViewById(R.id.email_edit_text_box);
			passwordField = (EditText) findViewById(R.id.password_edit_text_box);
			emailPasswordLayout = (LinearLayout) findViewById(R.id.email_password_layout);
			lastNameBadgeNumLayout = (LinearLayout) findViewById(R.id.lastname_badge_layout);
			emailPasswordNumButton = (Button) findViewById(R.id.enter_email_password_button);
			lastNameBadgeNumButton = (Button) findViewById(R.id.enter_lastname_badge_button);
			lastNameField = (EditText) findViewById(R.id.lastname_edit_text_box);
			badgeNumField = (EditText) findViewById(R.id.badgenumber_edit_text_box);
			noteRegNumTextView = (TextView) findViewById(R.id.note_regnum_label);
			scrollView = (ScrollView) findViewById(R.id.login_scrollview);
			secureLoginLayout = (LinearLayout) findViewById(R.id.secure_login_layout);
			login_label = (TextView) findViewById(R.id.login_label);
			or_label = (TextView) findViewById(R.id.or_label);
			register_or_label = (TextView) findViewById(R.id.register_or_label);
			loginButtonEmailPwd = (Button) findViewById(R.id.login_choice1_button);
			// Both login buttons start disabled, with a multiplied tint and the disabled text
			// color; only the text watchers below turn them on.
			loginButtonEmailPwd.setEnabled(false);

			loginButtonEmailPwd
					.getBackground()
					.setColorFilter(getResources().getColor(
							R.color.toolbarBackgroundColor),
							PorterDuff.Mode.MULTIPLY);

			loginButtonEmailPwd.setTextColor(getResources().getColor(
					R.color.button_disabled_text));
			loginButtonLastNameBadge = (Button) findViewById(R.id.login_choice2_button);
			loginButtonLastNameBadge.setEnabled(false);
			loginButtonLastNameBadge
					.getBackground()
					.setColorFilter(getResources().getColor(
							R.color.toolbarBackgroundColor),
							PorterDuff.Mode.MULTIPLY);
			loginButtonLastNameBadge.setTextColor(getResources().getColor(
					R.color.button_disabled_text));
			register_now_lastname_button = (Button) findViewById(R.id.register_now_lastname_button);
			secure_register_now_button = (Button) findViewById(R.id.secure_register_now_button);
			noteRegNumTextView.setText(Html.fromHtml(getString(R.string.note_regnum_text)));
			// Populate secure login option choices
			secure = getResources().getBoolean(R.bool.securelogin);
			
			// An empty registration URL hides every register-now button; a non-empty one wires
			// registerNowListener to the button shown in the chosen mode.
			registrationUrl = DashboardItemsManager.getInstance().getRegisterNowItem();
			// In secure mode both choices appear as toggle buttons, with the last name/badge form
			// collapsed. Otherwise the last name/badge form is shown directly, its toggle button
			// becomes an inert header (no listener, off color, no arrow), and the email/password
			// toggle button is hidden.
			if (secure)
			{
				secureLoginLayout.setVisibility(View.VISIBLE);
				login_label.setVisibility(View.VISIBLE);
				lastNameBadgeNumButton.setVisibility(View.VISIBLE);
				or_label.setVisibility(View.VISIBLE);
				register_or_label.setVisibility(View.GONE);
				lastNameBadgeNumLayout.setVisibility(View.GONE);
				emailPasswordNumButton.setVisibility(View.VISIBLE);
				register_now_lastname_button.setVisibility(View.GONE);
				if(TextUtils.isEmpty(registrationUrl))
					secure_register_now_button.setVisibility(View.GONE);
				else{
					secure_register_now_button.setVisibility(View.VISIBLE);
					secure_register_now_button.setOnClickListener(registerNowListener);
				}
			}
			else {
				secureLoginLayout.setVisibility(View.GONE);
				login_label.setVisibility(View.GONE);
				lastNameBadgeNumButton.setOnClickListener(null);
				lastNameBadgeNumButton.setBackgroundColor(getResources()
						.getColor(R.color.login_button_off_state));
				lastNameBadgeNumButton
						.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				or_label.setVisibility(View.GONE);
				lastNameBadgeNumLayout.setVisibility(View.VISIBLE);
				emailPasswordNumButton.setVisibility(View.GONE);
				secure_register_now_button.setVisibility(View.GONE);
				
				if(TextUtils.isEmpty(registrationUrl)){
					register_now_lastname_button.setVisibility(View.GONE);
					register_or_label.setVisibility(View.GONE);
				}
				else {
					register_or_label.setVisibility(View.VISIBLE);
					register_now_lastname_button.setVisibility(View.VISIBLE);
					register_now_lastname_button.setOnClickListener(registerNowListener);
				}
			}

			// Shared enabling rule for the email button. An insertion into an empty field (before
			// 0, new length above 0) stores the length and enables the button if the password
			// length is also above 0. Deleting down to empty (before above 0, new length 0) stores
			// 0 and disables the button. For example, typing "a" with a password of 3 characters
			// already present stores 1 and enables the button; backspacing that "a" disables it
			// again.
			userIDField.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count)
				{
					if (before == 0 && (s.length() > 0))
					{
						userIDFieldLength = s.length();
						if ((userIDFieldLength > 0) && (passwordFieldLength > 0))
						{
							loginButtonEmailPwd.setEnabled(true);
							loginButtonEmailPwd.setTextColor(Color.WHITE);
						}
					}
					else if (before > 0 && (s.length() == 0))
					{
						userIDFieldLength = s.length();
						loginButtonEmailPwd.setEnabled(false);
						loginButtonEmailPwd.setTextColor(getResources().getColor(
								R.color.button_disabled_text));
					}

				}

				@Override
				public void afterTextChanged(Editable s)
				{
				}
			});
			// Mirrors the user ID watcher, with the roles of the two cached lengths swapped.
			passwordField.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count)
				{
					if (before == 0 && (s.length() > 0))
					{
						passwordFieldLength = s.length();
						if ((userIDFieldLength > 0) && (passwordFieldLength > 0))
						{
							loginButtonEmailPwd.setEnabled(true);
							loginButtonEmailPwd.setTextColor(Color.WHITE);
						}
					}
					else if (before > 0 && (s.length() == 0))
					{
						passwordFieldLength = s.length();
						loginButtonEmailPwd.setEnabled(false);
						loginButtonEmailPwd.setTextColor(getResources().getColor(
								R.color.button_disabled_text));
					}

				}

				@Override
				public void afterTextChanged(Editable s)
				{
				}
			});

			// The scroll runs through post so it happens after the focus change has been handled.
			// Moving focus back to the user ID field scrolls toward -300, which ScrollView limits
			// to the top.
			passwordField.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus)
				{
					if (passwordField.hasFocus())
					{
						scrollView.post(new Runnable() {
							@Override
							public void run()
							{
								scrollView.smoothScrollTo(0, 300);
							}
						});
					}
					else if (!passwordField.hasFocus() && userIDField.hasFocus())
					{
						scrollView.post(new Runnable() {
							@Override
							public void run()
							{
								scrollView.smoothScrollTo(0, -300);
							}
						});
					}
				}
			});

			// Same enabling rule as the email fields, applied to the last name/badge button.
			lastNameField.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count)
				{
					if (before == 0 && (s.length() > 0))
					{
						lastNameFieldLength = s.length();
						if ((badgeNumFieldLength > 0) && (lastNameFieldLength > 0))
						{
							loginButtonLastNameBadge.setEnabled(true);
							loginButtonLastNameBadge.setTextColor(Color.WHITE);
						}
					}
					else if (before > 0 && (s.length() == 0))
					{
						lastNameFieldLength = s.length();
						loginButtonLastNameBadge.setEnabled(false);
						loginButtonLastNameBadge.setTextColor(getResources().getColor(
								R.color.button_disabled_text));
					}

				}

				@Override
				public void afterTextChanged(Editable s)
				{
				}
			});

			badgeNumField.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count)
				{
					if (before == 0 && (s.length() > 0))
					{
						badgeNumFieldLength = s.length();
						if ((lastNameFieldLength > 0) && (badgeNumFieldLength > 0))
						{
							loginButtonLastNameBadge.setEnabled(true);
							loginButtonLastNameBadge.setTextColor(Color.WHITE);
						}
					}
					else if (before > 0 && (s.length() == 0))
					{
						badgeNumFieldLength = s.length();
						loginButtonLastNameBadge.setEnabled(false);
						loginButtonLastNameBadge.setTextColor(getResources().getColor(
								R.color.button_disabled_text));
					}

				}

				@Override
				public void afterTextChanged(Editable s)
				{
				}
			});

			// Same scroll handling as the password field, using 600 in place of 300.
			badgeNumField.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus)
				{
					if (badgeNumField.hasFocus())
					{
						scrollView.post(new Runnable() {
							@Override
							public void run()
							{
								scrollView.smoothScrollTo(0, 600);
							}
						});
					}
					else if (!badgeNumField.hasFocus() && lastNameField.hasFocus())
					{
						scrollView.post(new Runnable() {
							@Override
							public void run()
							{
								scrollView.smoothScrollTo(0, -600);
							}
						});
					}
				}
			});

			// The Enter key or the IME Done action submits only while the email button is enabled.
			// Returning false leaves the editor's default handling of the action in place.
			passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
				{
					if (((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE)
							&& loginButtonEmailPwd.isEnabled())
					{
						performLogin(null);
					}
					return false;
				}
			});

			// Same submit rule for the badge field, gated on the last name/badge button being
			// enabled.
			badgeNumField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
				{
					if (((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE)
							&& loginButtonLastNameBadge.isEnabled())
					{
						continueToVerify(null);
					}
					return false;
				}
			});

			// The tracker is only set on this path, after the authenticated check in onCreate.
			easyTracker = AnalyticUtil.getAnalyticTracker(this);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle item selection
		switch (item.getItemId())
		{
		case android.R.id.home:
			finish();
			break;

		default:
			break;
		}
		return true;
	}

	/**
	 * Flow: when offline, a toast is shown. An empty username does nothing. A username without "@"
	 * shows the failure dialog without a network call. Otherwise the fields are disabled, a
	 * non-cancelable progress dialog is shown and the action is executed; its result arrives in
	 * actionCompleted.
	 */
	public void performLogin(View loginButtonEmailPwd)
	{
		AppTracker.TrackEventLoginButton();
		if (!AttendeeApp.isConnected())
			Toast.makeText(this, getString(R.string.error_verify_email_message), Toast.LENGTH_LONG).show();
		else
		{
			String username = userIDField.getText().toString();
			String password = passwordField.getText().toString();

			if (!TextUtils.isEmpty(username))
			{
				if (!username.contains("@"))
				{
					displayUnsuccessfullLoginErrorMessage();
				}
				else
				{
					// Disable input while making web action
					enableAllComponents(false);

					// Kept in a field so onPause and onResume can detach and reattach it as
					// delegate while it runs.
					this.loginAction = new com.dranovio.attendee.webservices.AuthenticatedWebAction();
					this.loginAction.setDelegate(this);
					this.loginAction.setUserName(username);
					this.loginAction.setPassword(password);
					this.loginAction.setEventId(SettingsManager.getInstance().getValidEventIds());
					this.progressDialog = new ProgressDialog(this);
					this.progressDialog.setIndeterminate(true);
					this.progressDialog.setCancelable(false);
					this.progressDialog.setMessage("Logging In...");
					this.progressDialog.show();
					this.loginAction.execute();
				}
			}

		}
	}

	/**
	 * When offline, a toast is shown. A badge number that UIUtil.isNumeric rejects gets an
	 * invalid-entry dialog. Otherwise an AccountVerificationWebAction is sent with the last name,
	 * badge number and valid event ids, and its result arrives in actionCompleted.
	 */
	public void continueToVerify(View loginButtonEmailPwd)
	{
		AppTracker.TrackEventLoginUsingLastName();
		if (!AttendeeApp.isConnected())
			Toast.makeText(this, getString(R.string.error_verify_email_message), Toast.LENGTH_LONG).show();
		else
		{
			String lastName = lastNameField.getText().toString();
			String badgeNum = badgeNumField.getText().toString();

			if (!UIUtil.isNumeric(badgeNum))
			{
				new AttendeeAlertDialog(this, 0,
						null, R.string.invalid_entry_message_title, R.string.invalid_entry_message,
						"", R.string.ok_button, 0, 0, null, null);
			}

			else
			{
				// Disable input while making web action
				enableAllComponents(false);

				AccountVerificationWebAction verifyAction = new AccountVerificationWebAction();
				verifyAction.setDelegate(this);
				verifyAction.setLastName(lastName);
				verifyAction.setBadgeNumber(badgeNum);
				verifyAction.setEventId(SettingsManager.getInstance().getValidEventIds());
				this.progressDialog = new ProgressDialog(this);
				this.progressDialog.setIndeterminate(true);
				this.progressDialog.setCancelable(false);
				this.progressDialog.setMessage(AttendeeApp.isSecureLoginEnabled() ? "Logging in ..." : "Logging in...");
				this.progressDialog.show();
				verifyAction.execute();
			}
		}
	}

	/**
	 * Opens HomeActivity as a guest. This activity is not finished, so it stays on the back stack.
	 */
	public void continueWithoutLoggin()
	{
		AppTracker.TrackEventContinueAsGuest();
		Intent intent = new Intent(this, HomeActivity.class);
		startActivity(intent);
	}

	/**
	 * Toggles the email/password form. When that form becomes visible, the badge form is hidden;
	 * when it collapses, the badge form keeps its visibility. For example, with both forms hidden,
	 * a tap shows the email form with a down arrow, and a second tap hides it again with a right
	 * arrow while the badge form stays hidden.
	 */
	public void enterEmailAndPassword(View button)
	{
		// Toggle between Email/password and Last name/Badge number views
		emailPasswordLayout.setVisibility(emailPasswordLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
		lastNameBadgeNumLayout
				.setVisibility(emailPasswordLayout.getVisibility() == View.VISIBLE ? View.GONE : lastNameBadgeNumLayout.getVisibility());
		((Button) button).setCompoundDrawablesWithIntrinsicBounds(
				0,
				0,
				emailPasswordLayout.getVisibility() == View.VISIBLE ? R.drawable.img_arrow_down
						: R.drawable.img_arrow, 0);
		lastNameBadgeNumButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.img_arrow, 0);
		userIDField.requestFocus();
		// Show or hide soft keyboard
		if (emailPasswordLayout.getVisibility() == View.VISIBLE)
		{
			inputMgr.showSoftInput(userIDField, InputMethodManager.SHOW_IMPLICIT);
		}
		else
		{
			inputMgr.hideSoftInputFromWindow(userIDField.getWindowToken(), 0);
			inputMgr.hideSoftInputFromWindow(passwordField.getWindowToken(), InputMethodManager.SHOW_IMPLICIT);
			inputMgr.hideSoftInputFromWindow(lastNameField.getWindowToken(), InputMethodManager.SHOW_IMPLICIT);
			inputMgr.hideSoftInputFromWindow(badgeNumField.getWindowToken(), InputMethodManager.SHOW_IMPLICIT);
		}
		// A visible error dialog is closed, because this method is also reached from inside one.
		if (alert != null)
			alert.dismiss();
		// Clear Last name and badge number fields
		lastNameField.getText().clear();
		badgeNumField.getText().clear();
	}

	/**
	 * Mirror of enterEmailAndPassword for the badge form. The failure dialog also calls it,
	 * passing its own login-method button, so that dialog button's arrow drawable is the one
	 * updated.
	 */
	public void enterLastNameAndBagde(View button)
	{
		// Toggle between Email/password and Last name/Badge number views
		lastNameBadgeNumLayout
				.setVisibility(lastNameBadgeNumLayout.getVisibility() == View.VISIBLE ? View.GONE
						: View.VISIBLE);
		emailPasswordLayout
				.setVisibility(lastNameBadgeNumLayout.getVisibility() == View.VISIBLE ? View.GONE : emailPasswordLayout.getVisibility());
		((Button) button).setCompoundDrawablesWithIntrinsicBounds(
				0,
				0,
				lastNameBadgeNumLayout.getVisibility() == View.VISIBLE ? R.drawable.img_arrow_down
						: R.drawable.img_arrow, 0);
		emailPasswordNumButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.img_arrow, 0);
		lastNameField.requestFocus();
		// The keyboard is toggled here, then explicitly shown or hidden below, depending on
		// whether the form is now open.
		inputMgr.toggleSoftInputFromWindow(lastNameField.getWindowToken(), InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY);

		// Show or hide soft keyboard
		if (lastNameBadgeNumLayout.getVisibility() == View.VISIBLE)
		{
			inputMgr.showSoftInput(lastNameField, InputMethodManager.SHOW_IMPLICIT);
		}
		else
		{
			inputMgr.hideSoftInputFromWindow(userIDField.getWindowToken(), 0);
			inputMgr.hideSoftInputFromWindow(passwordField.getWindowToken(), InputMethodManager.SHOW_IMPLICIT);
			inputMgr.hideSoftInputFromWindow(lastNameField.getWindowToken(), InputMethodManager.SHOW_IMPLICIT);
			inputMgr.hideSoftInputFromWindow(badgeNumField.getWindowToken(), InputMethodManager.SHOW_IMPLICIT);
		}
		if (alert != null)
			alert.dismiss();
		// Clear Email and password fields
		userIDField.getText().clear();
		passwordField.getText().clear();
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}

	/**
	 * Enables or disables the email and password fields
	 * 
	 * @param enabled
	 *            enable/disable property
	 */
	public void enableAllComponents(boolean enabled)
	{
		// Called with false before each request and with true only by the two error-dialog
		// methods, so the fields stay disabled after a successful login.
		userIDField.setEnabled(enabled);
		passwordField.setEnabled(enabled);
	}

	// Handle actions completion
	@Override
	public void actionCompleted(WebAction action)
	{
		// The progress dialog is dismissed only while the activity is not finishing.
		if (!isFinishing())
			this.progressDialog.dismiss();
		// Email login: a success that carries a non-empty token stores the token, event id and
		// attendee name, clears any verification code, runs DataUpdater once, clears the fields
		// and opens HomeActivity. A failure, or a success with a null or empty token, shows the
		// failure dialog.
		if (action instanceof AuthenticatedWebAction)
		{
			if (action.success())
			{
				// If authentication token returned, then started the dashboard
				// activity;
				String token = ((AuthenticatedWebAction) action).getToken();
				if ((token != null) && (token.length() > 0))
				{
					AttendeeApp.setAuthenticationToken(token);
					AttendeeApp.setAttendeeEventId(((AuthenticatedWebAction) action).getEventId());
					String name = ((AuthenticatedWebAction) action).getAttendeeName();
					AttendeeApp.setAttendeeName(name);
					AttendeeApp.setVerficationCode(null);
					dataUpdater = DataUpdater.getInstance();
					dataUpdater.runOnce();
					// Clear text fields
					userIDField.getText().clear();
					passwordField.getText().clear();

					AppTracker.TrackEventLoginWithEmail();

					Intent intent = new Intent(this, HomeActivity.class);
					intent.putExtra(LOGIN_STATUS_KEY, true);
					startActivity(intent);
				}
				else
					displayUnsuccessfullLoginErrorMessage();
			}
			else
			{
				displayUnsuccessfullLoginErrorMessage();
			}
		}

		else if (action instanceof AccountVerificationWebAction)
		{
			// For badge verification, a success is handed to LoginAsync for storing and routing; a
			// failure shows the generic verification error.
			if (action.success())
			{
				LoginAsync loginAsync = new LoginAsync(this, action);
				loginAsync.execute();

			}
			else
			{
				displayErrorMessage(getString(R.string.error_verify_email_message));
			}
		}
	}

	@Override
	protected void onStart()
	{
		// The screen view is sent before super.onStart.
		AnalyticUtil.sendScreenView(easyTracker, getString(R.string.login_screen));
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	/**
	 * Handles display of error message alerts.
	 * 
	 * @param errorMsg
	 *            message error message.
	 */
	private void displayErrorMessage(String errorMsg)
	{
		// Send alert error message
		if (TextUtils.isEmpty(errorMsg))
			errorMsg = getString(R.string.error_verify_email_message);
		// An empty message falls back to error_verify_email_message. When a badge number was
		// entered, the analytics label joins the badge number, "-Error logged:-" and the message;
		// for example, badge 1234 and message "Not found" give "1234-Error logged:-Not found".
		if (!TextUtils.isEmpty(badgeNumField.getText()))
			AnalyticUtil.sendClickEventTrack(easyTracker, getString(R.string.identity_category), getString(R.string.credential_action),
					badgeNumField.getText() + "-Error logged:-" + errorMsg);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View layout = inflater.inflate(R.layout.login_stacked_buttons_dialog, null);
		// In secure mode the login-method button is relabeled with email_badge; otherwise it is
		// hidden.
		if (!secure)
			((Button) layout.findViewById(R.id.dialogButtonLoginMethod)).setVisibility(View.GONE);
		else
			((Button) layout.findViewById(R.id.dialogButtonLoginMethod)).setText(R.string.email_badge);
		View.OnClickListener tryAgainClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View arg0)
			{
				alert.dismiss();
			}
		};
		View.OnClickListener emailPasswordClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
			}
		};

		View.OnClickListener withoutLogginClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				continueWithoutLoggin();
			}
		};
		layout.findViewById(R.id.dialogButtonTryAgain).setOnClickListener(tryAgainClickListener);
		layout.findViewById(R.id.dialogButtonLoginMethod).setOnClickListener(emailPasswordClickListener);
		layout.findViewById(R.id.dialogButtonGuest).setOnClickListener(withoutLogginClickListener);

		// The dialog object is kept in alert so the try-again listener can dismiss it. The email
		// fields are then re-enabled for another attempt.
		alert = new AttendeeAlertDialog(this, 0, layout, R.string.invalid_entry_message_title, 0, errorMsg, 0, 0, 0,
				null, null).dialog;
		enableAllComponents(true);
	}

	/**
	 * Handles display of error message alerts.
	 */
	private void displayUnsuccessfullLoginErrorMessage()
	{
		// Used for email login failures and for usernames without "@". The login-method button
		// opens the last name/badge form, and the guest button continues without login. The button
		// is hidden outside secure mode but keeps its listener.
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View layout = inflater.inflate(R.layout.login_stacked_buttons_dialog, null);
		View.OnClickListener tryAgainClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View arg0)
			{
				alert.dismiss();
			}
		};
		View.OnClickListener lastNameBadgeClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				enterLastNameAndBagde(layout.findViewById(R.id.dialogButtonLoginMethod));
			}
		};

		View.OnClickListener withoutLogginClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				continueWithoutLoggin();
			}
		};
		layout.findViewById(R.id.dialogButtonTryAgain).setOnClickListener(tryAgainClickListener);
		if (!secure)
			layout.findViewById(R.id.dialogButtonLoginMethod).setVisibility(View.GONE);
		layout.findViewById(R.id.dialogButtonLoginMethod).setOnClickListener(lastNameBadgeClickListener);
		layout.findViewById(R.id.dialogButtonGuest).setOnClickListener(withoutLogginClickListener);

		alert = new AttendeeAlertDialog(this, 0, layout, R.string.invalid_entry_message_title,
				R.string.invalid_entry_message, null, 0, 0, 0, null, null).dialog;
		enableAllComponents(true);
	}

	/**
	 * Takes a successful AccountVerificationWebAction. doInBackground copies its results into
	 * AttendeeApp: secure flag, event id, name and token, plus the email and any verification code
	 * when secure login is on and the email is non-empty. onPostExecute runs on the UI thread and
	 * uses the returned error message to pick the next screen.
	 */
	private class LoginAsync extends AsyncTask<Integer, Void, String>
	{
		private WeakReference<ChooseLoginActivity> mChooseLoginActivityWeakReference;
		private WebAction action;

		public LoginAsync(ChooseLoginActivity chooseLoginActivity, WebAction action)
		{
			this.mChooseLoginActivityWeakReference = new WeakReference<ChooseLoginActivity>(chooseLoginActivity);
			this.action = action;
		}

		@Override
		protected String doInBackground(Integer... n)
		{
			boolean secureLoginEnabled = (((AccountVerificationWebAction) action).isSecureLoginEnabled());
			Log.e("**Secure login", "secure" + secureLoginEnabled);
			Log.e("**Secure login", "name" + ((AccountVerificationWebAction) action).getAttendeeName());
			AttendeeApp.setMailSecureLoginEnabled(secureLoginEnabled);
			AttendeeApp.setAttendeeEventId(((AccountVerificationWebAction) action).getEventId());
			String name = (((AccountVerificationWebAction) action).getAttendeeName());
			AttendeeApp.setAttendeeName(name);
			AttendeeApp.setAuthenticationToken(((AccountVerificationWebAction) action).getToken());
			if (secureLoginEnabled)
			{
				String email = (((AccountVerificationWebAction) action).getAttendeeEmail());
				if (!TextUtils.isEmpty(email))
				{
					AttendeeApp.setAttendeeEmail(email);
					String vCode = ((AccountVerificationWebAction) action).getVerificationCode();
					if (!TextUtils.isEmpty(vCode))
						AttendeeApp.setVerficationCode((vCode));
				}
			}

			// A null or empty error message is what onPostExecute treats as success.
			return ((AccountVerificationWebAction) action).getErrorMessage();
		}

		@Override
		protected void onPostExecute(String result)
		{
			String errorMsg = result;
			// Three outcomes. No error, a stored email and secure login on leads to
			// VerificationActivity. No error with secure login off marks the user verified and
			// opens HomeActivity. Anything else shows the error dialog. For example, no error with
			// secure login on but an empty email fails the first two tests, and
			// displayErrorMessage("") then falls back to the default message.
			if (TextUtils.isEmpty(errorMsg) && !TextUtils.isEmpty(AttendeeApp.getAttendeeEmail()) && AttendeeApp.isSecureLoginEnabled())
			{
				// The last name is saved before the fields are cleared, because clearing empties
				// the text it is read from.
				AttendeeApp.setLastName((lastNameField).getText().toString());
				(badgeNumField).getText().clear();
				(lastNameField).getText().clear();

				Intent verifyIntent = new Intent(ChooseLoginActivity.this, VerificationActivity.class);
				ChooseLoginActivity.this.startActivity(verifyIntent);
				super.onPostExecute(result);
			}
			else
			{
				if (TextUtils.isEmpty(errorMsg) && !AttendeeApp.isSecureLoginEnabled())
				{
					AttendeeApp.setLastName((lastNameField).getText().toString());
					(badgeNumField).getText().clear();
					(lastNameField).getText().clear();
					AttendeeApp.setVerficationCode(("verified"));
					AttendeeApp.setHasAcknowledgedVerification(true);
					ChooseLoginActivity.dataUpdater = DataUpdater.getInstance();
					ChooseLoginActivity.dataUpdater.runOnce();
					// A uid of "-1" is handled like a missing uid, and either one triggers a
					// community profile update.
					if (TextUtils.isEmpty(AttendeeApp.getAttendeeUid()) || AttendeeApp.getAttendeeUid().equals("-1"))
						new UpdateCommunityProfileWebAction().execute();
					AttendeeApp.ConnectChatServer();
					Intent homeIntent = new Intent(ChooseLoginActivity.this, HomeActivity.class);
					homeIntent.putExtra(LOGIN_STATUS_KEY, true);
					ChooseLoginActivity.this.startActivity(homeIntent);
					super.onPostExecute(result);

				}
				else
				{
					// The error dialog is shown only while the activity referenced through the
					// weak reference is not finishing.
					ChooseLoginActivity chooseLoginActivity = mChooseLoginActivityWeakReference.get();
					if (!chooseLoginActivity.isFinishing())
					{
						displayErrorMessage(errorMsg);
					}
				}
			}
		}
	}

	@Override
	public void dataUpdateDidFinish(String notificationKey)
	{
	}

	/**
	 * Opens OpenWebViewActivity on the registration URL with a fixed "Registration" title and the
	 * LoadProgress flag. onCreate attaches it only when the URL is non-empty.
	 */
	View.OnClickListener registerNowListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View arg0)
		{
			AppTracker.TrackEventRegisterNowLogin();
			Intent intent = new Intent(ChooseLoginActivity.this,
					OpenWebViewActivity.class);
			intent.putExtra("URL", registrationUrl);
			intent.putExtra("TITLE", "Registration");
			intent.putExtra("LoadProgress", true);
			startActivity(intent);
		}
	};
	/**
	 * Set in onCreate from DashboardItemsManager and read by registerNowListener when the button
	 * is clicked.
	 */
	String registrationUrl;
}
