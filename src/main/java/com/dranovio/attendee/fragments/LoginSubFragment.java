/*
 * Runs a login screen that signs an attendee in either by email and password or by last name and
 * registration token, chosen by a boolean argument, and reuses the same two text fields for a
 * forgot-password flow. Clicks reach onClick, which dispatches by view id and, for the login
 * button, by the current forgot-password state. Each request is a web action with this fragment as
 * delegate, and actionCompleted dismisses the shared progress dialog, then branches on the
 * action's type to store results in AttendeeApp and open HomeActivity or show an error. While
 * resumed, a Timer rotates sponsor banners in the image view, and onPause stops it.
 */
package com.dranovio.attendee.fragments;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dranovio.attendee.AttendeeApp;
import com.dranovio.attendee.DashboardItemsManager;
import com.dranovio.attendee.HomeActivity;
import com.dranovio.attendee.LoginFragment;
import com.dranovio.attendee.OpenWebViewActivity;
import com.dranovio.attendee.R;
import com.dranovio.attendee.SettingsManager;
import com.dranovio.attendee.Sponsor;
import com.dranovio.attendee.SponsorsManager;
import com.dranovio.attendee.ui.AttendeeAlertDialog;
import com.dranovio.attendee.ui.FontAwesomeTextView;
import com.dranovio.attendee.util.AnalyticUtil;
import com.dranovio.attendee.util.AppTracker;
import com.dranovio.attendee.util.UIUtil;
import com.dranovio.attendee.webservices.A2AModuleConfigWebAction;
import com.dranovio.attendee.webservices.AuthenticatedWebAction;
import com.dranovio.attendee.webservices.DataUpdater;
import com.dranovio.attendee.webservices.ForgotPasswordWebAction;
import com.dranovio.attendee.webservices.SavePasswordWebAction;
import com.dranovio.attendee.webservices.UpdateCommunityProfileWebAction;
import com.dranovio.webservices.WebAction;
import com.dranovio.webservices.WebActionDelegate;
import com.google.android.gms.analytics.Tracker;
import com.koushikdutta.ion.Ion;

import java.io.Serializable;
import java.util.Timer;
import java.util.TimerTask;

/**
 * As WebActionDelegate the fragment receives the completion of its login, forgot-password and
 * save-password requests, all through actionCompleted.
 */
public class LoginSubFragment extends Fragment implements View.OnClickListener, WebActionDelegate {


    /**
     * Set from the host context in onAttach; the skip-login button calls it to open the home
     * screen.
     */
    LoginFragment.LoginButtonListener loginButtonListener;
    /**
     * INACTIVE is normal login, ACTIVE shows only an email field, ENTER_CODE waits for the emailed
     * reset code, VERIFY takes the new password twice. The login button's action depends on this
     * state.
     */
    private enum FORGOT_PASSSWORD_STATE {
        INACTIVE, ACTIVE, ENTER_CODE, VERIFY,
    }

    /**
     * Shared by every request: each request creates a new dialog here, and actionCompleted
     * dismisses it if it is showing.
     */
    private ProgressDialog progressDialog = null;
    private EditText loginEditTextOne, loginEditTextTwo;
    private TextInputLayout loginFieldOne, loginFieldTwo;
    private TextView loginButton, skipLoginButtonLink, registerNowLink,
            forgotPasswordLink;
    private FontAwesomeTextView closeButton;
    private TextView messageDescTextView;
    private ImageView mAdImageView = null;
    /**
     * Created only when more than one sponsor exists, and cancelled and nulled in onPause so the
     * next onResume can schedule a new one.
     */
    private Timer mTimer;
    /**
     * Posted to the banner view on each timer tick to move to the next sponsor; cleared in
     * onPause.
     */
    private Runnable bannerRefresher = null;
    private Tracker easyTracker = null;
    protected Sponsor displayedSponsor;
    private FORGOT_PASSSWORD_STATE forgotPasswordMode = FORGOT_PASSSWORD_STATE.INACTIVE;
    AuthenticatedWebAction loginAction;
    ForgotPasswordWebAction forgotPasswordWebAction;
    /**
     * Read from R.bool.securelogin; when false the forgot-password link is hidden.
     */
    boolean secure;
    public static final String LOGIN_BY_LASTNAME = "LOGIN_BY_LASTNAME";
    private boolean loginByLastName;

    public LoginSubFragment() {}

