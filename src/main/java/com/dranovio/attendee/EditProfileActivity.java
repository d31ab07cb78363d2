/*
 * Lets the user edit their own attendee profile and saves it to the local content provider, then
 * uploads it when online. onCreate picks loader id -2 (signed in) or -1 (not signed in). The
 * loader's cursor fills the text fields, the country and state spinners and the two switches. The
 * country choice sets countryMode, which switches between a state spinner (United States or Canada
 * lists) and a free-text state field; saving reads the same mode to store either a state code or
 * the typed text. Save runs a storage permission check on API 23+, then field validation, then a
 * one-operation batch insert or update, a change notification and, when connected, an upload web
 * action whose completion can close the screen and open the profile view.
 */
package com.dranovio.attendee;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.BaseColumns;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableRow;

import com.dranovio.attendee.models.UserProfile;
import com.dranovio.attendee.provider.AppContract;
import com.dranovio.attendee.ui.AttendeeAlertDialog;
import com.dranovio.attendee.util.AppTracker;
import com.dranovio.attendee.util.UIUtil;
import com.dranovio.attendee.webservices.UpdateCommunityProfileWebAction;
import com.dranovio.webservices.WebAction;
import com.dranovio.webservices.WebActionDelegate;

import java.util.ArrayList;

/**
 * One instance serves as the loader callback, the click listener for cancel and save, and the
 * delegate for the upload web action, so all three flows act on the same fields and on
 * countryMode.
 */
public class EditProfileActivity extends CSAMenuActivity implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener, WebActionDelegate {

    private static final String TAG = "EditProfileActivity";
    /**
     * Taken from the application context when the activity is constructed; saveEditProfile uses it
     * for both applyBatch and notifyChange.
     */
    private final ContentResolver mContentResolver = AttendeeApp.getContext().getContentResolver();
    private EditText firstName;
    private EditText lastName;
    private EditText nickName;
    private EditText title;
    private EditText company;
    private EditText bio;
    private EditText email;
    private EditText city;
    private Spinner state;
    private Spinner country;
    private SwitchCompat mProfileVisibleSwitch;
    private TableRow mProfileVisibleRow;
    private SwitchCompat mProfileShareContactSwitch;
    private LinearLayout actionButtonLayout;
    private Button mSaveBtn;
    private ProgressDialog mProgressDialog;
    /**
     * Set from the "disableCancelButton" extra. When true, the cancel button and the up arrow are
     * hidden and onBackPressed shows a snackbar instead of leaving.
     */
    private boolean hideCancelButton;
    /**
     * When true, finishing after a save also starts ProfileActivity for the user's own profile.
     */
    private boolean invokeProfileDetail;
    /**
     * Loader id chosen in onCreate: -2 when the user is authenticated, otherwise -1.
     * onCreateLoader branches on the same value.
     */
    private int id;

    /**
     * Reused across saves. It is cleared before the operation is built and again after applyBatch,
     * whether or not that succeeds, so it holds at most one operation.
     */
    private ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();

    /**
     * setEditProfile reads these columns by name through getColumnIndex. A column dropped from
     * this list would make getColumnIndex return -1 for it.
     */
    private String[] PROJECTION = new String[]{
            BaseColumns._ID,
            "uid",
            "name_first",
            "name_last",
            "name_alias",
            "title",
            "city",
            "state",
            "country",
            "company",
            "email",
            "bio",
            "optInFlag",
            "shareContactInfoFlag"
    };

    /**
     * Free-text state input, used for reading and writing only when countryMode is 0.
     */
    private EditText stateEditText;

    /**
     * 0 for any other country or none, 1 for the United States, 2 for Canada. The country listener
     * and setEditProfile set it; updateForm, saveEditProfile and the state-code lookups read it.
     */
    private int countryMode;