    /**
     * Stores the login mode in the arguments bundle, which the fragment framework keeps across
     * re-creation; onViewCreated reads it back.
     */
    public static LoginSubFragment newInstance(boolean loginByLastname) {
        Bundle args = new Bundle();
        LoginSubFragment fragment = new LoginSubFragment();
        args.putBoolean(LOGIN_BY_LASTNAME, loginByLastname);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_login_sub, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The cast throws ClassCastException unless the host activity implements
        // LoginFragment.LoginButtonListener.
        loginButtonListener = (LoginFragment.LoginButtonListener) context;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = getArguments();
        // Without arguments, as with the bare constructor, loginByLastName stays false and email
        // login is used.
        if(args != null){
            loginByLastName = args.getBoolean(LOGIN_BY_LASTNAME);
        }


        closeButton = view.findViewById(R.id.close_button);
        loginEditTextOne = view.findViewById(R.id.login_edittext_1);
        loginEditTextTwo = view.findViewById(R.id.login_edittext_2);
        loginFieldOne = view.findViewById(R.id.login_field_1);
        loginFieldTwo = view.findViewById(R.id.login_field_2);
        skipLoginButtonLink = view.findViewById(R.id.skip_login_button);
        loginButton = view.findViewById(R.id.login_button);
        messageDescTextView = view.findViewById(R.id.message_desc_textview);
        registerNowLink = view.findViewById(R.id.register_now_link);
        forgotPasswordLink = view.findViewById(R.id.forgot_password_link);
        mAdImageView = view.findViewById(R.id.ad_imageview);


        secure = getResources().getBoolean(R.bool.securelogin);
        String registerLabel = getString(R.string.register_now_label);
        registerNowLink.setText(UIUtil.getColorText(getActivity(),
                R.color.toolbarBackgroundColor, registerLabel, true));
        String forgotPasswordLabel = getString(R.string.registered_online_or_forgot_password_label);
        forgotPasswordLink.setText(UIUtil.getColorText(getActivity(),
                R.color.toolbarBackgroundColor, forgotPasswordLabel, true));

        loginEditTextOne.setFocusableInTouchMode(true);

        loginEditTextTwo.setFocusableInTouchMode(true);

        if (!secure)
            forgotPasswordLink.setVisibility(View.INVISIBLE);

        // Sets hints and masking for the chosen mode; both setups also clear the fields.
        if(loginByLastName) { setUpLoginByLastName(); }
        else { setUpLoginByEmail(); }

        closeButton.setOnClickListener(this);
        forgotPasswordLink.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        skipLoginButtonLink.setOnClickListener(this);
        mAdImageView.setOnClickListener(this);

        // Without a register URL the link is made invisible, not gone, so it keeps its space, and
        // it gets no click listener.
        if (TextUtils.isEmpty(DashboardItemsManager.registerNowUrl))
            registerNowLink.setVisibility(View.INVISIBLE);
        else
            registerNowLink.setOnClickListener(this);

        easyTracker = AnalyticUtil.getAnalyticTracker(getActivity());

    }

    /**
     * When the launching intent has loginVersionUpdated set, logs in again automatically from the
     * stored attendee name and authentication token.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // perform login with new version
        if (getActivity().getIntent().getBooleanExtra(
                "loginVersionUpdated", false)){
            // The last word of the stored name becomes the last name: "first middle last" gives
            // "last", a single word is used as is, and an empty name splits to one empty element,
            // so the login below is skipped.
            String attendeeName[] = AttendeeApp.getAttendeeName().split(" ");
            String tempattendeeLastName = null;

            if (attendeeName.length > 1)
                tempattendeeLastName = attendeeName[attendeeName.length - 1];
            else
                tempattendeeLastName = attendeeName[0];

            String attendeeLastName = tempattendeeLastName;

            if (!TextUtils.isEmpty(attendeeLastName)) {

                loginEditTextOne.setText(attendeeLastName);
                loginEditTextTwo.setText(AttendeeApp.getAuthenticationToken());

                // Goes through the same validation and request as a button press.
                executeLogin();

            }

        }
    }

    private void resetTextFields() {

        loginEditTextTwo.setText("");
        loginEditTextOne.setText("");

    }

    private void setUpLoginByEmail(){
        loginFieldOne.setHint(getString(R.string.enter_email_address_label));
        loginFieldTwo.setHint(getString(R.string.password_hint));
        // Email mode masks the password; resetTextFields then clears leftovers from the other
        // mode.
        loginEditTextTwo.setTransformationMethod(PasswordTransformationMethod
                .getInstance());
        resetTextFields();

    }

    private void setUpLoginByLastName(){
        loginFieldOne.setHint(getString(R.string.lastname_hint));
        loginFieldTwo.setHint(getString(R.string.regnum_hint));

        // A null transformation shows the registration number as plain text.
        loginEditTextTwo.setTransformationMethod(null);
        resetTextFields();
    }

    /**
     * Draws the UI for the current forgotPasswordMode, and in ACTIVE validates the email and sends
     * the request. INACTIVE moves itself to ACTIVE; callers set ENTER_CODE or VERIFY before
     * calling.
     */
    private void setupForgotPassword() {
        switch (forgotPasswordMode) {
            case INACTIVE:
                forgotPasswordMode = FORGOT_PASSSWORD_STATE.ACTIVE;

                // the only field which is available
                loginEditTextTwo.setTransformationMethod(null);
                messageDescTextView.setText(R.string.enter_email_desc);
                messageDescTextView.setVisibility(View.VISIBLE);


                // GONE removes the first field from the layout, so only the email field remains.
                loginFieldOne.setVisibility(View.GONE);
                loginFieldTwo
                        .setHint(getString(R.string.enter_email_address_label));
                loginEditTextTwo.setText("");

                // prefill the email with the text of the first field, if any
                if (!TextUtils.isEmpty(loginEditTextOne.getText())) {
                    loginEditTextTwo.setText(loginEditTextOne.getText());
                    loginEditTextTwo.setSelection(loginEditTextOne.getText()
                            .length() - 1);
                }

                loginEditTextTwo.requestFocus();

                loginButton.setText(R.string.send_verification_code_label);
                forgotPasswordLink.setVisibility(View.GONE);
                forgotPasswordMode = FORGOT_PASSSWORD_STATE.ACTIVE;
                break;

            case ACTIVE:
                // Emptiness is checked before format so the error text fits the problem; only a
                // trimmed valid address sends the request.
                if (TextUtils.isEmpty(loginEditTextTwo.getText())) {
                    loginFieldTwo.setError(getString(R.string.enter_email_label));
                    loginEditTextTwo.requestFocus();
                } else if (!UIUtil.isEmailValid(loginEditTextTwo.getText()
                        .toString().trim())) {
                    loginFieldTwo
                            .setError(getString(R.string.invalid_email_address_label));
                    loginEditTextTwo.requestFocus();
                } else {
                    executeForgotPassword(loginEditTextTwo.getText().toString()
                            .trim());
                }

                break;

            // Reached after the server's reply left a reset code in AttendeeApp; the second field
            // now takes the code, which checkResetCode compares.
            case ENTER_CODE:
                loginFieldTwo.setHint(getString(R.string.enter_verification_code));
                loginFieldTwo.setError(null);
                loginEditTextTwo.setText("");
                loginButton.setText(R.string.verification_header_label);
                break;

            // The first field comes back, and both fields are masked and cleared for the new
            // password and its repeat.
            case VERIFY:
                // set up both fields for entering the new password
                loginFieldOne.setVisibility(View.VISIBLE);
                loginEditTextOne.setText("");
                loginEditTextTwo.setText("");
                loginEditTextOne.requestFocus();
                loginFieldOne.setHint(getString(R.string.enter_new_password));
                loginEditTextOne.setTransformationMethod(PasswordTransformationMethod
                        .getInstance());

                loginFieldTwo.setHint(getString(R.string.reenter_new_password));
                loginEditTextTwo.setTransformationMethod(PasswordTransformationMethod
                        .getInstance());
                loginButton.setText(getString(R.string.save_password));
                break;

        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.skip_login_button:
                // Passes true only when attendee profiles are enabled and no attendee uid is
                // stored yet.
                loginButtonListener.openHomeActivity(AttendeeApp.isAttendeeProfileEnabled() && TextUtils.isEmpty(AttendeeApp.getAttendeeUid()));
                break;

            case R.id.register_now_link:

                if (!TextUtils.isEmpty(DashboardItemsManager.registerNowUrl)) {
                    Intent intent = new Intent(getActivity(), OpenWebViewActivity.class);
                    intent.putExtra("URL", DashboardItemsManager.registerNowUrl);
                    intent.putExtra("TITLE", getString(R.string.enter_register_now));

                    startActivity(intent);
                }
                break;
            case R.id.login_button:

                // INACTIVE logs in, ENTER_CODE checks the typed code, VERIFY saves the new
                // password, and ACTIVE falls to setupForgotPassword, which validates the email and
                // sends the request.
                if (forgotPasswordMode == FORGOT_PASSSWORD_STATE.INACTIVE) {
                    executeLogin();

                } else if (forgotPasswordMode == FORGOT_PASSSWORD_STATE.ENTER_CODE) {

                    checkResetCode();
                } else if (forgotPasswordMode == FORGOT_PASSSWORD_STATE.VERIFY) {
                    executeVerification();
                }else{
                    setupForgotPassword();
                }
                break;
            case R.id.close_button:
                // Leaves through the activity's normal back handling.
                getActivity().onBackPressed();
                break;

            case R.id.forgot_password_link:
                setupForgotPassword();
                break;

            case R.id.ad_imageview:
                userClickAdBanner(v);
                break;

            default:
                break;
        }

    }