    /**
     * request permission
     */
    private void requestPermission() {
        // Once the permission is granted, validation runs at once. Otherwise the request is issued
        // and validation resumes in onRequestPermissionsResult. Both rationale branches issue the
        // identical request.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        AttendeeAppConstants.MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        AttendeeAppConstants.MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
            }
        } else {
            validateEditProfile();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // This method only makes the login item visible, and only for a signed-out user. For a
        // signed-in user the item keeps whatever visibility the superclass gave it.
        if (menu.findItem(R.id.login_menu_item) != null) {
            if (!AttendeeApp.isUserAuthenticated())
                menu.findItem(R.id.login_menu_item).setVisible(true);
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        if (grantResults.length > 0)
            Log.e(TAG, "" + grantResults[0]);
        switch (requestCode) {
            case AttendeeAppConstants.MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
                // A denial, or an empty result array, shows the storage permission dialog, and
                // nothing is validated or saved.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    validateEditProfile();
                } else {
                    showPermissionDialog(com.dranovio.attendee.R.string.permission_storage_msg);
                }
                return;
            }
        }
    }

    /**
     * show permission dialog
     */
    private void showPermissionDialog(int msg) {
        new AttendeeAlertDialog(this, 0, null, R.string.permission_required, msg, "", 0, R.string.ok_button, 0, null, null);
    }

    @Override
    public int getChildLayout() {
        return R.layout.edit_profile;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideCancelButton = getIntent().getBooleanExtra("disableCancelButton", false);
        invokeProfileDetail = getIntent().getBooleanExtra("invokeProfileDetailFlag", false);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            // The up arrow is hidden whenever the cancel button is, which matches onBackPressed
            // refusing to leave in that mode.
            getSupportActionBar().setDisplayHomeAsUpEnabled(hideCancelButton ? false : true);
            getSupportActionBar().setTitle(getResources().getString(R.string.title_edit_profile));
        }

        firstName = (EditText) findViewById(R.id.edit_first_name);
        lastName = (EditText) findViewById(R.id.edit_last_name);
        nickName = (EditText) findViewById(R.id.edit_nick_name);
        title = (EditText) findViewById(R.id.edit_title);
        company = (EditText) findViewById(R.id.edit_company);
        bio = (EditText) findViewById(R.id.edit_bio);
        email = (EditText) findViewById(R.id.edit_email);
        city = (EditText) findViewById(R.id.edit_city);
        state = (Spinner) findViewById(R.id.state_spinner);
        stateEditText = (EditText) findViewById(R.id.state_edittext);
        country = (Spinner) findViewById(R.id.countries_spinner);
        mProfileVisibleSwitch = (SwitchCompat) findViewById(R.id.profile_visible_switch);
        mProfileVisibleRow = (TableRow) findViewById(R.id.profile_visible_row);
        mProfileShareContactSwitch = (SwitchCompat) findViewById(R.id.profile_share_contact_switch);

        // Loader id -2 loads the signed-in user's profile, -1 loads it by uid
        if (AttendeeApp.isUserAuthenticated())
            id = -2;
        else
            id = -1;

        // An existing loader that is not reset is restarted, so the query runs again with the
        // current token or uid instead of returning an earlier cursor.
        if (!isFinishing()) {
            Loader<Cursor> cursorLoader = getSupportLoaderManager().getLoader(id);
            if (cursorLoader == null || cursorLoader.isReset()) {
                getSupportLoaderManager().initLoader(id, null, this);
            } else {
                getSupportLoaderManager().restartLoader(id, null, this);
            }
        }

        actionButtonLayout = (LinearLayout) findViewById(R.id.action_layout);
        Button cancelBtn = (Button) findViewById(R.id.edit_cancel);
        mSaveBtn = (Button) findViewById(R.id.edit_save);
        mSaveBtn.setEnabled(true);
        cancelBtn.setOnClickListener(this);
        mSaveBtn.setOnClickListener(this);

        if (hideCancelButton)
            cancelBtn.setVisibility(View.GONE);

        country.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The position is compared with the index of the name in countries_array. Example:
                // if "Canada" is at index 2, picking position 2 gives countryMode 2. If a name is
                // missing, getStatePosition returns -1, no position matches it, and the mode falls
                // to 0.
                if(position == getStatePosition("United States",R.array.countries_array)){
                    countryMode = 1;
                }else if(position == getStatePosition("Canada",R.array.countries_array)){
                    countryMode = 2;
                }else{
                    countryMode = 0;
                }
                // Runs on every selection, including the one posted from setEditProfile. Because
                // updateForm installs a new state adapter, any state picked before this point is
                // reset.
                updateForm();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void updateForm() {
        // Modes 1 and 2 show the state label and spinner and hide the free-text layout. Mode 0
        // does the reverse.
        if (countryMode > 0) {
            findViewById(R.id.state_label).setVisibility(View.VISIBLE);
            ArrayAdapter<String> spinnerArrayAdapter;
            if (countryMode == 1) {
                // State name arrays and code arrays are indexed in parallel. Spinner position i
                // maps to entry i of us_states_code_array or canada_states_code_array, which
                // getSelectedStateCode and getStateByCode rely on.
                spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.us_states_array));
                state.setAdapter(spinnerArrayAdapter);
            } else {
                spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.canada_states_array));
                state.setAdapter(spinnerArrayAdapter);
            }
            state.setVisibility(View.VISIBLE);
            findViewById(R.id.state_edittext_layout).setVisibility(View.GONE);
        } else {
            findViewById(R.id.state_label).setVisibility(View.GONE);
            state.setVisibility(View.GONE);
            findViewById(R.id.state_edittext_layout).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, including ones this switch does not handle.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.login_menu_item:
                AppTracker.TrackEventLoginMenuItemDashboard();
                Intent loginIntent = new Intent(EditProfileActivity.this, LoginActivity.class);
                // CLEAR_TOP plus NEW_TASK brings an existing LoginActivity forward and clears the
                // activities above it instead of stacking a new copy.
                loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(loginIntent);
                break;
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.edit_cancel:
                finish();
                break;
            case R.id.edit_save:
                // Runtime permissions exist only from API 23. Older versions validate directly
                // because the permission was granted at install.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermission();
                } else {
                    validateEditProfile();
                }
                break;
            default:
                break;
        }
    }

    /**
     * to validate edit profile
     */
    private void validateEditProfile() {
        // Checks run in order: first name, last name, title, email present, email valid. Only the
        // first failure gets focus and a snackbar. Nickname, company, bio, city, state and country
        // are optional.
        if (TextUtils.isEmpty(firstName.getText().toString().trim())) {
            firstName.requestFocus();
            Snackbar.make(actionButtonLayout, getResources().getString(R.string.enter_first_name_alert), Snackbar.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(lastName.getText().toString().trim())) {
            lastName.requestFocus();
            Snackbar.make(actionButtonLayout, getResources().getString(R.string.enter_last_name_alert), Snackbar.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(title.getText().toString().trim())) {
            title.requestFocus();
            Snackbar.make(actionButtonLayout, getResources().getString(R.string.enter_title_alert), Snackbar.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(email.getText().toString().trim())) {
            email.requestFocus();
            Snackbar.make(actionButtonLayout, getResources().getString(R.string.enter_email_alert), Snackbar.LENGTH_SHORT).show();
        } else if (!UIUtil.isEmailValid(email.getText().toString().trim())) {
            email.requestFocus();
            Snackbar.make(actionButtonLayout, getResources().getString(R.string.enter_valid_email_alert), Snackbar.LENGTH_SHORT).show();
        } else {
            saveEditProfile();
        }
    }

    /**
     * to save edit profile
     */
    private void saveEditProfile() {
        batch.clear();
        String firstNameStr = firstName.getText().toString().trim();
        String lastNameStr = lastName.getText().toString().trim();
        String nickNameStr = nickName.getText().toString().trim();
        String titleStr = title.getText().toString().trim();
        String companyStr = company.getText().toString().trim();
        String bioStr = bio.getText().toString().trim();
        String emailStr = email.getText().toString().trim();
        String cityStr = city.getText().toString().trim();
        String stateStr;

        // The spinner's displayed name is a first value. The block below replaces it with a code
        // when the spinner is actually shown.
        if(countryMode >0){
            stateStr = state.getSelectedItem().toString().trim();
        }else{
            stateStr = stateEditText.getText().toString().trim();
        }


        String countryStr;
        // Position 0 of the country spinner counts as no selection and is stored as an empty
        // string.
        if (country.getSelectedItemPosition() == 0)
            countryStr = "";
        else
            countryStr = country.getSelectedItem().toString().trim();

        // In spinner mode, position 0 is stored as empty, and any other position is stored as the
        // code at the same index. Example: US mode at position 5 stores us_states_code_array[5].
        // If the spinner is not shown, the name from above is kept.
        if (countryMode > 0 && state.isShown()) {
            if (state.getSelectedItemPosition() == 0)
                stateStr = "";
            else
                stateStr = getSelectedStateCode(state.getSelectedItemPosition());
        }

        // Without an own profile, the profile for "-1" is used. A blank uid is also turned into
        // "-1", so a record with no server uid is stored under "-1".
        UserProfile myUserProfile = UserProfile.getMyUserProfile();
        if (myUserProfile == null)
            myUserProfile = UserProfile.getUserProfile("-1");

        String uid = myUserProfile.getUid();

        if (TextUtils.isEmpty(uid))
            uid = "-1";

        AttendeeApp.setAttendeeUid(uid);

        ContentValues attendeeValues = new ContentValues();
        attendeeValues.put("uid", uid);
        attendeeValues.put("name_first", firstNameStr);
        attendeeValues.put("name_last", lastNameStr);
        attendeeValues.put("name_alias", nickNameStr);
        attendeeValues.put("title", titleStr);
        attendeeValues.put("company", companyStr);
        attendeeValues.put("email", emailStr);
        attendeeValues.put("city", cityStr);
        attendeeValues.put("state", stateStr);
        attendeeValues.put("country", countryStr);
        attendeeValues.put("bio", bioStr);
        // Flags the row as changed locally, alongside the edited values and the two switch states.
        attendeeValues.put("isDirty", true);
        attendeeValues.put("optInFlag", mProfileVisibleSwitch.isChecked());
        attendeeValues.put("shareContactInfoFlag", mProfileShareContactSwitch.isChecked());

        // Three cases. A new record is inserted at the attendee content URI. Otherwise, a
        // signed-in user's row is updated through the token URI and a signed-out user's row
        // through the uid URI. Each URI carries the sync-adapter caller parameter.
        if (myUserProfile.isNewRecord()) {
            batch.add(ContentProviderOperation.newInsert(AppContract.addCallerIsSyncAdapterParameter(AppContract.Attendee.CONTENT_URI))
                    .withValues(attendeeValues)
                    .build());
        } else if (AttendeeApp.isUserAuthenticated()) {
            batch.add(ContentProviderOperation.newUpdate(AppContract.addCallerIsSyncAdapterParameter(AppContract.Attendee.buildAttendeeTokenUri(AttendeeApp.getToken())))
                    .withValues(attendeeValues)
                    .build());
        } else {
            batch.add(ContentProviderOperation.newUpdate(AppContract.addCallerIsSyncAdapterParameter(AppContract.Attendee.buildAttendeeUri(uid)))
                    .withValues(attendeeValues)
                    .build());
        }

        Log.d(TAG, "" + batch + " ::size: " + batch.size());

        // A failed batch is printed and the save stops before the change notification and the upload.
        try {
            // The single operation runs in one provider call. Either exception type is printed,
            // the batch is emptied, and the method returns.
            mContentResolver.applyBatch("com.dranovio.csattendee.e837a", batch);
        } catch (RemoteException | OperationApplicationException e) {
            e.printStackTrace();
            batch.clear();
            return;
        }
        batch.clear();

        // Observers of the attendee URI are told to requery. The false argument asks for no
        // network sync.
        mContentResolver.notifyChange(AppContract.Attendee.CONTENT_URI, null, false);

        // Offline, the row stays saved locally and the screen closes without setResult. The caller
        // therefore gets the default RESULT_CANCELED, and ProfileActivity is not opened.
        if (AttendeeApp.isConnected()) {
            UpdateCommunityProfileWebAction updateWebAction = new UpdateCommunityProfileWebAction();
            updateWebAction.setDelegate(this);
            updateWebAction.execute();

            setResult(Activity.RESULT_OK);
            // While the uid is still blank or "-1", the screen waits for the upload behind a
            // non-cancelable progress dialog and disables save. That disabled button is the flag
            // actionCompleted checks. With a real uid, the screen moves on at once while the
            // upload continues.
            if (TextUtils.isEmpty(AttendeeApp.getAttendeeUid()) || AttendeeApp.getAttendeeUid().equals("-1")) {
                mProgressDialog = new ProgressDialog(this);
                mProgressDialog.setMessage(getResources().getString(R.string.updating_profile_title));
                mProgressDialog.setIndeterminate(true);
                mProgressDialog.setCancelable(false);
                mProgressDialog.setCanceledOnTouchOutside(false);
                mProgressDialog.show();
                mSaveBtn.setEnabled(false);
            } else {
                invokeProfileActivity();
            }
        } else {
            finish();
        }
    }

    /**
     * Shared by the immediate path and the upload-completion path. It dismisses any progress
     * dialog, returns RESULT_OK and finishes. When invokeProfileDetail is set, it starts
     * ProfileActivity after finish(), which still launches it, passing the token if signed in or
     * else the stored uid.
     */
    private void invokeProfileActivity() {
        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();

        setResult(Activity.RESULT_OK);
        finish();
        if (invokeProfileDetail) {
            Intent intent = new Intent(EditProfileActivity.this, ProfileActivity.class);
            intent.putExtra("invokeProfileDetailFlag", invokeProfileDetail);
            if (AttendeeApp.isUserAuthenticated())
                intent.putExtra("token", AttendeeApp.getToken());
            else
                intent.putExtra("uid", AttendeeApp.getAttendeeUid());
            intent.putExtra("isOwnProfile", true);
            startActivity(intent);
        }
    }

    @Override
    public void actionCompleted(WebAction webaction) {
        // Save is disabled only in the waiting branch of saveEditProfile. A completion that
        // arrives after the screen has already moved on, or from another web action, does nothing.
        if (webaction instanceof UpdateCommunityProfileWebAction && !mSaveBtn.isEnabled()) {
            invokeProfileActivity();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader loader;
        // Id -2 queries the signed-in user's row by token. Otherwise the row is
        // filtered by the stored uid, or by "-1" when none is stored.
        if (id == -2) {
            loader = new CursorLoader(
                    this,
                    AppContract.Attendee.buildAttendeeTokenUri(AttendeeApp.getToken()),
                    PROJECTION,
                    null,
                    null,
                    null);
        } else {
            String s = TextUtils.isEmpty(AttendeeApp.getAttendeeUid()) ? "-1" : AttendeeApp.getAttendeeUid();
            loader = new CursorLoader(
                    this,
                    AppContract.Attendee.CONTENT_URI,
                    PROJECTION,
                    "uid=?",
                    new String[]{s},
                    null);
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Runs on the first load and again after each requery, such as the one triggered by
        // notifyChange after a save, so the form is refilled from the provider.
        setEditProfile(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    private void setEditProfile(Cursor data) {
        // With no row, both switches default to checked, and the visibility row shows only when
        // the community module is enabled.
        if (data != null && data.getCount() > 0) {
            data.moveToFirst();

            // Every row is written into the same widgets, so with several rows the last one's
            // values remain.
            do {
                String firstNameStr = data.getString(data.getColumnIndex("name_first"));
                String lastNameStr = data.getString(data.getColumnIndex("name_last"));
                String nickNameStr = data.getString(data.getColumnIndex("name_alias"));
                String titleStr = data.getString(data.getColumnIndex("title"));
                String companyStr = data.getString(data.getColumnIndex("company"));
                String bioStr = data.getString(data.getColumnIndex("bio"));
                String emailStr = data.getString(data.getColumnIndex("email"));
                String cityStr = data.getString(data.getColumnIndex("city"));
                String stateStr = data.getString(data.getColumnIndex("state"));
                final String countryStr = data.getString(data.getColumnIndex("country"));
                // Flags are stored as integers; any value above zero counts as on.
                boolean profileVisibility = data.getInt(data.getColumnIndex("optInFlag")) > 0;
                boolean shareContactInfo = data.getInt(data.getColumnIndex("shareContactInfoFlag")) > 0;




                // The mode comes from an exact, case-sensitive match on the stored country name;
                // any other value, or none, leaves mode 0.
                countryMode = 0;

                if (!TextUtils.isEmpty(countryStr)) {
                    if (countryStr.equals("United States")) {
                        countryMode = 1;
                    } else if (countryStr.equals("Canada")) {
                        countryMode = 2;
                    }
                }

                updateForm();

                firstName.setText(firstNameStr != null ? firstNameStr : "");
                lastName.setText(lastNameStr != null ? lastNameStr : "");
                nickName.setText(nickNameStr != null ? nickNameStr : "");
                title.setText(titleStr != null ? titleStr : "");
                company.setText(companyStr != null ? companyStr : "");
                bio.setText(bioStr != null ? bioStr : "");
                email.setText(emailStr != null ? emailStr : "");
                city.setText(cityStr != null ? cityStr : "");
                // In mode 0 an empty stored state leaves the free-text field as it was instead of
                // clearing it.
                if(countryMode ==0) {
                    if (!TextUtils.isEmpty(stateStr))
                        stateEditText.setText(stateStr);
                }else{
                    if (!TextUtils.isEmpty(stateStr)) {
                        Log.e(TAG,stateStr);
                        // A stored code is uppercased before the lookup, and an unknown code maps
                        // to position 0. The selection is delayed 500 ms so it runs after the
                        // country selection posted below, whose listener calls updateForm and
                        // replaces the state adapter.
                        final int statePos = getStateByCode(stateStr.toUpperCase());
                        Log.e(TAG,statePos+"***statePos");
                        state.postDelayed(new Runnable() {
                            public void run() {
                                Log.e(TAG,"POST***");
                                state.setSelection(statePos);
                            }
                        }, 500);
                    }

                }



                // Posted so it runs after layout. An empty or unknown country selects position 0,
                // which saving treats as no country.
                country.post(new Runnable() {
                    public void run() {
                        country.setSelection(getSelectedCountryPos(countryStr));
                    }
                });

                // When the community module is off, the visibility switch is hidden and keeps its
                // current value. Saving still writes that value.
                if (AttendeeApp.isCommunityModuleEnabled()) {
                    mProfileVisibleSwitch.setChecked(profileVisibility);
                    mProfileVisibleRow.setVisibility(View.VISIBLE);
                } else {
                    mProfileVisibleRow.setVisibility(View.GONE);
                }
                mProfileShareContactSwitch.setChecked(shareContactInfo);
            } while (data.moveToNext());
        } else {
            if (AttendeeApp.isCommunityModuleEnabled()) {
                mProfileVisibleSwitch.setChecked(true);
                mProfileVisibleRow.setVisibility(View.VISIBLE);
            } else {
                mProfileVisibleRow.setVisibility(View.GONE);
            }
            mProfileShareContactSwitch.setChecked(true);
        }
    }



    /**
     * Used with the countries array. It returns the index of the first exact, case-sensitive
     * match, or -1 when none matches.
     */
    private int getStatePosition(String state, int stateRes) {
        String[] androidStrings = getResources().getStringArray(stateRes);
        for (int i = 0; i < androidStrings.length; i++) {
            Log.d(TAG,"Checking : "+state+":"+androidStrings[i]);
            if (state.equals(androidStrings[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the code at the spinner's position in the parallel code array, or null in mode 0. It
     * relies on the code arrays being at least as long as the name arrays.
     */
    private String getSelectedStateCode(int position){
        String[] stateCodeArray;
        if(countryMode == 1){
            stateCodeArray = getResources().getStringArray(R.array.us_states_code_array);
        }else if(countryMode == 2){
            stateCodeArray = getResources().getStringArray(R.array.canada_states_code_array);
        }else
            return null;
        return stateCodeArray[position];
    }

    /**
     * Reverse of getSelectedStateCode. It returns the index of an exact match in the current
     * mode's code array, or 0 for mode 0 or no match; position 0 is the entry that saving stores
     * as empty.
     */
    private int getStateByCode(String selectedStateCode){
        Log.e(TAG,selectedStateCode+"::"+countryMode);
        String[] stateCodeArray;
        if(countryMode == 1){
            stateCodeArray = getResources().getStringArray(R.array.us_states_code_array);
        }else if(countryMode == 2){
            stateCodeArray = getResources().getStringArray(R.array.canada_states_code_array);
        }else
            return 0;



        for (int i = 0; i < stateCodeArray.length; i++) {
            if (selectedStateCode.equals(stateCodeArray[i])) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Compares case-insensitively by uppercasing both sides. It returns 0 for an empty name or a
     * name not in countries_array.
     */
    private int getSelectedCountryPos(String selectedCountry) {
        if (!TextUtils.isEmpty(selectedCountry)) {
            String[] countryArray = getResources().getStringArray(R.array.countries_array);
            for (int i = 0; i < countryArray.length; i++) {
                if (selectedCountry.toUpperCase().equals(countryArray[i].toUpperCase())) {
                    return i;
                }
            }
            return 0;
        } else {
            return 0;
        }
    }

    @Override
    public void onBackPressed() {
        // With the cancel button hidden, back is refused with a snackbar, so the user has to save
        // to leave this way.
        if (hideCancelButton)
            Snackbar.make(actionButtonLayout, "Update your profile", Snackbar.LENGTH_SHORT).show();
        else
            super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        getLoaderManager().destroyLoader(id);
        super.onDestroy();
    }
}