    /**
     * Compares the typed text, untrimmed, with the code stored in AttendeeApp after the
     * forgot-password reply. A match moves to VERIFY and redraws for password entry; a mismatch
     * keeps ENTER_CODE and shows an error on the field.
     */
    private void checkResetCode() {

        Log.d("LoginSubFragment", "Chcking reset code");

        if (loginEditTextTwo.getText().toString()
                .equals(AttendeeApp.getPasswordResetCode())) {
            forgotPasswordMode = FORGOT_PASSSWORD_STATE.VERIFY;
            loginFieldTwo.setError(null);
            setupForgotPassword();

        } else
            loginFieldTwo.setError("Verification code incorrect. Please try again");

    }


    /**
     * Stops rotation while paused. Nulling mTimer matters because updateSponsor only schedules
     * when mTimer is null, so onResume can start a fresh timer.
     */
    @Override
    public void onPause() {
        bannerRefresher = null;
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        super.onPause();
    }

    /**
     * The email is lowercased and trimmed both for the request and for storage in AttendeeApp. The
     * dialog cannot be cancelled, so the screen waits until actionCompleted dismisses it.
     */
    private void executeForgotPassword(String email) {
        forgotPasswordWebAction = new ForgotPasswordWebAction();
        forgotPasswordWebAction.setDelegate(this);
        forgotPasswordWebAction.setEventId(SettingsManager.getInstance()
                .getValidEventIds());
        forgotPasswordWebAction.setSenderEmail(email.toLowerCase().trim());
        AttendeeApp.setAttendeeEmail(email.toLowerCase().trim());
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Requesting..");
        progressDialog.show();
        forgotPasswordWebAction.execute();
    }

    /**
     * Invalid input sends nothing and leaves errors on the fields. Last-name mode sends the
     * trimmed fields as last name and token with type TOKEN_LASTNAME and also stores the last name
     * as the attendee name; email mode sends them as user name and password with USER_PASS. Both
     * carry the valid event ids.
     */
    private void executeLogin() {

        // perform login validaations
        if (isLoginCredentialsValid()) {
                loginAction = new AuthenticatedWebAction();
                loginAction.setDelegate(this);

            if (loginByLastName) {
                AttendeeApp.setAttendeeName(loginEditTextOne.getText().toString().trim());
                loginAction.setLastName(loginEditTextOne.getText().toString().trim());
                loginAction.setToken(loginEditTextTwo.getText().toString().trim());
                loginAction.setType("TOKEN_LASTNAME");
            } else {
                loginAction.setUserName(loginEditTextOne.getText().toString().trim());
                loginAction.setPassword(loginEditTextTwo.getText().toString().trim());
                loginAction.setType("USER_PASS");
            }

            loginAction.setEventId(SettingsManager.getInstance().getValidEventIds());

            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
                progressDialog.setMessage("Logging In...");

                progressDialog.show();
                loginAction.execute();
        }

    }

    /**
     * Checks in order and stops at the first failure: empty first field, empty second field, then
     * in email mode a malformed address. For example, any email with an empty password reports the
     * password error, because emptiness is checked before format. Only the failing field gets an
     * error; the first field's error is cleared only when email mode passes.
     */
    private boolean isLoginCredentialsValid() {
        boolean isValid = true;

        if (TextUtils.isEmpty(loginEditTextOne.getText())) {
            isValid = false;
            loginFieldOne.setError("Enter " + (loginByLastName ? getString(R.string.enter_last_name) : getString(R.string.enter_email_address_label)));
            loginEditTextOne.requestFocus();
            Log.e("LoginSubFragment", "ONE OF THE FIELDS IS FALSE");
        } else if (TextUtils.isEmpty(loginEditTextTwo.getText())) {
            isValid = false;
            loginFieldTwo.setError("Enter " + (loginByLastName ? getString(R.string.regnum_hint) : getString(R.string.password_hint)));
            loginEditTextTwo.requestFocus();
            Log.e("LoginSubFragment", "ONE OF THE FIELDS IS FALSE");
        }
        else if (!loginByLastName && !UIUtil.isEmailValid(loginEditTextOne.getText().toString().trim())) {
            isValid = false;
            loginFieldOne.setError(getString(R.string.invalid_email_address_label));
        }else if (!loginByLastName) {
            loginFieldOne.setError(null);
            loginEditTextOne.requestFocus();
        }

        return isValid;
    }

    @Override
    public void actionCompleted(WebAction action) {

        // A fragment no longer attached to its activity leaves the reply unhandled.
        if (getActivity() == null)
            return;
        // Dismissing first means neither success nor failure leaves the screen blocked.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();

        // Login succeeds only when the request succeeded, the server accepted the credentials and
        // a non-empty token came back; each other case shows the generic error.
        if (action instanceof AuthenticatedWebAction) {
            if (action.success()) {

                if (((AuthenticatedWebAction) action).isLoginSuccessful()) {
                    String token = ((AuthenticatedWebAction) action).getToken();
                    if (!TextUtils.isEmpty(token)) {

                        AttendeeApp.setAuthenticationToken(token);

                        // fetch a2a module config on successfull login
                        A2AModuleConfigWebAction a2aConfigurationWebAction = new A2AModuleConfigWebAction();
                        // No delegate is set, so its result is not handled here.
                        a2aConfigurationWebAction.execute();

                        // A missing uid or the value "-1" triggers a community profile update.
                        if (TextUtils.isEmpty(AttendeeApp.getAttendeeUid())
                                || AttendeeApp.getAttendeeUid().equals("-1")) {
                            new UpdateCommunityProfileWebAction().execute();

                        }

                        AttendeeApp.setAttendeeEventId(((AuthenticatedWebAction) action).getEventId());
                        String attendeeName = ((AuthenticatedWebAction) action).getAttendeeName();
                        AttendeeApp.setAttendeeName(attendeeName);

                        AttendeeApp.setVerficationCode(null);

                        // Starts a single data update now that a token is stored.
                        DataUpdater.getInstance().runOnce();
                        // Clears the typed credentials before leaving the screen.
                        loginEditTextOne.getText().clear();
                        loginEditTextTwo.getText().clear();

                        Log.e("listCycleState",  "**********update Attendee UID---"
                                + AttendeeApp.getAttendeeUid());

                        AttendeeApp.setChatRestartFlag(true);
                        AppTracker.TrackEventLoginWithEmail();

                        // Passes the profile-enabled flag to HomeActivity under
                        // invokeEditProfileFlag.
                        gotoDashboard("invokeEditProfileFlag", AttendeeApp.isAttendeeProfileEnabled());

                    } else {
                        displayErrorMessage(null);
                    }
                } else {
                    displayErrorMessage(null);

                }
            } else {
                displayErrorMessage(null);
            }

        } else if (action instanceof ForgotPasswordWebAction) {
            // Counts as success only if the request succeeded and a reset code is now stored in
            // AttendeeApp; success without a code shows the action's error message as a toast.
            if (action.success()) {
                if (!TextUtils.isEmpty(AttendeeApp.getPasswordResetCode())) {
                    forgotPasswordMode = FORGOT_PASSSWORD_STATE.ENTER_CODE;
                    setupForgotPassword();
                } else {
                    Toast.makeText(getActivity(),
                            ((ForgotPasswordWebAction) action).getErrorMessage(),
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                displayErrorMessage(((ForgotPasswordWebAction) action)
                        .getErrorMessage());
            }
        } else if (action instanceof SavePasswordWebAction) {
            if (action.success()) {
                // A saved password opens the home screen without extras.
                gotoDashboard();
            } else {
                displayErrorMessage(null);
            }
        }

    }

    private void gotoDashboard() {
        gotoDashboard(null, null);
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP brings an existing HomeActivity forward and removes activities above
     * it. The extra is added only when both key and value are non-null, so the no-argument
     * overload adds none. Finishing the activity keeps back navigation from returning to login.
     */
    private void gotoDashboard(String intentFlag, Serializable value) {

        Intent loginIntent = new Intent(getActivity(), HomeActivity.class);
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if (intentFlag != null && value != null){
            loginIntent.putExtra(intentFlag, value);
        }

        startActivity(loginIntent);
        if (getActivity() != null)
            getActivity().finish();
        getActivity().finish();
    }

    /**
     * With "timeout" the toast reads "An error occured. Please try again : timeout"; null or empty
     * gives only the base text.
     */
    private void displayErrorMessage(String errorMessage) {
        Toast.makeText(
                getActivity(),
                "An error occured. Please try again"
                        + (TextUtils.isEmpty(errorMessage) ? "" : " : "
                        + errorMessage), Toast.LENGTH_SHORT).show();
    }

    /**
     * The two fields must match exactly, untrimmed, before anything is sent; the trimmed second
     * value goes out with the token registered in AttendeeApp. A mismatch shows an error on the
     * second field.
     */
    private void executeVerification() {
        if (loginEditTextTwo.getText().toString()
                .equals(loginEditTextOne.getText().toString())) {
            SavePasswordWebAction savePasswordWebAction = new SavePasswordWebAction();
            savePasswordWebAction.setEventId(SettingsManager.getInstance()
                    .getValidEventIds());
            savePasswordWebAction.setPassword(loginEditTextTwo.getText()
                    .toString().trim());
            savePasswordWebAction.setToken(AttendeeApp
                    .getTokenRegistered());
            savePasswordWebAction.setDelegate(this);
            savePasswordWebAction.execute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Saving Password..");
            progressDialog.show();

        } else {
            loginFieldTwo.setError(getString(R.string.enter_same_passwords_label));
        }

    }


    /**
     * Called from onResume. No sponsor hides the banner. A single sponsor is shown once; with more
     * than one, a timer is started unless one is already running.
     */
    private void updateSponsor() {
        displayedSponsor = SponsorsManager.getInstance().getNextSponsor();
        if (displayedSponsor != null) {
            // The resource value applies unless the sponsor has a positive duration: duration 0
            // keeps the resource value, duration 8000 makes the first tick fire after 8000 ms and
            // then every 8000 ms.
            long rotationDuration = getResources().getInteger(R.integer.banner_rotation_duration); // default value
            if (displayedSponsor.getDuration() > 0) {
                rotationDuration = displayedSponsor.getDuration();
            }
            bannerRefresher = new Runnable() {

                @Override
                public void run() {
                    // Each tick advances to the next sponsor before drawing it.
                    displayedSponsor = SponsorsManager.getInstance().getNextSponsor();
                    displayBanner();
                }
            };

            // java.util.Timer runs tasks on its own background thread, so the task posts to the
            // view and the banner changes on the UI thread.
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    // post a runnable to the mAdImageView to run on the UI Thread
                    mAdImageView.post(bannerRefresher);
                }
            };

            if (SponsorsManager.getInstance().getSponsorCount() > 1) {
                if (mTimer == null) {
                    mTimer = new Timer();
                    mTimer.schedule(task, rotationDuration, rotationDuration);
                    // The first tick comes only after one period, so the first banner is drawn
                    // right away.
                    displayBanner();
                }
            } else {
                displayBanner();
            }
        } else {
            mAdImageView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateSponsor();
    }

    /**
     * Ion loads the sponsor image from its server location into the view asynchronously; no
     * sponsor or a detached fragment hides the view.
     */
    private void displayBanner() {
        if (displayedSponsor != null && getActivity() != null) {
            mAdImageView.setVisibility(View.VISIBLE);

            Ion.with(getActivity()).load(displayedSponsor.getServerLocation()).intoImageView(mAdImageView);

        } else {
            mAdImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Only sponsors with ad type 0 react. A non-empty target is logged to analytics and opened
     * with ACTION_VIEW, and if no app can open it the failure is only logged; an empty target
     * shows an alert dialog.
     */
    public void userClickAdBanner(View adBannerButton) {
        if (displayedSponsor != null && displayedSponsor.getAdType() == 0) {
            if (displayedSponsor.getTarget() != null && displayedSponsor.getTarget().length() > 0) {

                AnalyticUtil.sendClickEventTrack(easyTracker, getString(R.string.ui_event_category),
                        getString(R.string.banner_press_action), displayedSponsor.getTarget());

                Intent webpageIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(displayedSponsor.getTarget()));
                try {
                    startActivity(webpageIntent);
                } catch (ActivityNotFoundException e) {
                    Log.d("LoginSubFragment", "No activity can open the sponsor target");
                }
            } else {
                new AttendeeAlertDialog(getActivity(), 0, null,
                        R.string.error_sponsor_title, R.string.error_sponsor_msg, null,
                        R.string.ok_button, 0, 0, null, null);
            }
        }
    }
}
