/*
 * Shows an attendee profile in one of two modes: the signed-in user's own editable profile, or
 * another attendee's profile with connection actions and match scores. onCreate starts a worker
 * HandlerThread, reads the intent extras, binds views and builds the toolbar copy of the action
 * buttons. It then calls updateProfile, which picks the mode, reads the attendee row and fills the
 * header, details and social rows. For another attendee, the connection status from MyConnections
 * drives the buttons, requestConnection writes status changes through a provider batch, and a
 * loader with id -1 rebuilds the detail rows from the display configuration. Own-profile edits
 * (switches, social logins, photo changes) all go through updateUserProfile, which shares the same
 * batch list with requestConnection.
 */
package com.dranovio.attendee;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dranovio.attendee.fragments.AppCommunityFragment;
import com.dranovio.attendee.models.AttendeeDBHelper;
import com.dranovio.attendee.models.AttendeeFilterCriteria;
import com.dranovio.attendee.models.FilterFont;
import com.dranovio.attendee.models.FilterGroup;
import com.dranovio.attendee.models.FilterItem;
import com.dranovio.attendee.models.FilterMaster;
import com.dranovio.attendee.models.HelperSQLObject;
import com.dranovio.attendee.models.ManagedObjectContext;
import com.dranovio.attendee.models.MyConnections;
import com.dranovio.attendee.models.ProductCategory;
import com.dranovio.attendee.models.Session;
import com.dranovio.attendee.models.Show;
import com.dranovio.attendee.models.Show_FilterGroup;
import com.dranovio.attendee.models.UserProfile;
import com.dranovio.attendee.provider.AppContract;
import com.dranovio.attendee.ui.AttendeeAlertDialog;
import com.dranovio.attendee.ui.AttendeeButton;
import com.dranovio.attendee.ui.CategoryClass;
import com.dranovio.attendee.ui.CustomAppBarLayout;
import com.dranovio.attendee.ui.ExpandableTextView;
import com.dranovio.attendee.ui.FontAwesomeTextView;
import com.dranovio.attendee.ui.PopupManager;
import com.dranovio.attendee.ui.TextDrawable;
import com.dranovio.attendee.util.AppTracker;
import com.dranovio.attendee.util.UIUtil;
import com.dranovio.attendee.webservices.ConnectionListWebAction;
import com.dranovio.attendee.webservices.UpdateCommunityProfileWebAction;
import com.dranovio.webservices.WebAction;
import com.dranovio.webservices.WebActionDelegate;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.User;

import io.fabric.sdk.android.Fabric;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONObject;
import org.json.simple.parser.JSONParser;

public class ProfileActivity extends CSAMenuActivity implements View.OnClickListener, PopupMenu.OnMenuItemClickListener, LoaderManager.LoaderCallbacks<Cursor>, WebActionDelegate {
    /**
     * Request codes for startActivityForResult. Camera and gallery results are passed on to
     * UploadActivity under UPLOAD_PROFILE_IMAGE. An OK result for that code or for
     * EDIT_PROFILE_UPDATE makes onActivityResult rerun updateProfile.
     */
    public static final int CAMERA_REQUEST_CODE = 100;
    public static final int GALLERY_REQUEST_CODE = 200;
    public static final int UPLOAD_PROFILE_IMAGE = 300;
    public static final int EDIT_PROFILE_UPDATE = 400;
    /**
     * Opaque ARGB pixel colours used by encodeAsBitmap: a set QR module becomes BLACK and an unset
     * one becomes WHITE.
     */
    private static final int WHITE = 0xFFFFFFFF;
    private static final int BLACK = 0xFF000000;
    private static final String TAG = "ProfileActivity";


    private ImageView profileImg;
    private TextView profileName;
    private TextView profileTextView;
    private SwitchCompat mProfileVisibleSwitch;
    private LinearLayout mProfileVisibleLayout;
    /**
     * Holds the last QR bitmap built for the authenticated user's own profile; it is assigned from
     * the UI handler in updateProfile.
     */
    private Bitmap bitmap = null;

    private CardView profileSettingCardView;
    private CardView socialInfoCardView;
    private CardView profileDetailCardView;
    private CardView bioCardView;
    private TextView bioLabel;
    private ExpandableTextView bioTxtView;
    private CardView profileActionView;

    private LinearLayout connectFb;
    private LinearLayout connectTwitter;

    private TextView twitterLoginButton;
    private TextView twitterUser;
    private TextView fbConnectTxt;
    private TextView fbUserTxt;
    private ImageView twitterImg;
    private ImageView fbImg;
    private CallbackManager callbackManager;

    private LinearLayout countryRow;
    private LinearLayout stateRow;
    private LinearLayout emailRow;
    private LinearLayout cityRow;
    private LinearLayout titleRow;
    private LinearLayout nickNameRow;
    private LinearLayout companyRow;

    private TextView connectionStatusTextView;


    private FrameLayout attendeeFrameLayout;
    private NestedScrollView attendeeNestedScrollView;

    private AttendeeButton actionOneBtn;
    private AttendeeButton actionTwoBtn;
    private AttendeeButton actionThreeBtn;
    private AttendeeButton actionFourBtn;

    private AttendeeButton mToolBarActionBtnOne;
    private AttendeeButton mToolBarActionBtnTwo;
    private AttendeeButton mToolBarActionBtnThree;
    private AttendeeButton mToolBarActionBtnFour;

    private TextView noMatchLabel;
    private TextView recommendedTitle;
    private CardView progressCardView;
    private CardView qrCardView;
    private ProgressBar progressBarFirst, progressBarSecond, progressBarThird;
    private TextView progressTxtFirst, progressTxtSecond, progressTxtThird;
    private LinearLayout progressLayoutFirst, progressLayoutSecond, progressLayoutThird;
    private RecyclerView mRecyclerView;
    private LinearLayout mRecommendedLayout;


    private TextView emailTxtView;
    private TextView stateTxtView;
    private TextView cityTxtView;
    private TextView countryTxtView;
    private TextView companyTxtView;


    private TextView titleTextView;


    private LinearLayout profileDetailLayout;

    private ProgressBar imgProgress;
    private SwitchCompat mProfileShareContactSwitch;

    /**
     * Banner strip that setBannerCategory fills. It has four slots, and setBannerView pads its map
     * to at least four entries.
     */
    private CategoryClass mAttendeeCategory;


    private TextView nickNameTxtView;


    /**
     * Collects banner-flagged filters from getBannerItemsForAttendees, and setBannerView reads
     * them back. It is created in onCreate before updateProfile runs, so it is never null when
     * those methods use it.
     */
    private FilterItem mBannerFields;
    /**
     * Read from the shareContactInfoFlag column of the attendee row (any value above zero is
     * true). It decides whether email, city, state and country rows appear in
     * setUserDisplayConfig, and whether updateTwitter marks the account as connected.
     */
    private boolean mShareContactInfoFlag;
    /**
     * uid of the displayed attendee, taken from the cursor row. The chat buttons and the online
     * check that colours the chat icon use it.
     */
    private String attendeeUID;
    private String imageUrl;
    private String firstName;
    private String lastName;
    private String facebookId;

    private Uri imageUri;
    private String city;
    private String state;
    private String country;
    private String bio;
    private String email;
    private String facebookFullName;
    private String company;
    private String nickName;
    private String title;

    /**
     * Set only by updateProfile. It is true when the token matches the app token, or the uid
     * matches the app uid or equals "-1". Almost every branch in this class reads it.
     */
    private boolean isOwnProfile;
    private SQLiteDatabase attendeeDb;

    private final ContentResolver mContentResolver = AttendeeApp.getContext().getContentResolver();
    /**
     * One pending list of provider operations shared by requestConnection and updateUserProfile.
     * Both run on the UI thread and clear it after applyBatch, so each apply sends only the
     * operations queued since the last clear.
     */
    private ArrayList<ContentProviderOperation> batch = new ArrayList<>();
    private boolean mSessionListEnabled;
    private boolean mExhibitorMatchEnabled;
    /**
     * Friend-request limit from the current show, or 0 when there is no show. A positive value
     * makes requestConnection count approved connections before allowing a new request or an
     * accept.
     */
    private int mTotalRequestCount;
    private ProfileAdapter mProfileAdapter;

    /**
     * Identifies the profile to show. A token of "-1" makes setActionButtons, requestConnection
     * and getAttendeeCursor look the attendee up by mUid instead.
     */
    private String mToken = "";
    private String mUid = "";
    /**
     * Match lists shown in the recycler when a score box is tapped. Demographic entries are added
     * on the UI thread; session and product entries are appended by the worker-thread loaders.
     */
    private ArrayList<String> mDemographicList = new ArrayList<>();
    private ArrayList<String> mProductInterestList = new ArrayList<>();
    private ArrayList<String> mSessionList = new ArrayList<>();

    private ProfileActivityWorkerThread mWorkerThread;

    /**
     * When the caller sets this extra, onDestroy reports RESULT_OK so the caller knows the profile
     * was shown.
     */
    private boolean invokeProfileDetail;
    private ProgressBar mProgressBar;
    /**
     * Name of the connection status, set by setActionButtons. It is non-null once setActionButtons
     * has run, and updateProfileDetail and setUserDisplayConfig compare it with APPROVED.
     */
    private String status;
    /**
     * Tells onMenuItemClick which account the popup refers to. Every click handler sets it just
     * before it calls showLogoutPopUp.
     */
    private boolean isFacebookMenu;


    private View mToolBarActionView;
    /**
     * Initials built by updateName from the enabled name fields. updateProfile uses its own local
     * variable of the same name.
     */
    private String profileTxtName = "";

    /**
     * Display-config switches set in setUserDisplayConfig. A field's flag becomes true only when
     * the config lists that field; for company, city, state, country and title the value must also
     * be non-empty. These flags gate updateName and the demographic comparisons in
     * setDemographicsList.
     */
    private boolean isFirstNameEnabled;
    private boolean isLastNameEnabled;
    private boolean isCompanyEnabled;
    private boolean isCityEnabled;
    private boolean isStateEnabled;
    private boolean isCountryEnabled;
    private boolean isTitleEnabled;

    /**
     * Read by onBackPressed: while true, Back hides the score panel instead of leaving the screen.
     * hideProfileScores clears it.
     */
    private boolean profileScoresEnabled;
    private FrameLayout profileScoreHider;
    private Cursor mAttendeeCursor;

    /**
     * Projection for getAttendeeCursor, used for other attendees' profiles. Every column that
     * updateProfile, updateProfileDetail and setDemographicsList read in that mode must be listed
     * here, because getColumnIndex returns -1 for a column missing from the projection.
     */
    private final String[] ATTENDEE_COLUMNS = {"uid", "token", "name_first", "name_last", "comm_photo_url", "demographicScore", "productInterestScore", "sessionScore", "shareContactInfoFlag", "email", "city", "state", "country", "name_alias", "title", "company", "comm_profile_text", "reg_evtcode", "reg_type_code", "regtype_evtcode", "reg2_evtcode", "reg3_evtcode", "reg4_evtcode", "reg5_evtcode", "reg6_evtcode", "membershipFlag", "facebook_username", "twitter_username"};
    /**
     * Mirrors the app bar state reported to the listener in addToolBarAction. When it is true the
     * actions show in the toolbar copy; otherwise they show in the card.
     */
    private boolean isCollapsed = false;

    /**
     * Background looper that runs the match queries away from the UI thread. The order of calls
     * matters: start(), then prepareHandler() (getLooper waits for the started thread), then
     * postTask. Calling postTask before prepareHandler finds no handler.
     */
    public class ProfileActivityWorkerThread extends HandlerThread {
        private Handler mWorkerHandler;

        public ProfileActivityWorkerThread(String name) {
            super(name);
        }

        public void postTask(Runnable task) {
            mWorkerHandler.post(task);
        }

        public void prepareHandler() {
            mWorkerHandler = new Handler(getLooper());
        }
    }


    /**
     * Switches the blocking overlay on or off, always on the UI thread. When it is shown, a timer
     * hides it after 10000 ms if it is still visible, so the screen does not stay locked if
     * actionCompleted never arrives.
     */
    private void showProgressDialog(final boolean showProgress) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (showProgress) {
                    showActionProgress();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mProgressBar.isShown()) {
                                hideActionProgress();
                            }
                        }
                    }, 10000);
                } else {
                    hideActionProgress();
                }
            }
        });

    }

    /**
     * Clears FLAG_NOT_TOUCHABLE so the window takes touches again, then hides the spinner and its
     * frame.
     */
    private void hideActionProgress() {
        if (getWindow() != null) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
        mProgressBar.setVisibility(View.GONE);
        attendeeFrameLayout.setVisibility(View.GONE);
    }

    /**
     * Shows the spinner frame and sets FLAG_NOT_TOUCHABLE, so the window ignores taps while a
     * connection request is refreshing.
     */
    private void showActionProgress() {
        attendeeFrameLayout.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);
        if (getWindow() != null) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    /**
     * Checks the camera permission before the photo source dialog opens. If it is missing, both
     * branches request it with code 222, and onRequestPermissionsResult handles the answer; if it
     * is already granted, the dialog opens at once.
     */
    private void requestPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.CAMERA)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission
                        .CAMERA}, 222);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission
                        .CAMERA}, 222);
            }
        } else {
            showAlertDialog();
        }
    }

    /**
     * Handles code 222 from requestPermission. A grant in the first slot opens the photo source
     * dialog. An empty result array, which the platform returns when the request is interrupted,
     * counts as a denial and shows the permission message.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {

        switch (requestCode) {
            case 222:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager
                        .PERMISSION_GRANTED)) {
                    showAlertDialog();
                } else {
                    showPermissionDialog(R.string.permission_storage_msg);

                }
                break;
            default:
        }
    }

    /**
     * One-button alert that explains why the permission is needed; it has no callback.
     */
    private void showPermissionDialog(int msg) {
        new AttendeeAlertDialog(this, Gravity.NO_GRAVITY, null, R.string.permission_required, msg, "", 0, R.string.ok_button, 0, null, null);
    }

    @Override
    public int getChildLayout() {
        return R.layout.profile_activity;
    }

    /**
     * Draws an icon string (parsed with Html.fromHtml, size 20) above the button text and uses one
     * colour for both. setActionButtons calls it with the icon colour for card buttons and white
     * for toolbar buttons.
     */
    public void setDrawableTop(AttendeeButton attendeeButton, String icon, Context context, int color) {
        TextDrawable d = new TextDrawable(context);
        d.setText(Html.fromHtml(icon));
        d.setTextSize(20);
        d.setTextColor(color);
        attendeeButton.setTextColor(color);
        attendeeButton.setDrawableColor(color);
        attendeeButton.setCompoundDrawablesWithIntrinsicBounds(null,
                d, null, null);

    }


    /**
     * Does nothing once the activity is finishing. Because destroyLoader runs first, getLoader
     * normally returns null and initLoader creates a new loader, so every call runs a fresh query
     * that ends in onLoadFinished.
     */
    private void invokeLoaderCursor(int id) {
        if (!isFinishing()) {
            getSupportLoaderManager().destroyLoader(id);
            Loader<Cursor> loader = getSupportLoaderManager().getLoader(id);
            if (loader != null && !loader.isReset()) {
                getSupportLoaderManager().restartLoader(id, null, this);
            } else {
                getSupportLoaderManager().initLoader(id, null, this);
            }
        }
    }

    /**
     * On the own profile, both action views stay hidden. Otherwise the toolbar copy fades in only
     * when collapsing while it is hidden, and fades out only when expanding while it is visible;
     * any other combination leaves the views unchanged.
     */
    private void showToolbarActions(boolean visiblity) {
        if (isOwnProfile) {
            profileActionView.setVisibility(View.GONE);
            mToolBarActionView.setVisibility(View.GONE);
        } else {
            Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
            fadeIn.setInterpolator(new DecelerateInterpolator());
            fadeIn.setDuration(300);

            Animation fadeOut = new AlphaAnimation(1.0f, 0.0f);
            fadeOut.setInterpolator(new AccelerateInterpolator());
            fadeOut.setStartOffset(1000);
            fadeOut.setDuration(300);

            AnimationSet animation = new AnimationSet(false);
            animation.addAnimation(fadeIn);
            animation.addAnimation(fadeOut);
            // Example: the bar collapses, so isCollapsed is true and visiblity is true. If the
            // toolbar copy is GONE, it fades in over 300 ms, the card hides, and setActionButtons
            // then reapplies each button for the current status.
            if (visiblity && mToolBarActionView.getVisibility() == View.GONE && isCollapsed) {
                mToolBarActionView.setAnimation(fadeIn);
                mToolBarActionView.setVisibility(View.VISIBLE);
                profileActionView.setVisibility(View.GONE);
                setActionButtons();
            } else if (!visiblity && mToolBarActionView.getVisibility() == View.VISIBLE && !isCollapsed) {
                mToolBarActionView.setAnimation(fadeOut);
                mToolBarActionView.setVisibility(View.GONE);
                setActionButtons();
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts with an empty operation list so that no operation left over from an earlier
        // instance can reach the first applyBatch.
        batch.clear();
        // The handler is prepared right after start because getLooper needs a running thread.
        // updateProfile posts the match loaders through this handler.
        mWorkerThread = new ProfileActivityWorkerThread("AttendeeListThread");
        mWorkerThread.start();
        mWorkerThread.prepareHandler();
        attendeeDb = AttendeeDBHelper.getAttendeeDB();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Profile");
        }
        // These extras identify whose profile is shown. updateProfile compares them with the
        // signed-in user to choose the mode.
        mToken = getIntent().getStringExtra("token");
        mUid = getIntent().getStringExtra("uid");
        mSessionListEnabled = getIntent().getBooleanExtra("SESSION_LIST_ENABLED_FLAG", false);
        invokeProfileDetail = getIntent().getBooleanExtra("invokeProfileDetailFlag", false);
        // The caller's own-profile hint only decides whether Facebook login is wired and whether
        // loader -1 runs. updateProfile sets isOwnProfile separately.
        boolean isMyProfile = getIntent().getBooleanExtra("isOwnProfile", false);
        mBannerFields = new FilterItem();
        Show show = AttendeeApp.getCurrentShow();
        // Without a current show, the request limit stays 0 (no limit check) and exhibitor
        // matching stays false, which hides the product score box.
        if (show != null) {
            mTotalRequestCount = show.getFriendRequestLimit();
            mExhibitorMatchEnabled = show.getIsExhibitorMatchingEnabled();
        }
        // Must run before addToolBarAction and updateProfile, which dereference the cached views.
        initViews();
        if (isMyProfile) {
            // Facebook results come back through onActivityResult, which forwards them to this
            // callback manager; without it the login callback below would never fire.
            callbackManager = CallbackManager.Factory.create();

            LoginManager.getInstance().registerCallback(callbackManager,
                    new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            Log.e("ProfileActivity", loginResult + "");
                            if (loginResult != null) {
                                // After login, an asynchronous Graph "me" request fetches the
                                // account id and name used to fill the Facebook row.
                                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(JSONObject object, GraphResponse response) {
                                        Log.d("FacebookProfile", response.getJSONObject() + "");
                                        if (response.getError() == null) {
                                            final String id = object.optString("id");
                                            final String name = object.optString("name");
                                            fbConnectTxt.setText("Connected to Facebook");
                                            fbUserTxt.setText("Logged in as " + name);
                                            fbImg.setVisibility(View.GONE);
                                            facebookId = id;
                                            facebookFullName = name;
                                            fbUserTxt.setVisibility(View.VISIBLE);
                                            ContentValues values = new ContentValues();
                                            // Stored as "name|id". updateProfile and
                                            // updateProfileDetail split the value on "|" to get
                                            // the display name and the id for the profile link.
                                            values.put("facebook_username", name + "|" + id);
                                            values.put("isDirty", true);
                                            updateUserProfile(values);
                                            // Once connected, a tap on the Facebook row opens the
                                            // view-profile/log-out popup instead of starting
                                            // another login.
                                            connectFb.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    isFacebookMenu = true;
                                                    showLogoutPopUp(v);
                                                }
                                            });
                                            AttendeeApp.setAttendeeFacebookId(id);
                                            Toast.makeText(ProfileActivity.this, "Successfully logged into Facebook", Toast.LENGTH_LONG)
                                                    .show();
                                        }
                                    }
                                });
                                request.executeAsync();
                            }
                        }

                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onError(FacebookException error) {
                            Toast.makeText(ProfileActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();

                        }
                    });
        }
        final FontAwesomeTextView profileEditTxt = (FontAwesomeTextView) findViewById(R.id.profile_edit);
        profileEditTxt.setOnClickListener(this);
        qrCardView.setVisibility(View.GONE);
        // The toolbar buttons must exist before updateProfile and setActionButtons set their text
        // and visibility.
        addToolBarAction();
        updateProfile();
        // Runs after updateProfile so that isOwnProfile is known; for the own profile this hides
        // both action views.
        setActionButtons();

        // Loads the user display configuration through loader -1. onLoadFinished passes it to
        // setUserConfig, which rebuilds the detail rows for another attendee.
        if (!isMyProfile) {
            invokeLoaderCursor(-1);
        }
        // Refreshes the menu so that onPrepareOptionsMenu shows the edit item only for an editable
        // own profile.
        supportInvalidateOptionsMenu();
        AppTracker.trackProfileDetailScreen();
    }

    /**
     * Caches the views used in both modes. The score, progress and recycler views are bound later,
     * in updateProfile's other-attendee branch.
     */
    private void initViews() {
        attendeeFrameLayout = (FrameLayout) findViewById(R.id.attendee_frame_layout);
        mProgressBar = (ProgressBar) findViewById(R.id.attendee_action_progress);
        connectTwitter = (LinearLayout) findViewById(R.id.connect_twitter);
        connectFb = (LinearLayout) findViewById(R.id.connect_fb);
        profileName = (TextView) findViewById(R.id.profile_name);
        profileImg = (ImageView) findViewById(R.id.profile_image_view);
        profileTextView = (TextView) findViewById(R.id.profile_txt_view);
        mProfileVisibleLayout = (LinearLayout) findViewById(R.id.profile_visible_layout);
        mProfileVisibleSwitch = (SwitchCompat) findViewById(R.id.profile_visible_switch);
        mProfileShareContactSwitch = (SwitchCompat) findViewById(R.id.profile_share_contact_switch);
        twitterUser = (TextView) findViewById(R.id.twitter_user);
        twitterImg = (ImageView) findViewById(R.id.twitter_img);
        fbImg = (ImageView) findViewById(R.id.fb_img);
        twitterLoginButton = (TextView) findViewById(R.id.twitter_login_button);
        fbConnectTxt = (TextView) findViewById(R.id.fb_login_button);
        fbUserTxt = (TextView) findViewById(R.id.fb_user);
        attendeeNestedScrollView = (NestedScrollView) findViewById(R.id.attendee_profile_scroll_view);
        profileScoreHider = (FrameLayout) findViewById(R.id.details_container_hider);
        profileSettingCardView = (CardView) findViewById(R.id.profile_setting_card_view);
        progressCardView = (CardView) findViewById(R.id.progress_card_view);
        socialInfoCardView = (CardView) findViewById(R.id.social_info_card_view);
        qrCardView = (CardView) findViewById(R.id.qr_card_view);
        profileDetailCardView = (CardView) findViewById(R.id.profile_detail_card);
        bioCardView = (CardView) findViewById(R.id.bio_card_view);
        bioLabel = (TextView) findViewById(R.id.bio_label);
        profileActionView = (CardView) findViewById(R.id.profile_action_card_view);
        actionOneBtn = (AttendeeButton) findViewById(R.id.action_one_btn);
        actionTwoBtn = (AttendeeButton) findViewById(R.id.action_two_btn);
        actionThreeBtn = (AttendeeButton) findViewById(R.id.action_three_btn);
        actionFourBtn = (AttendeeButton) findViewById(R.id.action_four_btn);
        noMatchLabel = (TextView) findViewById(R.id.no_matching_label);
        recommendedTitle = (TextView) findViewById(R.id.recommended_title);
        emailTxtView = (TextView) findViewById(R.id.email_txt_view);
        cityTxtView = (TextView) findViewById(R.id.city_txt_view);
        stateTxtView = (TextView) findViewById(R.id.state_txt_view);
        countryTxtView = (TextView) findViewById(R.id.country_txt_view);
        companyTxtView = (TextView) findViewById(R.id.company_txt_view);
        bioTxtView = (ExpandableTextView) findViewById(R.id.bio_txt_view);
        nickNameTxtView = (TextView) findViewById(R.id.nickname_txt_view);
        titleTextView = (TextView) findViewById(R.id.title_txt_view);
        nickNameRow = (LinearLayout) findViewById(R.id.nickName_row);
        titleRow = (LinearLayout) findViewById(R.id.title_row);
        emailRow = (LinearLayout) findViewById(R.id.email_row);
        companyRow = (LinearLayout) findViewById(R.id.company_row);
        cityRow = (LinearLayout) findViewById(R.id.city_row);
        stateRow = (LinearLayout) findViewById(R.id.state_row);
        countryRow = (LinearLayout) findViewById(R.id.country_row);
        imgProgress = (ProgressBar) findViewById(R.id.imgProgress);
        profileDetailLayout = (LinearLayout) findViewById(R.id.profile_detail_layout);
        connectionStatusTextView = (TextView) findViewById(R.id.connection_status_text);
        mAttendeeCategory = (CategoryClass) findViewById(R.id.attendee_profile_category);
    }

    /**
     * Inflates a second set of four action buttons into the app bar. They reuse the card buttons'
     * ids, so ToolBarActionClickListener can switch on the same ids. The state listener keeps
     * isCollapsed current and moves the actions between the card and the toolbar.
     */
    private void addToolBarAction() {
        mToolBarActionView = LayoutInflater.from(this).inflate(R.layout.attendee_profile_header, null, false);
        mToolBarActionBtnOne = (AttendeeButton) mToolBarActionView.findViewById(R.id.action_one_btn);
        mToolBarActionBtnTwo = (AttendeeButton) mToolBarActionView.findViewById(R.id.action_two_btn);
        mToolBarActionBtnThree = (AttendeeButton) mToolBarActionView.findViewById(R.id.action_three_btn);
        mToolBarActionBtnFour = (AttendeeButton) mToolBarActionView.findViewById(R.id.action_four_btn);
        CustomAppBarLayout appBarLayout = (CustomAppBarLayout) findViewById(R.id.appbar);
        appBarLayout.addView(mToolBarActionView);

        appBarLayout.setOnStateChangeListener(new CustomAppBarLayout.OnStateChangeListener() {
            @Override
            public void onStateChange(CustomAppBarLayout.State toolbarChange) {
                switch (toolbarChange) {
                    case COLLAPSED:
                        isCollapsed = true;
                        showToolbarActions(true);
                        break;
                    case EXPANDED:
                        isCollapsed = false;
                        showToolbarActions(false);
                        break;
                }
            }
        });
    }

    /**
     * The screen counts as the own profile when the token equals the app token, or the uid equals
     * the app uid or "-1". Example: token "" and uid "-1" gives the own profile, and the row is
     * selected by uid=? with the app's stored uid rather than "-1".
     */
    private void updateProfile() {
        if ((!TextUtils.isEmpty(mToken) && mToken.equals(AttendeeApp.getToken())) || (!TextUtils.isEmpty(mUid) && (mUid.equals(AttendeeApp.getAttendeeUid()) || mUid.equals("-1")))) {
            isOwnProfile = true;
            String selection;
            String[] selectionArgs;
            if (TextUtils.isEmpty(mToken)) {
                selection = "uid=?";
                selectionArgs = new String[]{AttendeeApp.getAttendeeUid()};
            } else {
                selection = "token=?";
                selectionArgs = new String[]{mToken};
            }
            // updateProfile runs again after edits and uploads, so any earlier cursor is closed
            // before it is replaced.
            if (mAttendeeCursor != null && !mAttendeeCursor.isClosed()) {
                mAttendeeCursor.close();
            }
            // The own-profile branch later reads bio, optInFlag and twitter_username from this
            // cursor, so the UserProfile column set it uses has to supply them.
            mAttendeeCursor = AttendeeApp.getContext().getContentResolver().query(AppContract.Attendee.CONTENT_URI, HelperSQLObject.getColumnNames(UserProfile.class), selection, selectionArgs, null);
            profileImg.setOnClickListener(this);
            progressCardView.setVisibility(View.GONE);
            profileActionView.setVisibility(View.GONE);
            profileSettingCardView.setVisibility(View.VISIBLE);
            socialInfoCardView.setVisibility(View.VISIBLE);
            // The QR card appears only for an authenticated user. Posting to a UI handler builds
            // the bitmap after the current pass; if encoding throws WriterException, the card
            // stays hidden.
            if (AttendeeApp.isUserAuthenticated()) {
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            bitmap = encodeAsBitmap();
                            ImageView profileQrImage = (ImageView) findViewById(R.id.profile_qrcode);
                            profileQrImage.setImageBitmap(bitmap);
                            qrCardView.setVisibility(View.VISIBLE);
                        } catch (WriterException e) {
                            e.printStackTrace();
                            qrCardView.setVisibility(View.GONE);
                        }
                    }
                });
            } else {
                qrCardView.setVisibility(View.GONE);
            }
        } else {
            // setActionButtons runs first so that status is set before updateProfileDetail and
            // setUserDisplayConfig call status.equals.
            setActionButtons();
            isOwnProfile = false;
            // Other attendees are read straight from the local attendee table with
            // ATTENDEE_COLUMNS. The result is null when the database or table is missing, and the
            // null check below handles that.
            mAttendeeCursor = getAttendeeCursor(mToken);
            socialInfoCardView.setVisibility(View.GONE);
            qrCardView.setVisibility(View.GONE);
            profileSettingCardView.setVisibility(View.GONE);
            profileImg.setOnClickListener(null);
            progressBarFirst = (ProgressBar) findViewById(R.id.progress_first);
            progressBarSecond = (ProgressBar) findViewById(R.id.progress_second);
            progressBarThird = (ProgressBar) findViewById(R.id.progress_third);
            imgProgress = (ProgressBar) findViewById(R.id.imgProgress);
            progressTxtFirst = (TextView) findViewById(R.id.progress_txt_first);
            progressTxtSecond = (TextView) findViewById(R.id.progress_txt_second);
            progressTxtThird = (TextView) findViewById(R.id.progress_txt_third);
            progressLayoutFirst = (LinearLayout) findViewById(R.id.progress_layout_first);
            progressLayoutSecond = (LinearLayout) findViewById(R.id.progress_layout_second);
            progressLayoutThird = (LinearLayout) findViewById(R.id.progress_layout_third);
            mRecyclerView = (RecyclerView) findViewById(R.id.profile_recycler_view);
            mRecommendedLayout = (LinearLayout) findViewById(R.id.recommeded_layout);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
            mRecyclerView.setLayoutManager(layoutManager);
            mRecyclerView.setHasFixedSize(true);
            mProfileAdapter = new ProfileAdapter();
            mRecyclerView.setAdapter(mProfileAdapter);
            attendeeNestedScrollView.setNestedScrollingEnabled(true);

            // The product score box needs both the attendee product filter and exhibitor matching.
            // The session box needs the session filter and the caller's session-list flag. The
            // demographic box is always clickable.
            if (AttendeeApp.isAttendeeProductFilterEnabled() && mExhibitorMatchEnabled) {
                progressLayoutSecond.setVisibility(View.VISIBLE);
                progressLayoutSecond.setOnClickListener(this);
            } else {
                progressLayoutSecond.setVisibility(View.GONE);
            }

            if (AttendeeApp.isAttendeeSessionFilterEnabled() && mSessionListEnabled) {
                progressLayoutThird.setVisibility(View.VISIBLE);
                progressLayoutThird.setOnClickListener(this);
            } else {
                progressLayoutThird.setVisibility(View.GONE);
            }

            progressLayoutFirst.setOnClickListener(this);
            // Fixes the match list at 400 px and turns off its own nested scrolling, so the outer
            // NestedScrollView scrolls the page.
            ViewGroup.LayoutParams params = mRecyclerView.getLayoutParams();
            params.height = 400;
            mRecyclerView.setLayoutParams(params);
            mRecyclerView.setNestedScrollingEnabled(false);
        }
        // Header example: first "Ann", last "Lee" gives the name "Ann Lee" and the initials "AL".
        // A blank first name leaves only the last name, joined with a leading space.
        if (mAttendeeCursor != null && mAttendeeCursor.getCount() > 0 && !mAttendeeCursor.isClosed()) {
            mAttendeeCursor.moveToFirst();
            attendeeUID = mAttendeeCursor.getString(mAttendeeCursor.getColumnIndex("uid"));
            firstName = mAttendeeCursor.getString(mAttendeeCursor.getColumnIndex("name_first"));
            lastName = mAttendeeCursor.getString(mAttendeeCursor.getColumnIndex("name_last"));
            imageUrl = mAttendeeCursor.getString(mAttendeeCursor.getColumnIndex("comm_photo_url"));
            String fullName = "";
            String profileTxtName = "";
            if (!TextUtils.isEmpty(firstName)) {
                fullName = firstName.trim();
                profileTxtName = firstName.substring(0, 1);
            }
            if (!TextUtils.isEmpty(lastName)) {
                fullName = fullName + " " + lastName.trim();
                profileTxtName = profileTxtName + lastName.substring(0, 1);
            }

            profileName.setText(fullName);
            profileTextView.setText(profileTxtName);
            // With a photo URL, Ion loads the bitmap in the background and it is drawn as a circle
            // (corner radius is half the smaller side). Without one, the initials show and taps go
            // to onClick, which opens the photo source dialog only on the own profile.
            if (!TextUtils.isEmpty(imageUrl)) {
                Ion.with(this).load(imageUrl).asBitmap().setCallback(new FutureCallback<Bitmap>() {
                    @Override
                    public void onCompleted(Exception e, Bitmap result) {
                        RoundedBitmapDrawable roundedBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(getResources(), result);
                        roundedBitmapDrawable.setCornerRadius(Math.min(
                                roundedBitmapDrawable.getMinimumWidth(),
                                roundedBitmapDrawable.getMinimumHeight()) / 2.0f);
                        profileImg.setImageDrawable(roundedBitmapDrawable);
                    }
                });
                profileImg.setVisibility(View.VISIBLE);
                profileTextView.setVisibility(View.GONE);
            } else if (profileTxtName.length() > 0) {
                profileTextView.setVisibility(View.VISIBLE);
                profileImg.setVisibility(View.GONE);
                profileTextView.setOnClickListener(this);

            }
            // Any positive stored value counts as consent to share contact details.
            mShareContactInfoFlag = mAttendeeCursor.getInt(mAttendeeCursor.getColumnIndex("shareContactInfoFlag")) > 0;
            if (isOwnProfile) {
                boolean optInFlag;
                if (mAttendeeCursor.getInt(mAttendeeCursor.getColumnIndex("optInFlag")) > 0) {
                    optInFlag = true;
                } else {
                    optInFlag = false;
                }
                // The visibility switch appears only when the community module is on. The listener
                // is attached after setChecked, so the initial state is not written back. Each
                // toggle stores optInFlag with isDirty through updateUserProfile.
                if (AttendeeApp.isCommunityModuleEnabled()) {
                    mProfileVisibleSwitch.setChecked(optInFlag);
                    mProfileVisibleLayout.setVisibility(View.VISIBLE);
                    mProfileVisibleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            ContentValues values = new ContentValues();
                            values.put("optInFlag", isChecked);
                            values.put("isDirty", true);
                            updateUserProfile(values);
                        }
                    });

                } else {
                    mProfileVisibleLayout.setVisibility(View.GONE);
                }
                // As above, the listener is attached after the initial setChecked, so only user
                // toggles call updateUserProfile.
                mProfileShareContactSwitch.setChecked(mShareContactInfoFlag);
                mProfileShareContactSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        ContentValues values = new ContentValues();
                        values.put("shareContactInfoFlag", isChecked);
                        values.put("isDirty", true);
                        updateUserProfile(values);
                    }
                });
                String twitterUserVal = "";
                // A column index of -1 means the column is absent, so the value stays "" and the
                // Twitter row falls back to updateTwitter.
                if (mAttendeeCursor.getColumnIndex("twitter_username") != -1) {
                    twitterUserVal = mAttendeeCursor.getString(mAttendeeCursor.getColumnIndex("twitter_username"));
                }

                // The Twitter account shows as linked only when a stored name and an active SDK
                // session both exist. Otherwise updateTwitter tries to take the name from the SDK
                // session.
                if (!TextUtils.isEmpty(twitterUserVal) && Twitter.getSessionManager().getActiveSession() != null) {
                    twitterImg.setVisibility(View.GONE);
                    twitterUser.setVisibility(View.VISIBLE);
                    twitterUser.setText("@" + twitterUserVal);
                    twitterUser.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            isFacebookMenu = false;
                            showLogoutPopUp(v);
                        }
                    });
                } else {
                    twitterImg.setVisibility(View.VISIBLE);
                    twitterUser.setVisibility(View.GONE);
                    updateTwitter();
                }
            } else {
                // The score card shows if any box has a positive score that its feature flags
                // allow. Example: demographic 0, product 40 with exhibitor matching off, session 0
                // keeps the card hidden.
                int demographicScore = mAttendeeCursor.getInt(mAttendeeCursor.getColumnIndex("demographicScore"));
                int productInterestScore = mAttendeeCursor.getInt(mAttendeeCursor.getColumnIndex("productInterestScore"));
                int sessionScore = mAttendeeCursor.getInt(mAttendeeCursor.getColumnIndex("sessionScore"));

                if (demographicScore > 0 || (productInterestScore > 0 && AttendeeApp.isAttendeeProductFilterEnabled() && mExhibitorMatchEnabled) || (sessionScore > 0 && AttendeeApp.isAttendeeSessionFilterEnabled() && mSessionListEnabled)) {
                    progressTxtFirst.setText(demographicScore + " %");
                    progressTxtSecond.setText(productInterestScore + " %");
                    progressTxtThird.setText(sessionScore + " %");

                    UIUtil.animationProgress(progressBarFirst, demographicScore);
                    UIUtil.animationProgress(progressBarSecond, productInterestScore);
                    UIUtil.animationProgress(progressBarThird, sessionScore);

                    progressCardView.setVisibility(View.VISIBLE);
                } else {
                    progressCardView.setVisibility(View.GONE);
                }

            }
            // The remaining fields and the social rows depend on the mode and on the share flag.
            updateProfileDetail(mAttendeeCursor, mShareContactInfoFlag);
        }

        // For another attendee with an authenticated user, the match lists start hidden. The
        // session, demographic and product loaders run in that order on the worker thread, while
        // the banner filters are read and drawn on the UI thread.
        if (AttendeeApp.isUserAuthenticated() && !isOwnProfile) {
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    loadSession();
                    loadDemographics();
                    loadProductInterest();

                }
            };
            mRecommendedLayout.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.GONE);
            mWorkerThread.postTask(runnable);
            getBannerItemsForAttendees();
            setBannerView();
        }

        // With no stored Facebook user, or no current access token, a tap starts a login through
        // onClick. Otherwise the stored "name|id" fills the row, and a tap opens the popup.
        if (isOwnProfile) {
            final UserProfile userProfile = UserProfile.getMyUserProfile();
            if (((userProfile != null && TextUtils.isEmpty(userProfile.getFacebookUser())) || AccessToken.getCurrentAccessToken() == null)) {
                connectFb.setOnClickListener(this);
            } else {
                if (userProfile != null && !TextUtils.isEmpty(userProfile.getFacebookUser())) {
                    fbConnectTxt.setText("Facebook");
                    final String facebookNames[] = userProfile.getFacebookUser().split("\\|");
                    fbUserTxt.setVisibility(View.VISIBLE);
                    if (facebookNames.length > 1) {
                        facebookId = facebookNames[1];
                        facebookFullName = facebookNames[0];
                        fbUserTxt.setText(facebookNames[0]);
                    } else {
                        fbUserTxt.setText(userProfile.getFacebookUser());
                    }
                    fbImg.setVisibility(View.GONE);
                }
                connectFb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isFacebookMenu = true;
                        showLogoutPopUp(v);
                    }
                });
            }
            // A successful Twitter login stores the username with isDirty. verifyCredentials then
            // fetches the profile image URL into app state, which makes showAlertDialog offer
            // Twitter as a photo source.
            twitterLoginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Twitter.logIn(ProfileActivity.this, new com.twitter.sdk.android.core.Callback<TwitterSession>() {
                        @Override
                        public void success(Result<TwitterSession> result) {
                            if (result != null && result.data != null) {
                                twitterLoginButton.setText("Connected to " + getResources().getString(R.string.twitter));
                                twitterUser.setText("@" + result.data.getUserName());
                                ContentValues values = new ContentValues();
                                values.put("twitter_username", result.data.getUserName());
                                values.put("isDirty", true);
                                updateUserProfile(values);
                                twitterImg.setVisibility(View.GONE);
                                twitterUser.setVisibility(View.VISIBLE);
                                Log.e("ProfileActivity", "TwitterResult:::" + result.data.getUserName() + "::" + result.data.getUserId());
                                Twitter.getApiClient(result.data).getAccountService().verifyCredentials(true, false, new com.twitter.sdk.android.core.Callback<User>() {
                                    @Override
                                    public void success(Result<User> result) {
                                        User user = result.data;
                                        if (!TextUtils.isEmpty(user.profileImageUrl)) {
                                            AttendeeApp.setTwitterProfileImageUrl(user.profileImageUrl);
                                        }
                                    }

                                    @Override
                                    public void failure(TwitterException exception) {
                                    }
                                });
                            }
                        }

                        @Override
                        public void failure(TwitterException twitterException) {
                            Log.e("Twitter", "Login Failure");
                        }
                    });
                }
            });
        }
    }


    /**
     * The own profile takes its text from "bio"; another attendee's comes from
     * "comm_profile_text". All string fields are cached in fields because setUserDisplayConfig
     * later rebuilds the rows from them.
     */
    private void updateProfileDetail(Cursor cursor, boolean shareInfoFlag) {

        if (isOwnProfile) {
            bio = cursor.getString(cursor.getColumnIndex("bio"));
        } else {
            bio = cursor.getString(cursor.getColumnIndex("comm_profile_text"));
        }
        email = cursor.getString(cursor.getColumnIndex("email"));
        company = cursor.getString(cursor.getColumnIndex("company"));
        city = cursor.getString(cursor.getColumnIndex("city"));
        state = cursor.getString(cursor.getColumnIndex("state"));
        country = cursor.getString(cursor.getColumnIndex("country"));
        nickName = cursor.getString(cursor.getColumnIndex("name_alias"));
        title = cursor.getString(cursor.getColumnIndex("title"));
        boolean isChildViewEnabled = false;
        if (isOwnProfile) {
            if (!TextUtils.isEmpty(bio)) {
                bioTxtView.setText(bio);
                bioCardView.setVisibility(View.VISIBLE);
            } else {
                bioCardView.setVisibility(View.GONE);
            }
            // Inside this branch isOwnProfile is true, so the share-flag part of each condition
            // always holds and only an empty value hides a row.
            if (!TextUtils.isEmpty(email) && ((!shareInfoFlag && !isOwnProfile) || isOwnProfile)) {
                isChildViewEnabled = true;
                emailTxtView.setText(email);
                emailRow.setVisibility(View.VISIBLE);
            } else {
                emailRow.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(company)) {
                isChildViewEnabled = true;
                companyTxtView.setText(company);
                companyRow.setVisibility(View.VISIBLE);
            } else {
                companyRow.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(city) && ((!shareInfoFlag && !isOwnProfile) || isOwnProfile)) {
                isChildViewEnabled = true;
                cityTxtView.setText(city);
                cityRow.setVisibility(View.VISIBLE);
            } else {
                cityRow.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(state) && ((!shareInfoFlag && !isOwnProfile) || isOwnProfile)) {
                isChildViewEnabled = true;
                stateTxtView.setText(state);
                stateRow.setVisibility(View.VISIBLE);
            } else {
                stateRow.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(country) && ((!shareInfoFlag && !isOwnProfile) || isOwnProfile)) {
                isChildViewEnabled = true;
                countryTxtView.setText(country);
                countryRow.setVisibility(View.VISIBLE);
            } else {
                countryRow.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(nickName)) {
                isChildViewEnabled = true;
                nickNameTxtView.setText(nickName);
                nickNameRow.setVisibility(View.VISIBLE);
            } else {
                nickNameRow.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(title)) {
                isChildViewEnabled = true;
                titleTextView.setText(title);
                titleRow.setVisibility(View.VISIBLE);
            } else {
                titleRow.setVisibility(View.GONE);
            }
            // The detail card shows when at least one row is filled. On the own profile, the
            // social rows follow the share flag.
            profileDetailCardView.setVisibility(isChildViewEnabled ? View.VISIBLE : View.GONE);
            connectTwitter.setVisibility(shareInfoFlag ? View.VISIBLE : View.GONE);
            connectFb.setVisibility(shareInfoFlag ? View.VISIBLE : View.GONE);

        } else {
            // Another attendee's Facebook value is "name|id". Tapping the name opens
            // facebook.com/<id> in the web view. A value without "|" is shown as plain text with
            // no link.
            final String facebookUserVal = cursor.getString(cursor.getColumnIndex("facebook_username"));
            final String twitterUserVal = cursor.getString(cursor.getColumnIndex("twitter_username"));
            boolean showSocialInfo = false;
            if (!TextUtils.isEmpty(facebookUserVal)) {

                fbConnectTxt.setText(getResources().getString(R.string.facebook_label));
                final String facebookNames[] = facebookUserVal.split("\\|");
                if (facebookNames.length > 1) {
                    facebookId = facebookNames[1];
                    facebookFullName = facebookNames[0];
                    fbUserTxt.setText(facebookNames[0]);
                    fbUserTxt.setVisibility(View.VISIBLE);
                    fbUserTxt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent webIntent = new Intent(ProfileActivity.this, OpenWebViewActivity.class);
                            webIntent.putExtra("URL", "https://www.facebook.com/" + facebookNames[1]);
                            webIntent.putExtra("TITLE", getString(R.string.facebook_profile_label));
                            startActivity(webIntent);
                        }
                    });
                } else {
                    fbUserTxt.setText(facebookUserVal);
                }

                fbImg.setVisibility(View.GONE);
                showSocialInfo = true;
                connectFb.setVisibility(shareInfoFlag ? View.VISIBLE : View.GONE);
            } else {
                connectFb.setVisibility(View.GONE);
            }
            // The stored Twitter name links to twitter.com/<name> in the in-app web view.
            if (!TextUtils.isEmpty(twitterUserVal)) {
                twitterImg.setVisibility(View.GONE);
                twitterUser.setVisibility(View.VISIBLE);
                twitterLoginButton.setText(getResources().getString(R.string.twitter_label));
                twitterUser.setText(twitterUserVal);
                twitterUser.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent webIntent = new Intent(ProfileActivity.this, OpenWebViewActivity.class);
                        webIntent.putExtra("URL", "https://www.twitter.com/" + twitterUserVal);
                        webIntent.putExtra("TITLE", getString(R.string.twitter_profile_label));
                        startActivity(webIntent);
                    }
                });
                showSocialInfo = true;
                connectTwitter.setVisibility(shareInfoFlag ? View.VISIBLE : View.GONE);
            } else {
                connectTwitter.setVisibility(View.GONE);
            }
            // Social details need three things: consent to share, at least one linked account, and
            // an APPROVED connection. status has been set by setActionButtons before this runs.
            socialInfoCardView.setVisibility(shareInfoFlag && showSocialInfo && status.equals(UIUtil.ConnectionStatus.APPROVED.name()) ? View.VISIBLE : View.GONE);
            // This visibility is provisional; setUserDisplayConfig decides it again once the
            // display config loads.
            profileDetailCardView.setVisibility(shareInfoFlag ? View.VISIBLE : View.GONE);

        }
        // Matching needs the field values read above, so it runs last.
        setDemographicsList(cursor);


    }


    /**
     * Compares another attendee's row with the user's own profile and adds "Label  :  value"
     * entries to mDemographicList. Only the title, company, city, state and country checks need
     * the is*Enabled flags. Those flags are false on the first call, and setUserDisplayConfig
     * calls this again after setting them. Example: both titles "Engineer" with titles enabled
     * adds "Title  :  Engineer".
     */
    private void setDemographicsList(Cursor cursor) {

        UserProfile userProfile = UserProfile.getMyUserProfile();

        if (userProfile != null && AttendeeApp.isUserAuthenticated() && !isOwnProfile) {

            String title = cursor.getString(cursor.getColumnIndex("title"));
            String company = cursor.getString(cursor.getColumnIndex("company"));
            String city = cursor.getString(cursor.getColumnIndex("city"));
            String state = cursor.getString(cursor.getColumnIndex("state"));
            String country = cursor.getString(cursor.getColumnIndex("country"));
            String reg_evtcode = cursor.getString(cursor.getColumnIndex("reg_evtcode"));
            String reg_type_code = cursor.getString(cursor.getColumnIndex("reg_type_code"));
            String regtype_evtcode = cursor.getString(cursor.getColumnIndex("regtype_evtcode"));
            String reg2_evtcode = cursor.getString(cursor.getColumnIndex("reg2_evtcode"));
            String reg3_evtcode = cursor.getString(cursor.getColumnIndex("reg3_evtcode"));
            String reg4_evtcode = cursor.getString(cursor.getColumnIndex("reg4_evtcode"));
            String reg5_evtcode = cursor.getString(cursor.getColumnIndex("reg5_evtcode"));
            String reg6_evtcode = cursor.getString(cursor.getColumnIndex("reg6_evtcode"));

            boolean memberShipFlag;
            if (cursor.getInt(cursor.getColumnIndex("membershipFlag")) > 0) {
                memberShipFlag = true;
            } else {
                memberShipFlag = false;
            }


            if (isTitleEnabled && isMatched(title, userProfile.getTitle())) {
                addDemographicMatch("Title" + "  :  " + title);
            }

            if (isCompanyEnabled && isMatched(company, userProfile.getCompany())) {
                addDemographicMatch("Company" + "  :  " + company);
            }
            if (isCityEnabled && isMatched(city, userProfile.getCity())) {
                addDemographicMatch("City" + "  :  " + city);
            }
            if (isStateEnabled && isMatched(state, userProfile.getState())) {
                addDemographicMatch("State" + "  :  " + state);
            }
            if (isCountryEnabled && isMatched(country, userProfile.getCountry())) {
                addDemographicMatch("Country" + "  :  " + country);
            }

            // Any one of the eight registration-code pairs matching adds a single entry. That
            // entry always shows regtype_evtcode, even when a different pair matched.
            if (isMatched(regtype_evtcode, userProfile.getRegtype_evtcode()) || isMatched(reg_type_code, userProfile.getReg_type_code()) ||
                    isMatched(reg_evtcode, userProfile.getRegEvtCode()) || isMatched(reg2_evtcode, userProfile.getReg2EvtCode()) ||
                    isMatched(reg3_evtcode, userProfile.getReg3EvtCode()) || isMatched(reg4_evtcode, userProfile.getReg4EvtCode()) ||
                    isMatched(reg5_evtcode, userProfile.getReg5EvtCode()) || isMatched(reg6_evtcode, userProfile.getReg6EvtCode())) {
                addDemographicMatch("Registration Type" + "  :  " + regtype_evtcode);
            }
            // Membership counts as a match only when both people are members.
            if ((memberShipFlag && userProfile.getMemberShipFlag())) {
                addDemographicMatch("Membership Flag" + "  :  " + memberShipFlag);
            }

            // The adapter now uses this list itself; the view redraws when a score box calls
            // notifyDataSetChanged.
            mProfileAdapter.changeList(mDemographicList);
        }
    }

    /**
     * True only for two non-empty strings that are exactly equal, including case; null or empty on
     * either side never matches.
     */
    private boolean isMatched(String fieldOne, String fieldTwo) {
        return !TextUtils.isEmpty(fieldOne) && !TextUtils.isEmpty(fieldTwo) && fieldOne.equals(fieldTwo);
    }

    /**
     * Skips duplicates, because setDemographicsList can run more than once for the same attendee.
     */
    private void addDemographicMatch(String entry) {
        if (!mDemographicList.contains(entry)) {
            mDemographicList.add(entry);
        }
    }


    /**
     * Rebuilds another attendee's detail rows from the UserDisplayConfig table. The flags and rows
     * are reset first, then filled again by the matching config rows. The connection type is 1 for
     * APPROVED and 2 otherwise, and rows typed 3 apply in both cases. Example: an approved contact
     * gets rows with type 1 or 3, ordered by sequence.
     */
    private void setUserDisplayConfig(String userConfigClause, boolean isProfileDetailEnabled) {

        if (!isOwnProfile) {
            isCountryEnabled = false;
            isStateEnabled = false;
            isCityEnabled = false;
            isCompanyEnabled = false;
            isTitleEnabled = false;
            profileDetailLayout.removeAllViews();
            bioCardView.setVisibility(View.GONE);
            profileImg.setVisibility(View.GONE);
            profileTextView.setVisibility(View.VISIBLE);
            profileTextView.setOnClickListener(this);
            if (AppCommunityFragment.communityDb != null) {
                int type = 0;
                if (status.equals(UIUtil.ConnectionStatus.APPROVED.name())) {
                    type = 1;
                } else {
                    type = 2;
                }
                Cursor cursor = AppCommunityFragment.communityDb.rawQuery("SELECT * FROM UserDisplayConfig WHERE (" + userConfigClause + ") AND (" + "connectionType" + "=" + type + " OR " + "connectionType" + "=3) ORDER BY " + "sequence", null);

                if (cursor != null && cursor.getCount() > 0) {
                    boolean isAttendeeInfoEnabled = false;
                    cursor.moveToFirst();
                    int indexCount = 0;
                    do {
                        String fieldName = cursor.getString(cursor.getColumnIndex("fieldName"));
                        String label = cursor.getString(cursor.getColumnIndex("label"));
                        boolean enableMargin = false;
                        // Counts config rows, not rows actually added. Example: with 5 config
                        // rows, positions 1 to 3 get a divider, while the first and last do not.
                        if (indexCount > 0 && indexCount < (cursor.getCount() - 1)) {
                            enableMargin = true;
                        }
                        indexCount++;
                        View row;
                        switch (fieldName) {
                            case "email":
                                // Email, city, state and country also need the share flag;
                                // company, nickname and title appear whenever they have a value.
                                if (!TextUtils.isEmpty(email) && mShareContactInfoFlag) {
                                    row = getAttendeeRow(label, email, enableMargin);
                                    profileDetailLayout.addView(row);
                                    isAttendeeInfoEnabled = true;
                                }
                                break;
                            // For another attendee, bio holds comm_profile_text, so this entry
                            // only sets the card label; the text is set by the "bio" entry.
                            case "comm_profile_text":
                                if (!TextUtils.isEmpty(bio)) {
                                    bioLabel.setText(label);
                                    bioCardView.setVisibility(View.VISIBLE);
                                } else {
                                    bioCardView.setVisibility(View.GONE);
                                }

                                break;
                            case "bio":
                                if (!TextUtils.isEmpty(bio)) {
                                    bioTxtView.setText(bio);
                                    bioCardView.setVisibility(View.VISIBLE);
                                } else {
                                    bioCardView.setVisibility(View.GONE);
                                }

                                break;
                            case "company":
                                if (!TextUtils.isEmpty(company)) {
                                    row = getAttendeeRow(label, company, enableMargin);
                                    profileDetailLayout.addView(row);
                                    isAttendeeInfoEnabled = true;
                                    isCompanyEnabled = true;
                                }
                                break;
                            case "city":

                                if (!TextUtils.isEmpty(city) && mShareContactInfoFlag) {
                                    row = getAttendeeRow(label, city, enableMargin);
                                    profileDetailLayout.addView(row);
                                    isAttendeeInfoEnabled = true;
                                    isCityEnabled = true;
                                }

                                break;
                            case "state":
                                if (!TextUtils.isEmpty(state) && mShareContactInfoFlag) {
                                    row = getAttendeeRow(label, state, enableMargin);
                                    profileDetailLayout.addView(row);
                                    isStateEnabled = true;
                                    isAttendeeInfoEnabled = true;
                                }
                                break;
                            case "country":
                                if (!TextUtils.isEmpty(country) && mShareContactInfoFlag) {
                                    row = getAttendeeRow(label, country, enableMargin);
                                    profileDetailLayout.addView(row);
                                    isCountryEnabled = true;
                                    isAttendeeInfoEnabled = true;
                                }
                                break;
                            case "nickname":
                                if (!TextUtils.isEmpty(nickName)) {
                                    row = getAttendeeRow(label, nickName, enableMargin);
                                    profileDetailLayout.addView(row);
                                    isAttendeeInfoEnabled = true;
                                }
                                break;
                            case "title":
                                if (!TextUtils.isEmpty(title)) {
                                    row = getAttendeeRow(label, title, enableMargin);
                                    profileDetailLayout.addView(row);
                                    isTitleEnabled = true;
                                    isAttendeeInfoEnabled = true;
                                }
                                break;
                            // The name entries only enable a part of the name; updateName builds
                            // the header after the loop.
                            case "name_first":
                                isFirstNameEnabled = true;
                                break;
                            case "name_last":
                                isLastNameEnabled = true;
                                break;
                            // The photo appears only when the config lists it. Otherwise the
                            // initials shown at the start of this method remain.
                            case "comm_photo_url":
                                if (!TextUtils.isEmpty(imageUrl)) {
                                    Ion.with(this).load(imageUrl).asBitmap().setCallback(new FutureCallback<Bitmap>() {
                                        @Override
                                        public void onCompleted(Exception e, Bitmap result) {
                                            RoundedBitmapDrawable roundedBitmapDrawable =
                                                    RoundedBitmapDrawableFactory.create(getResources(), result);
                                            roundedBitmapDrawable.setCornerRadius(Math.min(
                                                    roundedBitmapDrawable.getMinimumWidth(),
                                                    roundedBitmapDrawable.getMinimumHeight()) / 2.0f);
                                            profileImg.setImageDrawable(roundedBitmapDrawable);
                                        }
                                    });
                                    profileImg.setVisibility(View.VISIBLE);
                                    profileTextView.setVisibility(View.GONE);
                                }

                                break;
                            default:
                                break;
                        }


                    } while (cursor.moveToNext());
                    cursor.close();
                    // With the name and field flags now set, the header is rebuilt and demographic
                    // matching runs again so that entries behind the flags can appear.
                    updateName();
                    if (mAttendeeCursor != null && !mAttendeeCursor.isClosed() && mAttendeeCursor.moveToFirst()) {
                        setDemographicsList(mAttendeeCursor);
                    }
                    // The card shows only when a row was added and a PROFILE config exists.
                    profileDetailCardView.setVisibility(isAttendeeInfoEnabled && isProfileDetailEnabled ? View.VISIBLE : View.GONE);
                } else {
                    profileDetailCardView.setVisibility(View.GONE);
                    Log.d("ProfileActivity-----", "Data not there");
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
    }

    /**
     * Inflates one label/value row; the divider shows only when the caller asks for it.
     */
    private View getAttendeeRow(String label, CharSequence text, boolean enableDividerView) {
        View rowView = LayoutInflater.from(this).inflate(R.layout.attendee_profile_row_layout, null, false);
        TextView captionTextView = (TextView) rowView.findViewById(R.id.attendee_prof_caption);
        TextView valueTextView = (TextView) rowView.findViewById(R.id.attendee_prof_txt_view);
        View view = rowView.findViewById(R.id.attendee_divider_view);
        captionTextView.setText(label);
        valueTextView.setText(text);
        if (enableDividerView) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
        return rowView;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            // Opens the editor for a result; an OK result under EDIT_PROFILE_UPDATE reloads the
            // profile.
            case R.id.edit_appt_menu_item:
                Intent editActivity = new Intent(this, EditProfileActivity.class);
                startActivityForResult(editActivity, EDIT_PROFILE_UPDATE);
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        // When the attendee profile feature is off, every click only shows a toast.
        if (!AttendeeApp.isAttendeeProfileEnabled()) {
            Toast.makeText(this, getResources().getString(R.string.profile_disable_message), Toast.LENGTH_SHORT).show();
        } else {
            switch (view.getId()) {
                case R.id.action_one_btn:
                case R.id.action_two_btn:
                case R.id.action_three_btn:
                    // Connection actions need a real own uid (non-empty and not "-1"). Otherwise
                    // the user is asked to fill in their profile, and a positive answer opens
                    // EditProfileActivity.
                    if (!TextUtils.isEmpty(AttendeeApp.getAttendeeUid()) && !AttendeeApp.getAttendeeUid().equals("-1")) {
                        requestConnection(view.getId());
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("MESSAGE_TITLE", getResources().getString(R.string.update_profile_title));
                        bundle.putString("MESSAGE_TO_SHOW", getResources().getString(R.string.profile_update_message));
                        bundle.putString("PRIMARY_ACTION_LABEL", getString(R.string.update_button));
                        bundle.putString("SECONDARY_ACTION_LABEL", getString(R.string.cancel_button_text));
                        PopupManager.getInstance(getSupportFragmentManager()).showDialogForType(PopupManager.PopupType.MESSAGE, bundle, new PopupManager.PopupListener() {
                            @Override
                            public void onPopupDismiss(boolean positiveResponse, int recyclerViewItemId) {
                                if (positiveResponse) {
                                    startActivity(new Intent(ProfileActivity.this, EditProfileActivity.class));
                                }

                            }
                        }, view.getId());
                    }
                    break;
                case R.id.action_four_btn:
                    if (!TextUtils.isEmpty(AttendeeApp.getAttendeeUid()) && !AttendeeApp.getAttendeeUid().equals("-1")) {
                        // Chat opens only when a connection record with a non-empty uid exists for
                        // this attendee; that uid is passed as ConUID.
                        if (!TextUtils.isEmpty(attendeeUID)) {
                            MyConnections conn = MyConnections.findMyConnectionsByConnectionUid(attendeeUID);
                            if (conn != null) {

                                String conUID = conn.getUid();
                                if (!TextUtils.isEmpty(conUID)) {
                                    AppTracker.trackEventChatProfileInfo(TextUtils.isEmpty(attendeeUID) ? mToken : attendeeUID);
                                    Intent chatConversation = new Intent(this, ChatConversationActivity.class);
                                    chatConversation.putExtra("ReceiverUID", attendeeUID);
                                    chatConversation.putExtra("ConUID", conUID);
                                    chatConversation.putExtra("token", mToken);
                                    startActivity(chatConversation);
                                }
                            }
                        }
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("MESSAGE_TITLE", getResources().getString(R.string.update_profile_title));
                        bundle.putString("MESSAGE_TO_SHOW", getResources().getString(R.string.profile_update_message));
                        bundle.putString("PRIMARY_ACTION_LABEL", getString(R.string.update_button));
                        bundle.putString("SECONDARY_ACTION_LABEL", getString(R.string.cancel_button_text));
                        PopupManager.getInstance(getSupportFragmentManager()).showDialogForType(PopupManager.PopupType.MESSAGE, bundle, new PopupManager.PopupListener() {
                            @Override
                            public void onPopupDismiss(boolean positiveResponse, int recyclerViewItemId) {
                                if (positiveResponse) {
                                    startActivity(new Intent(ProfileActivity.this, EditProfileActivity.class));
                                }
                            }
                        }, view.getId());
                    }
                    break;
                case R.id.profile_txt_view:
                case R.id.profile_image_view:
                    // On API 23 and above, the photo source dialog waits for the camera permission
                    // check.
                    if (isOwnProfile) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            requestPermission();
                        } else {
                            showAlertDialog();
                        }
                    }
                    break;
                case R.id.profile_edit:
                    Intent editActivity = new Intent(this, EditProfileActivity.class);
                    startActivityForResult(editActivity, EDIT_PROFILE_UPDATE);
                    break;
                // Each score box highlights itself and shows its match list, or the "no matching"
                // label when the list is empty.
                case R.id.progress_layout_first:
                    highLightDemographics();
                    if (mDemographicList.size() > 0) {
                        showProfileScoreFragment(mDemographicList);
                    }
                    break;
                case R.id.progress_layout_second:
                    highLightProductInterest();
                    if (mProductInterestList.size() > 0) {
                        showProfileScoreFragment(mProductInterestList);
                    }
                    break;

                case R.id.progress_layout_third:
                    highLightSessions();
                    if (mSessionList.size() > 0) {
                        showProfileScoreFragment(mSessionList);
                    }
                    break;
                case R.id.connect_fb:
                    // Starts Facebook login; the result returns through callbackManager in
                    // onActivityResult and then reaches the callback registered in onCreate.
                    LoginManager.getInstance().logInWithReadPermissions(
                            this,
                            Collections.singletonList("email,publish_actions,public_profile,user_friends"));
                    break;
            }
        }
    }

    /**
     * Only the connection-list refresh started by getConnectionList hides the overlay; other web
     * actions are ignored here.
     */
    @Override
    public void actionCompleted(WebAction webAction) {
        if (webAction instanceof ConnectionListWebAction) {
            showProgressDialog(false);
        }
    }


    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            // The Facebook link needs the id parsed from "name|id". The Twitter link uses the
            // displayed handle with "@" removed.
            case R.id.item_goto_profile:
                if (isFacebookMenu) {
                    if (facebookId != null) {
                        Intent webIntent = new Intent(this, OpenWebViewActivity.class);
                        webIntent.putExtra("TITLE", getString(R.string.facebook_profile_label));
                        webIntent.putExtra("URL", "https://www.facebook.com/" + facebookId);
                        startActivity(webIntent);
                    }
                } else {
                    Intent webIntent = new Intent(this, OpenWebViewActivity.class);
                    webIntent.putExtra("URL", "https://www.twitter.com/" + twitterUser.getText().toString().replace("@", ""));
                    webIntent.putExtra("TITLE", getString(R.string.twitter_profile_label));
                    startActivity(webIntent);
                }
                return true;
            case R.id.item_log_out:
                // Facebook logout clears the stored name without isDirty and wires the row back to
                // login.
                if (isFacebookMenu) {
                    LoginManager.getInstance().logOut();
                    fbConnectTxt.setText(getResources().getString(R.string.connect_with_facebook));
                    fbUserTxt.setVisibility(View.GONE);
                    fbImg.setVisibility(View.VISIBLE);
                    ContentValues updatedTwitterValues = new ContentValues();
                    updatedTwitterValues.put("facebook_username", "");
                    updateUserProfile(updatedTwitterValues);
                    connectFb.setOnClickListener(this);

                } else {
                    TwitterSession twitterSession = TwitterCore.getInstance().getSessionManager().getActiveSession();
                    if (twitterSession != null) {
                        // Twitter logout first clears WebView cookies: on API 22 and above through
                        // removeAllCookies plus flush, on older versions through
                        // CookieSyncManager. It then ends the SDK session and stores an empty
                        // username.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                            CookieManager.getInstance().removeAllCookies(null);
                            CookieManager.getInstance().flush();
                        } else {
                            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(this);
                            cookieSyncMngr.startSync();
                            CookieManager cookieManager = CookieManager.getInstance();
                            cookieManager.removeAllCookie();
                            cookieManager.removeSessionCookie();
                            cookieSyncMngr.stopSync();
                            cookieSyncMngr.sync();
                        }
                        Twitter.getSessionManager().clearActiveSession();
                        Twitter.logOut();
                        Toast.makeText(this, "Logged out successfully", Toast.LENGTH_SHORT).show();
                        ContentValues updatedTwitterValues = new ContentValues();
                        updatedTwitterValues.put("twitter_username", "");
                        updateUserProfile(updatedTwitterValues);
                        twitterUser.setVisibility(View.GONE);
                        twitterLoginButton.setText(getString(R.string.connect_with_twitter));
                        twitterImg.setVisibility(View.VISIBLE);

                    }
                }

                return true;
            default:
                return false;
        }
    }

    /**
     * Results go first to the Facebook callback manager and the Twitter auth client, matched by
     * its request code, then to this screen's own request codes. For the camera, imageUri was set
     * in showAlertDialog before the capture started.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
        if (AttendeeApp.getTwitterAuthClient() != null && requestCode == AttendeeApp.getTwitterAuthClient().getRequestCode()) {
            AttendeeApp.getTwitterAuthClient().onActivityResult(requestCode, resultCode, data);
            updateTwitter();
        }
        switch (requestCode) {

            case ProfileActivity.CAMERA_REQUEST_CODE:

                if (resultCode == RESULT_OK) {
                    Intent intentCamera = new Intent(this, UploadActivity.class);
                    intentCamera.putExtra("filePath", imageUri);
                    startActivityForResult(intentCamera, UPLOAD_PROFILE_IMAGE);
                }

                break;
            case ProfileActivity.GALLERY_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    if (data != null && data.getData() != null) {
                        Uri selectedImageUri = data.getData();
                        Intent intentGallery = new Intent(this, UploadActivity.class);
                        intentGallery.putExtra("filePath", data.getData());
                        startActivityForResult(intentGallery, UPLOAD_PROFILE_IMAGE);
                    }
                }
                break;
            case ProfileActivity.UPLOAD_PROFILE_IMAGE:
            case ProfileActivity.EDIT_PROFILE_UPDATE:
                // A successful upload or edit rereads the row, so the header and details show the
                // saved values.
                if (resultCode == RESULT_OK) {
                    updateProfile();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Marks Twitter as connected only when the views exist, Fabric is initialized, the active
     * session has a username and the share flag is set. It then persists that username with
     * isDirty and routes taps to the popup. The row stays visible whenever an auth client exists.
     */
    private void updateTwitter() {
        if (twitterImg != null && twitterUser != null && Fabric.isInitialized() && Twitter.getSessionManager().getActiveSession() != null && Twitter.getSessionManager().getActiveSession().getUserName() != null && mShareContactInfoFlag) {
            twitterImg.setVisibility(View.GONE);
            twitterUser.setText("@" + Twitter.getSessionManager().getActiveSession().getUserName());
            twitterLoginButton.setText("Connected to " + getResources().getString(R.string.twitter));
            twitterUser.setVisibility(View.VISIBLE);
            connectTwitter.setVisibility(View.VISIBLE);
            twitterUser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isFacebookMenu = false;
                    showLogoutPopUp(view);
                }
            });
            twitterLoginButton.setOnClickListener(null);
            Log.d(TAG, "Twitter update called");
            ContentValues updatedTwitterValues = new ContentValues();
            updatedTwitterValues.put("twitter_username", Twitter.getSessionManager().getActiveSession().getUserName());
            updatedTwitterValues.put("isDirty", true);
            updateUserProfile(updatedTwitterValues);
        }
        if (AttendeeApp.getTwitterAuthClient() != null) {
            connectTwitter.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both menu items are handled in onMenuItemClick, which reads isFacebookMenu to pick the
     * account.
     */
    private void showLogoutPopUp(View view) {
        PopupMenu popupMenu = new PopupMenu(this, view);
        popupMenu.setOnMenuItemClickListener(ProfileActivity.this);
        popupMenu.inflate(R.menu.twitter_facebook_menu);
        popupMenu.show();
    }

    /**
     * Marks the demographic box as active, then shows either its list or the empty label.
     */
    private void highLightDemographics() {
        progressLayoutFirst.setBackgroundDrawable(getResources().getDrawable(R.drawable.profile_progress_border_white));
        progressLayoutSecond.setBackgroundDrawable(getResources().getDrawable(R.drawable.profile_progress_border_gray));
        progressLayoutThird.setBackgroundDrawable(getResources().getDrawable(R.drawable.profile_progress_border_gray));
        if (mDemographicList.size() > 0) {
            mProfileAdapter.changeList(mDemographicList);
            mProfileAdapter.notifyDataSetChanged();
            mRecyclerView.setVisibility(View.VISIBLE);
            noMatchLabel.setVisibility(View.GONE);
            recommendedTitle.setVisibility(View.VISIBLE);

        } else {
            recommendedTitle.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.GONE);
            noMatchLabel.setText("No matching demographics");
            noMatchLabel.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Maps a status to a badge. Example: "YBLOCKED" shows "BLOCKED" on red and "YDENIED" shows
     * "DENIED" on orange; an unlisted status such as NOTCONNECTED hides the badge.
     */
    private void setConnectionStatusView(String status) {
        int statusType;
        Log.e("ProfileActivity", status);
        connectionStatusTextView.setVisibility(View.VISIBLE);
        switch (status) {
            case "REQUESTED":
                statusType = 1;
                break;
            case "YDENIED":
                statusType = 4;
                break;
            case "PENDING":
                statusType = 2;
                break;
            case "YBLOCKED":
                statusType = 3;
                break;
            case "APPROVED":
                statusType = 0;
                break;
            default:
                statusType = -1;
                break;
        }
        switch (statusType) {
            case 0: {
                connectionStatusTextView.setText(status);
                connectionStatusTextView.setBackgroundColor(getResources().getColor(R.color.green));
            }
            break;
            case 1:
            case 2: {
                connectionStatusTextView.setText(status);
                connectionStatusTextView.setBackgroundColor(getResources().getColor(R.color.gray));
            }
            break;
            case 3: {
                connectionStatusTextView.setText("BLOCKED");
                connectionStatusTextView.setBackgroundColor(getResources().getColor(R.color.red));
            }
            break;
            case 4: {
                connectionStatusTextView.setText("DENIED");
                connectionStatusTextView.setBackgroundColor(getResources().getColor(R.color.orange));
            }
            break;
            default:
                connectionStatusTextView.setVisibility(View.GONE);
                break;

        }
    }

    /**
     * Finds the connection record (by uid when the token is "-1") and sets the card and toolbar
     * buttons the same way: the card shows when the bar is expanded, the toolbar copy when it is
     * collapsed. Example: PENDING offers Accept, plus Decline and Block only with chat enabled.
     * APPROVED offers Remove and Chat.
     */
    private void setActionButtons() {
        if (isOwnProfile) {
            profileActionView.setVisibility(View.GONE);
            mToolBarActionView.setVisibility(View.GONE);
        } else {
            MyConnections myConnections;
            if (!mToken.equals("-1")) {
                myConnections = MyConnections.findMyConnectionsByToken(mToken);
            } else {
                myConnections = MyConnections.findMyConnectionsByConnectionUid(mUid);
            }
            if (myConnections != null) {
                status = myConnections.getStatus();
                setConnectionStatusView(status);
                // Social details stay hidden for every status other than APPROVED.
                if (!status.equals(UIUtil.ConnectionStatus.APPROVED.name())) {
                    socialInfoCardView.setVisibility(View.GONE);
                }
                // Statuses from which a new request can be sent. The Connect button appears only
                // when attendee requests are enabled.
                if (status.equals(UIUtil.ConnectionStatus.NOTCONNECTED.name()) || status.equals(UIUtil.ConnectionStatus.IDENIED.name()) || status.equals(UIUtil.ConnectionStatus.YDENIED.name()) || status.equals(UIUtil.ConnectionStatus.CANCELLED.name()) || status.equals(UIUtil.ConnectionStatus.UNBLOCKED.name())) {
                    actionOneBtn.setText(getResources().getString(R.string.connection));
                    mToolBarActionBtnOne.setText(getResources().getString(R.string.connection));
                    actionOneBtn.setOnClickListener(this);
                    mToolBarActionBtnOne.setOnClickListener(new ToolBarActionClickListener());
                    setDrawableTop(actionOneBtn, getResources().getString(R.string.fa_add), this, getResources().getColor(R.color.icon_color));
                    setDrawableTop(mToolBarActionBtnOne, getResources().getString(R.string.fa_add), this, getResources().getColor(R.color.white));
                    actionOneBtn.setVisibility(AttendeeApp.isAttendeeRequestEnabled() ? View.VISIBLE : View.GONE);
                    mToolBarActionBtnOne.setVisibility(AttendeeApp.isAttendeeRequestEnabled() ? View.VISIBLE : View.GONE);
                    actionTwoBtn.setVisibility(View.GONE);
                    actionThreeBtn.setVisibility(View.GONE);
                    actionFourBtn.setVisibility(View.GONE);
                    mToolBarActionBtnTwo.setVisibility(View.GONE);
                    mToolBarActionBtnThree.setVisibility(View.GONE);
                    mToolBarActionBtnFour.setVisibility(View.GONE);
                    profileActionView.setVisibility(AttendeeApp.isAttendeeRequestEnabled() && !isCollapsed ? View.VISIBLE : View.GONE);
                    mToolBarActionView.setVisibility(!AttendeeApp.isAttendeeRequestEnabled() || !isCollapsed ? View.GONE : View.VISIBLE);
                } else if (status.equals(UIUtil.ConnectionStatus.REQUESTED.name())) {
                    actionOneBtn.setText(getResources().getString(R.string.cancel_button_title));
                    mToolBarActionBtnOne.setText(getResources().getString(R.string.cancel_button_title));
                    actionOneBtn.setOnClickListener(this);
                    mToolBarActionBtnOne.setOnClickListener(new ToolBarActionClickListener());
                    setDrawableTop(actionOneBtn, getResources().getString(R.string.fa_cancel), this, getResources().getColor(R.color.icon_color));
                    setDrawableTop(mToolBarActionBtnOne, getResources().getString(R.string.fa_cancel), this, getResources().getColor(R.color.white));
                    actionOneBtn.setVisibility(View.VISIBLE);
                    mToolBarActionBtnOne.setVisibility(View.VISIBLE);
                    actionTwoBtn.setVisibility(View.GONE);
                    actionThreeBtn.setVisibility(View.GONE);
                    actionFourBtn.setVisibility(View.GONE);
                    mToolBarActionBtnTwo.setVisibility(View.GONE);
                    mToolBarActionBtnThree.setVisibility(View.GONE);
                    mToolBarActionBtnFour.setVisibility(View.GONE);
                    profileActionView.setVisibility(!isCollapsed ? View.VISIBLE : View.GONE);
                    mToolBarActionView.setVisibility(!isCollapsed ? View.GONE : View.VISIBLE);
                } else if (status.equals(UIUtil.ConnectionStatus.PENDING.name())) {
                    actionOneBtn.setText(getResources().getString(R.string.accept));
                    mToolBarActionBtnOne.setText(getResources().getString(R.string.accept));
                    actionTwoBtn.setText(getResources().getString(R.string.decline));
                    mToolBarActionBtnTwo.setText(getResources().getString(R.string.decline));
                    actionThreeBtn.setText(getResources().getString(R.string.block));
                    mToolBarActionBtnThree.setText(getResources().getString(R.string.block));
                    setDrawableTop(actionOneBtn, getResources().getString(R.string.fa_accept), this, getResources().getColor(R.color.icon_color));
                    setDrawableTop(actionTwoBtn, getResources().getString(R.string.fa_decline), this, getResources().getColor(R.color.icon_color));
                    setDrawableTop(actionThreeBtn, getResources().getString(R.string.fa_block), this, getResources().getColor(R.color.icon_color));
                    setDrawableTop(mToolBarActionBtnOne, getResources().getString(R.string.fa_accept), this, getResources().getColor(R.color.white));
                    setDrawableTop(mToolBarActionBtnTwo, getResources().getString(R.string.fa_decline), this, getResources().getColor(R.color.white));
                    setDrawableTop(mToolBarActionBtnThree, getResources().getString(R.string.fa_block), this, getResources().getColor(R.color.white));
                    if (AttendeeApp.isUserOnline(UIUtil.getUserId(attendeeUID))) {
                        setDrawableTop(actionFourBtn, getResources().getString(R.string.fa_chat), this, getResources().getColor(R.color.dark_green));
                    } else {
                        setDrawableTop(actionFourBtn, getResources().getString(R.string.fa_chat), this, getResources().getColor(R.color.icon_color));
                    }
                    actionOneBtn.setOnClickListener(this);
                    actionTwoBtn.setOnClickListener(this);
                    actionThreeBtn.setOnClickListener(this);
                    mToolBarActionBtnOne.setOnClickListener(new ToolBarActionClickListener());
                    mToolBarActionBtnTwo.setOnClickListener(new ToolBarActionClickListener());
                    mToolBarActionBtnThree.setOnClickListener(new ToolBarActionClickListener());
                    actionOneBtn.setVisibility(View.VISIBLE);
                    actionTwoBtn.setVisibility(AttendeeApp.isAttendeeChatEnabled() ? View.VISIBLE : View.GONE);
                    actionThreeBtn.setVisibility(AttendeeApp.isAttendeeChatEnabled() ? View.VISIBLE : View.GONE);
                    actionFourBtn.setVisibility(View.GONE);
                    mToolBarActionBtnOne.setVisibility(View.VISIBLE);
                    mToolBarActionBtnTwo.setVisibility(AttendeeApp.isAttendeeChatEnabled() ? View.VISIBLE : View.GONE);
                    mToolBarActionBtnThree.setVisibility(AttendeeApp.isAttendeeChatEnabled() ? View.VISIBLE : View.GONE);
                    mToolBarActionBtnFour.setVisibility(View.GONE);
                    profileActionView.setVisibility(!isCollapsed ? View.VISIBLE : View.GONE);
                    mToolBarActionView.setVisibility(!isCollapsed ? View.GONE : View.VISIBLE);
                } else if (status.equals(UIUtil.ConnectionStatus.APPROVED.name())) {
                    actionOneBtn.setText(getResources().getString(R.string.remove));
                    mToolBarActionBtnOne.setText(getResources().getString(R.string.remove));
                    actionFourBtn.setText(getResources().getString(R.string.chat));
                    mToolBarActionBtnFour.setText(getResources().getString(R.string.chat));
                    setDrawableTop(actionOneBtn, getResources().getString(R.string.fa_remove), this, getResources().getColor(R.color.icon_color));
                    setDrawableTop(mToolBarActionBtnOne, getResources().getString(R.string.fa_remove), this, getResources().getColor(R.color.white));
                    setDrawableTop(mToolBarActionBtnFour, getResources().getString(R.string.fa_chat), this, getResources().getColor(R.color.white));
                    actionOneBtn.setTextColor(getResources().getColor(R.color.icon_color));
                    // The chat icon turns dark green when the attendee is online.
                    if (AttendeeApp.isUserOnline(UIUtil.getUserId(attendeeUID))) {
                        setDrawableTop(actionFourBtn, getResources().getString(R.string.fa_chat), this, getResources().getColor(R.color.dark_green));
                    } else {
                        setDrawableTop(actionFourBtn, getResources().getString(R.string.fa_chat), this, getResources().getColor(R.color.icon_color));
                    }
                    actionOneBtn.setOnClickListener(this);
                    actionFourBtn.setOnClickListener(this);
                    mToolBarActionBtnOne.setOnClickListener(new ToolBarActionClickListener());
                    mToolBarActionBtnFour.setOnClickListener(new ToolBarActionClickListener());
                    actionOneBtn.setVisibility(View.VISIBLE);
                    mToolBarActionBtnOne.setVisibility(View.VISIBLE);
                    actionTwoBtn.setVisibility(View.GONE);
                    actionThreeBtn.setVisibility(View.GONE);
                    actionFourBtn.setVisibility(AttendeeApp.isAttendeeChatEnabled() ? View.VISIBLE : View.GONE);
                    mToolBarActionBtnTwo.setVisibility(View.GONE);
                    mToolBarActionBtnThree.setVisibility(View.GONE);
                    mToolBarActionBtnFour.setVisibility(AttendeeApp.isAttendeeChatEnabled() ? View.VISIBLE : View.GONE);
                    profileActionView.setVisibility(!isCollapsed ? View.VISIBLE : View.GONE);
                    mToolBarActionView.setVisibility(!isCollapsed ? View.GONE : View.VISIBLE);
                } else if (status.equals(UIUtil.ConnectionStatus.IBLOCKED.name())) {
                    actionOneBtn.setText(getResources().getString(R.string.unblock));
                    mToolBarActionBtnOne.setText(getResources().getString(R.string.unblock));
                    actionOneBtn.setOnClickListener(this);
                    mToolBarActionBtnOne.setOnClickListener(new ToolBarActionClickListener());
                    setDrawableTop(actionOneBtn, getResources().getString(R.string.fa_unblock), this, getResources().getColor(R.color.icon_color));
                    setDrawableTop(mToolBarActionBtnOne, getResources().getString(R.string.fa_unblock), this, getResources().getColor(R.color.white));
                    actionOneBtn.setVisibility(View.VISIBLE);
                    actionTwoBtn.setVisibility(View.GONE);
                    actionThreeBtn.setVisibility(View.GONE);
                    actionFourBtn.setVisibility(View.GONE);
                    mToolBarActionBtnOne.setVisibility(View.VISIBLE);
                    mToolBarActionBtnTwo.setVisibility(View.GONE);
                    mToolBarActionBtnThree.setVisibility(View.GONE);
                    mToolBarActionBtnFour.setVisibility(View.GONE);
                    profileActionView.setVisibility(!isCollapsed ? View.VISIBLE : View.GONE);
                    mToolBarActionView.setVisibility(!isCollapsed ? View.GONE : View.VISIBLE);
                } else {
                    profileActionView.setVisibility(View.GONE);
                    mToolBarActionView.setVisibility(View.GONE);
                }
            } else {
                // No record counts as NOTCONNECTED, which also makes status non-null for later
                // comparisons.
                status = UIUtil.ConnectionStatus.NOTCONNECTED.toString();
                setConnectionStatusView(status);
                actionOneBtn.setText(getResources().getString(R.string.connection));
                mToolBarActionBtnOne.setText(getResources().getString(R.string.connection));
                actionOneBtn.setOnClickListener(this);
                mToolBarActionBtnOne.setOnClickListener(new ToolBarActionClickListener());
                setDrawableTop(actionOneBtn, getResources().getString(R.string.fa_add), this, getResources().getColor(R.color.icon_color));
                setDrawableTop(mToolBarActionBtnOne, getResources().getString(R.string.fa_add), this, getResources().getColor(R.color.white));
                mToolBarActionBtnOne.setTextColor(getResources().getColor(R.color.white));
                actionOneBtn.setTextColor(getResources().getColor(R.color.icon_color));
                actionOneBtn.setVisibility(AttendeeApp.isAttendeeRequestEnabled() ? View.VISIBLE : View.GONE);
                actionTwoBtn.setVisibility(View.GONE);
                actionThreeBtn.setVisibility(View.GONE);
                actionFourBtn.setVisibility(View.GONE);
                mToolBarActionBtnOne.setVisibility(AttendeeApp.isAttendeeRequestEnabled() ? View.VISIBLE : View.GONE);
                mToolBarActionBtnTwo.setVisibility(View.GONE);
                mToolBarActionBtnThree.setVisibility(View.GONE);
                mToolBarActionBtnFour.setVisibility(View.GONE);
                profileActionView.setVisibility(AttendeeApp.isAttendeeRequestEnabled() && !isCollapsed ? View.VISIBLE : View.GONE);
                mToolBarActionView.setVisibility(!AttendeeApp.isAttendeeRequestEnabled() || !isCollapsed ? View.GONE : View.VISIBLE);
            }
        }
    }

    /**
     * Handles the toolbar copy of the buttons. Buttons one to three follow the same path as
     * onClick. Chat opens without the profile-enabled check and without ConUID.
     */
    private class ToolBarActionClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.action_one_btn:
                case R.id.action_two_btn:
                case R.id.action_three_btn:
                    if (!TextUtils.isEmpty(AttendeeApp.getAttendeeUid()) && !AttendeeApp.getAttendeeUid().equals("-1")) {
                        requestConnection(v.getId());
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("MESSAGE_TITLE", getResources().getString(R.string.update_profile_title));
                        bundle.putString("MESSAGE_TO_SHOW", getResources().getString(R.string.profile_update_message));
                        bundle.putString("PRIMARY_ACTION_LABEL", getString(R.string.update_button));
                        bundle.putString("SECONDARY_ACTION_LABEL", getString(R.string.cancel_button_text));
                        PopupManager.getInstance(getSupportFragmentManager()).showDialogForType(PopupManager.PopupType.MESSAGE, bundle, new PopupManager.PopupListener() {
                            @Override
                            public void onPopupDismiss(boolean positiveResponse, int recyclerViewItemId) {
                                if (positiveResponse) {
                                    startActivity(new Intent(ProfileActivity.this, EditProfileActivity.class));
                                }
                            }
                        }, v.getId());
                    }
                    break;
                case R.id.action_four_btn:
                    if (!TextUtils.isEmpty(attendeeUID)) {
                        Intent chatConversation = new Intent(ProfileActivity.this, ChatConversationActivity.class);
                        chatConversation.putExtra("ReceiverUID", attendeeUID);
                        chatConversation.putExtra("token", mToken);
                        startActivity(chatConversation);
                    }
                    break;
            }
        }
    }

    /**
     * Marks the product box as active and shows its list, or the empty label.
     */
    private void highLightProductInterest() {
        progressLayoutFirst.setBackgroundDrawable(getResources().getDrawable(R.drawable.profile_progress_border_gray));
        progressLayoutSecond.setBackgroundDrawable(getResources().getDrawable(R.drawable.profile_progress_border_white));
        progressLayoutThird.setBackgroundDrawable(getResources().getDrawable(R.drawable.profile_progress_border_gray));
        if (mProductInterestList.size() > 0) {
            mProfileAdapter.changeList(mProductInterestList);
            mProfileAdapter.notifyDataSetChanged();
            mRecyclerView.setVisibility(View.VISIBLE);
            noMatchLabel.setVisibility(View.GONE);
            recommendedTitle.setVisibility(View.VISIBLE);
        } else {
            recommendedTitle.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.GONE);
            noMatchLabel.setText("No matching product interests ");
            noMatchLabel.setVisibility(View.VISIBLE);
        }

    }


    /**
     * Marks the session box as active and shows its list, or the empty label.
     */
    private void highLightSessions() {
        progressLayoutFirst.setBackgroundDrawable(getResources().getDrawable(R.drawable.profile_progress_border_gray));
        progressLayoutSecond.setBackgroundDrawable(getResources().getDrawable(R.drawable.profile_progress_border_gray));
        progressLayoutThird.setBackgroundDrawable(getResources().getDrawable(R.drawable.profile_progress_border_white));
        if (mSessionList.size() > 0) {
            mProfileAdapter.changeList(mSessionList);
            mProfileAdapter.notifyDataSetChanged();
            mRecyclerView.setVisibility(View.VISIBLE);
            noMatchLabel.setVisibility(View.GONE);
            recommendedTitle.setVisibility(View.VISIBLE);

        } else {
            recommendedTitle.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.GONE);
            noMatchLabel.setText("No matching sessions");
            noMatchLabel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs on the worker thread. It finds sessions that both tokens have rows for in rxo. Example:
     * mine A and B, theirs B and C gives B. The ids are quoted with sqlEscapeString, joined with
     * commas without a trailing one, and used in an IN clause to fetch the session names.
     */
    private void loadSession() {

        if (attendeeDb != null && attendeeDb.isOpen() && AttendeeDBHelper.isTableExist("rxo")) {
            Cursor cursor = attendeeDb.rawQuery("SELECT opdId FROM rxo WHERE token IN (?,?) GROUP BY opdId HAVING COUNT(*) > 1", new String[]{String.valueOf(mToken), String.valueOf(AttendeeApp.getToken())});
            if (cursor != null && cursor.getCount() > 0 && !cursor.isClosed()) {
                cursor.moveToFirst();
                String sessionId = "";
                do {
                    sessionId += DatabaseUtils.sqlEscapeString(String.valueOf(cursor.getString(cursor.getColumnIndex("opdId")))) + ",";

                } while (cursor.moveToNext());
                if (sessionId.length() > 0) {
                    sessionId = sessionId.substring(0, sessionId.length() - 1);
                }
                if (sessionId.length() > 0) {
                    Cursor sessionCursor = ManagedObjectContext.getInstance().query(Session.class, new String[]
                            {"uid", "name"}, "uid IN (" + sessionId + ")", null, "uid", true);
                    if (sessionCursor != null && sessionCursor.getCount() > 0) {
                        sessionCursor.moveToFirst();
                        do {
                            String sessionName = sessionCursor.getString(sessionCursor.getColumnIndex("name"));
                            if (!TextUtils.isEmpty(sessionName)) {
                                mSessionList.add(sessionName);
                            }
                        } while (sessionCursor.moveToNext());
                        sessionCursor.close();
                    } else if (sessionCursor != null) {
                        sessionCursor.close();
                    }
                }
                cursor.close();
            } else if (cursor != null) {
                cursor.close();
            }
        }
    }


    /**
     * Runs on the worker thread. It keeps the rxd (aId, filterId) pairs held by both tokens and
     * builds quoted, comma-joined lists of answer ids and question ids for getDemographics.
     */
    private void loadDemographics() {
        if (attendeeDb != null && attendeeDb.isOpen() && AttendeeDBHelper.isTableExist("rxd")) {
            Cursor rxdCursor = attendeeDb.rawQuery("SELECT filterId, token, aId FROM rxd WHERE token IN(?,?)  group by aId, filterId having count(token) > 1", new String[]{String.valueOf(mToken), String.valueOf(AttendeeApp.getToken())});
            String answerId = "";
            String questionId = "";
            if (rxdCursor != null && rxdCursor.getCount() > 0) {
                rxdCursor.moveToFirst();
                do {
                    answerId += DatabaseUtils.sqlEscapeString(String.valueOf(rxdCursor.getString(rxdCursor.getColumnIndex("aId")))) + ",";
                    questionId += DatabaseUtils.sqlEscapeString(String.valueOf(rxdCursor.getString(rxdCursor.getColumnIndex("filterId")))) + ",";
                } while (rxdCursor.moveToNext());
                rxdCursor.close();
                if (questionId.length() > 0) {
                    questionId = questionId.substring(0, questionId.length() - 1);
                }
                if (answerId.length() > 0) {
                    answerId = answerId.substring(0, answerId.length() - 1);
                }
            }
            getDemographics(questionId, answerId);
        }
    }

    /**
     * For each A2A_DEM question whose uid is in the shared list, it builds "Question\nAnswer\n..."
     * from the shared answers to that question. The results reach mDemographicList through
     * runOnUiThread.
     */
    private void getDemographics(String questionId, String myAnswerId) {
        if (attendeeDb != null && attendeeDb.isOpen() && AttendeeDBHelper.isTableExist("rxd")) {
            String Predicate = " a.type LIKE '%A2A_%' AND a.uid IN(" + questionId + ")";
            String inClause = "  a.type IN ('A2A_DEM')";
            Cursor filterCursor = ManagedObjectContext.getInstance().queryFilterRelatedEntities(Show_FilterGroup.class, FilterMaster.class, FilterGroup.class, inClause, FilterActivity.FILTER_COLUMNS, Predicate, "sequence", true);
            if (filterCursor != null && filterCursor.getCount() > 0) {
                final ArrayList<String> demographics = new ArrayList<>();
                filterCursor.moveToFirst();
                do {
                    String demographicsStr = "";
                    String filterUId = filterCursor.getString(filterCursor.getColumnIndex("uid"));
                    demographicsStr += filterCursor.getString(filterCursor.getColumnIndex("name")) + "\n";
                    Cursor cursor = getFilterMasterCursor(filterUId, myAnswerId);
                    if (cursor != null && cursor.getCount() > 0) {
                        // A new cursor sits before the first row, so moveToNext lands on the first
                        // row.
                        cursor.moveToNext();
                        do {
                            demographicsStr += cursor.getString(cursor.getColumnIndex("name")) + "\n";
                        } while (cursor.moveToNext());
                        cursor.close();
                    }
                    demographics.add(demographicsStr);

                } while (filterCursor.moveToNext());
                filterCursor.close();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mDemographicList.addAll(demographics);
                        mProfileAdapter.changeList(mDemographicList);
                    }
                });
            }
        }
    }

    /**
     * Returns the criteria under one filter master, limited to the shared answer ids.
     */
    private Cursor getFilterMasterCursor(String selectedFilterUid, String myAnswerId) {
        return ManagedObjectContext.getInstance().query(AttendeeFilterCriteria.class, new String[]
                {"uid", "name"}, "filterMasterUid=" + DatabaseUtils.sqlEscapeString(String.valueOf(selectedFilterUid)) + " AND uid IN (" + myAnswerId + ")", null, true);
    }


    /**
     * Looks up product categories by a comma-joined list of quoted uids.
     */
    private Cursor getProductCategoriesCursor(String selectedUid) {

        return ManagedObjectContext.getInstance().query(ProductCategory.class, new String[]
        {"uid", "name"}, "uid IN (" + selectedUid + ")", null, true);
    }


    /**
     * Runs on the worker thread. The shared rxd answer ids are looked up as product category uids,
     * and the names found are appended to mProductInterestList; ids with no matching category are
     * dropped by the IN query.
     */
    private void loadProductInterest() {
        if (attendeeDb != null && attendeeDb.isOpen() && AttendeeDBHelper.isTableExist("rxd")) {
            Cursor rxdCursor = attendeeDb.rawQuery("SELECT aId, filterId, token FROM rxd WHERE token IN(?,?)  group by aId, filterId having count(token) > 1", new String[]{String.valueOf(mToken), String.valueOf(AttendeeApp.getToken())});
            String productUid = "";
            if (rxdCursor != null && rxdCursor.getCount() > 0) {
                rxdCursor.moveToFirst();
                do {
                    productUid += DatabaseUtils.sqlEscapeString(String.valueOf(rxdCursor.getString(rxdCursor.getColumnIndex("aId")))) + ",";
                } while (rxdCursor.moveToNext());
                if (productUid.length() > 0) {
                    productUid = productUid.substring(0, productUid.length() - 1);
                }
                rxdCursor.close();
            }
            if (productUid.length() > 0) {
                Cursor productCategoryCursor = getProductCategoriesCursor(productUid);
                if (productCategoryCursor != null && productCategoryCursor.getCount() > 0) {
                    productCategoryCursor.moveToFirst();
                    do {
                        if (!TextUtils.isEmpty(productCategoryCursor.getString(productCategoryCursor.getColumnIndex("name")))) {
                            mProductInterestList.add(productCategoryCursor.getString(productCategoryCursor.getColumnIndex("name")));
                        }
                    } while (productCategoryCursor.moveToNext());
                    productCategoryCursor.moveToFirst();
                    productCategoryCursor.close();
                }
            }
        }
    }

    /**
     * Only id -1 is served, by a CursorLoader over the user configs; any other id gets null.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return (id == -1) ? new CursorLoader(this, AppContract.UserConfigs.CONTENT_URI, AppCommunityFragment.USER_CONFIG_PROJECTION, null, null, null) : null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (loader.getId() == -1) {
            setUserConfig(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Builds a clause from the uids of rows named PROFILE. Example: uids u1 and u2 give
     * "configUid='u1' OR configUid='u2' " once the trailing "OR " is removed. An empty clause
     * skips setUserDisplayConfig.
     */
    private void setUserConfig(Cursor cursor) {
        if (cursor != null && cursor.getCount() > 0) {
            boolean isProfileDetailEnabled = false;
            cursor.moveToFirst();
            String userConfigClause = "";
            do {
                String module = cursor.getString(cursor.getColumnIndex("name"));
                if (!TextUtils.isEmpty(module)) {
                    switch (module) {
                        case "PROFILE":
                            String userConfigUid = cursor.getString(cursor.getColumnIndex("uid"));
                            if (!TextUtils.isEmpty(userConfigUid)) {
                                isProfileDetailEnabled = true;
                                String uid = cursor.getString(cursor.getColumnIndex("uid"));
                                if (!TextUtils.isEmpty(uid)) {
                                    userConfigClause = userConfigClause + "configUid=" + DatabaseUtils.sqlEscapeString(uid) + " OR ";
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            } while (cursor.moveToNext());
            if (userConfigClause.length() > 0 && userConfigClause.endsWith("OR ")) {
                userConfigClause = userConfigClause.substring(0, userConfigClause.length() - 3);
            }

            if (!TextUtils.isEmpty(userConfigClause)) {
                setUserDisplayConfig(userConfigClause, isProfileDetailEnabled);
            }
            // The own profile keeps its detail card, since setUserDisplayConfig returns early for
            // it.
            if (isOwnProfile) {
                profileDetailCardView.setVisibility(View.VISIBLE);
            }
            supportInvalidateOptionsMenu();
        }
        if (isOwnProfile) {
            profileActionView.setVisibility(View.GONE);
        }
    }

    /**
     * Selects by token unless the token is empty or "-1", then by mUid. Returns null when the
     * database is closed or the attendee table is missing.
     */
    private Cursor getAttendeeCursor(String token) {
        SQLiteDatabase db = AttendeeDBHelper.getAttendeeDB();
        Cursor cursor = null;
        String selection = "";
        String[] selectionArgs = null;
        if (!TextUtils.isEmpty(token) && !token.equals("-1")) {
            selection = "token=?";
            selectionArgs = new String[]{token};
        } else if (!TextUtils.isEmpty(mUid)) {
            selection = "uid=?";
            selectionArgs = new String[]{mUid};
        }
        if (db != null && db.isOpen() && AttendeeDBHelper.isTableExist("attendee")) {

            cursor = db.query("attendee", ATTENDEE_COLUMNS, selection, selectionArgs, null, null, null);
        }
        return cursor;

    }

    /**
     * Finds the connection record, falling back to the getter methods. When a limit is set, it
     * refuses to request or accept once the approved count reaches it. Example: limit 50 with 50
     * approved and status PENDING shows the limit toast and stops. A confirmed dialog then moves
     * the record to its next status and writes it.
     */
    private void requestConnection(final int id) {
        if (!TextUtils.isEmpty(AttendeeApp.getAttendeeUid())) {
            batch.clear();
            MyConnections myConnections = null;
            if (mToken.equals("-1")) {
                myConnections = MyConnections.findMyConnectionsByConnectionUid(mUid);
            }
            if (myConnections == null) {
                myConnections = MyConnections.findMyConnectionsByToken(mToken);
            }
            if (myConnections == null) {
                if (mToken.equals("-1")) {
                    myConnections = MyConnections.getMyConnections(mUid);
                } else {
                    myConnections = MyConnections.getMyConnectionsByToken(mToken);
                }
            }
            // Read before the dialog opens, so the listener acts on the status that was on screen
            // when the button was tapped.
            final String status = myConnections.getStatus();
            if (mTotalRequestCount > 0) {
                ContentResolver contentResolver = AttendeeApp.getContext().getContentResolver();
                String selection = "status=?";
                String[] selectionArgs = {UIUtil.ConnectionStatus.APPROVED.name()};
                Cursor myConnectionCursor = contentResolver.query(AppContract.MyConnections.CONTENT_URI, HelperSQLObject.getColumnNames(MyConnections.class), selection, selectionArgs, null);
                if (myConnectionCursor != null && !myConnectionCursor.isClosed()) {
                    try {
                        int cursorCount = myConnectionCursor.getCount();
                        if (cursorCount >= mTotalRequestCount && (status.equals(UIUtil.ConnectionStatus.NOTCONNECTED.name()) || status.equals(UIUtil.ConnectionStatus.CANCELLED.name()) || status.equals(UIUtil.ConnectionStatus.UNBLOCKED.name()) || status.equals(UIUtil.ConnectionStatus.IDENIED.name()) || status.equals(UIUtil.ConnectionStatus.YDENIED.name()) || status.equals(UIUtil.ConnectionStatus.PENDING.name()))) {
                            Toast.makeText(this, getResources().getString(R.string.attendee_limit_msg), Toast.LENGTH_LONG).show();
                            return;
                        }
                    } finally {
                        if (myConnectionCursor != null) {
                            myConnectionCursor.close();
                        }
                    }
                }
            }
            String connectionUid = myConnections.getConnectionUid();
            String uid = myConnections.getUid();
            // Null ids are stored as "" so the content values always carry both keys.
            if (TextUtils.isEmpty(uid)) {
                uid = "";
            }
            myConnections.setUid(uid);
            if (TextUtils.isEmpty(connectionUid)) {
                connectionUid = "";
            }
            myConnections.setConnectionUid(connectionUid);
            myConnections.setToken(mToken);
            myConnections.setIsDirty(true);
            Bundle bundle = new Bundle();
            // The dialog text depends on the button index (1 to 3) and the current status.
            if (id == R.id.action_one_btn) {
                bundle.putString("MESSAGE_TO_SHOW", UIUtil.getMessageForTitle(1, status));
            } else if (id == R.id.action_two_btn) {
                bundle.putString("MESSAGE_TO_SHOW", UIUtil.getMessageForTitle(2, status));
            } else if (id == R.id.action_three_btn) {
                bundle.putString("MESSAGE_TO_SHOW", UIUtil.getMessageForTitle(3, status));
            }
            bundle.putString("PRIMARY_ACTION_LABEL", getString(R.string.yes_button));
            bundle.putString("SECONDARY_ACTION_LABEL", getString(R.string.no_button));
            final MyConnections finalMyConnections = myConnections;
            PopupManager.getInstance(getSupportFragmentManager()).showDialogForType(PopupManager.PopupType.MESSAGE, bundle, new PopupManager.PopupListener() {
                @Override
                public void onPopupDismiss(boolean positiveResponse, int recyclerViewItemId) {
                    if (positiveResponse) {
                        if (!TextUtils.isEmpty(status)) {
                            // Transitions for button one: not connected, denied, cancelled or
                            // unblocked becomes REQUESTED. APPROVED becomes IDENIED, PENDING
                            // becomes APPROVED, IBLOCKED becomes UNBLOCKED, and REQUESTED becomes
                            // CANCELLED. Button two always denies and button three always blocks.
                            if (id == R.id.action_one_btn) {
                                if (status.equals(UIUtil.ConnectionStatus.NOTCONNECTED.name()) || status.equals(UIUtil.ConnectionStatus.IDENIED.name()) || status.equals(UIUtil.ConnectionStatus.YDENIED.name()) || status.equals(UIUtil.ConnectionStatus.CANCELLED.name()) || status.equals(UIUtil.ConnectionStatus.UNBLOCKED.name())) {
                                    finalMyConnections.setStatus(UIUtil.ConnectionStatus.REQUESTED.name());
                                    AppTracker.trackEventAddConnectionProfileInfo(TextUtils.isEmpty(mUid) ? mToken : mUid);
                                } else if (status.equals(UIUtil.ConnectionStatus.APPROVED.name())) {
                                    finalMyConnections.setStatus(UIUtil.ConnectionStatus.IDENIED.name());
                                    AppTracker.trackEventDeclineConnectionProfileInfo(TextUtils.isEmpty(mUid) ? mToken : mUid);
                                } else if (status.equals(UIUtil.ConnectionStatus.PENDING.name())) {
                                    finalMyConnections.setStatus(UIUtil.ConnectionStatus.APPROVED.name());
                                    AppTracker.trackEventApproveConnectionProfileInfo(TextUtils.isEmpty(mUid) ? mToken : mUid);
                                } else if (status.equals(UIUtil.ConnectionStatus.IBLOCKED.name())) {
                                    finalMyConnections.setStatus(UIUtil.ConnectionStatus.UNBLOCKED.name());
                                    AppTracker.trackEventUnblockConnectionProfileInfo(TextUtils.isEmpty(mUid) ? mToken : mUid);
                                } else if (status.equals(UIUtil.ConnectionStatus.REQUESTED.name())) {
                                    finalMyConnections.setStatus(UIUtil.ConnectionStatus.CANCELLED.name());
                                    AppTracker.trackEventCancelConnectionProfileInfo(TextUtils.isEmpty(mUid) ? mToken : mUid);
                                }
                            } else if (id == R.id.action_two_btn) {
                                finalMyConnections.setStatus(UIUtil.ConnectionStatus.IDENIED.name());
                                AppTracker.trackEventDeclineConnectionProfileInfo(TextUtils.isEmpty(mUid) ? mToken : mUid);
                            } else if (id == R.id.action_three_btn) {
                                finalMyConnections.setStatus(UIUtil.ConnectionStatus.IBLOCKED.name());
                                AppTracker.trackEventBlockConnectionProfileInfo(TextUtils.isEmpty(mUid) ? mToken : mUid);
                            }
                        } else {
                            finalMyConnections.setStatus(UIUtil.ConnectionStatus.REQUESTED.name());
                        }
                        // Keeps the first request time; the current time is stored only when none
                        // was recorded.
                        if (finalMyConnections.getRequestDate() != 0) {
                            finalMyConnections.setRequestDate(finalMyConnections.getRequestDate());
                        } else {

                            finalMyConnections.setRequestDate(new Date().getTime());
                        }
                        // A new record is inserted. An existing one is updated through a URI keyed
                        // by connection uid when the token is "-1", otherwise by token.
                        if (finalMyConnections.isNewRecord()) {
                            batch.add(ContentProviderOperation.newInsert(AppContract.addCallerIsSyncAdapterParameter(AppContract.MyConnections.CONTENT_URI)).withValues(finalMyConnections.getContentValues()).build());
                        } else {
                            if (mToken.equals("-1")) {
                                batch.add(ContentProviderOperation.newUpdate(AppContract.addCallerIsSyncAdapterParameter(AppContract.MyConnections.buildMyConnectionsUriByConnectionUid(mUid))).withValues(finalMyConnections.getContentValues()).build());
                            } else {
                                batch.add(ContentProviderOperation.newUpdate(AppContract.addCallerIsSyncAdapterParameter(AppContract.MyConnections.buildMyConnectionsUriByToken(mToken))).withValues(finalMyConnections.getContentValues()).build());
                            }
                        }
                        try {
                            // After the write, the list is cleared and observers are notified. A
                            // server refresh then runs, and setActionButtons reloads the local
                            // record whatever the user answered.
                            mContentResolver.applyBatch("com.dranovio.csattendee.e837a", batch);
                        } catch (RemoteException | OperationApplicationException e) {
                            e.printStackTrace();
                        }
                        batch.clear();
                        mContentResolver.notifyChange(AppContract.MyConnections.CONTENT_URI, null, false);
                        getConnectionList();
                    }
                    setActionButtons();
                }
            }, id);
        } else {
            Toast.makeText(this, getResources().getString(R.string.guest_login_message), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Refreshes only when online. The overlay stays until actionCompleted or the 10 s timer.
     */
    private void getConnectionList() {
        if (AttendeeApp.isConnected()) {
            showProgressDialog(true);
            ConnectionListWebAction connectionListWebAction = new ConnectionListWebAction();
            connectionListWebAction.setDelegate(this);
            connectionListWebAction.execute();
        }

    }


    /**
     * Builds the photo source list: Camera and Gallery, then Twitter when a Twitter image URL is
     * stored, then Remove when a photo is showing. Example: with all four items, index 2 uses the
     * Twitter image and index 3 removes the photo.
     */
    private void showAlertDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("Upload image");
        final ArrayList<CharSequence> opsChars = new ArrayList<>();
        if (TextUtils.isEmpty(AttendeeApp.getTwitterProfileImageUrl())) {
            opsChars.add(getResources().getString(R.string.camera_title));
            opsChars.add(getResources().getString(R.string.gallery_title));
        } else {
            opsChars.add(getResources().getString(R.string.camera_title));
            opsChars.add(getResources().getString(R.string.gallery_title));
            opsChars.add(getResources().getString(R.string.twitter));
        }
        if (profileImg.getVisibility() == View.VISIBLE) {
            opsChars.add(getResources().getString(R.string.remove_profile_pic_title));
        }
        alertDialog.setItems(opsChars.toArray(new CharSequence[opsChars.size()]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // imageUri is kept in a field because the camera returns no URI;
                    // onActivityResult passes it to UploadActivity.
                    imageUri = Uri.fromFile(UIUtil.getOutputMediaFile());
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    startActivityForResult(intent, CAMERA_REQUEST_CODE);
                } else if (which == 1) {

                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    startActivityForResult(Intent.createChooser(intent, getString(R.string.select_image)), GALLERY_REQUEST_CODE);
                } else {

                    // An empty URL tells the server to remove the picture; any other choice sends
                    // the encoded Twitter image URL.
                    if (profileImg.getVisibility() == View.VISIBLE && which == (opsChars.size() - 1)) {
                        new SendImgUrlToServer().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
                    } else {
                        new SendImgUrlToServer().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, URLEncoder.encode(AttendeeApp.getTwitterProfileImageUrl()));
                    }
                }
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }


    /**
     * Resolves a media URI to its file path through the DATA column of the first row.
     */
    public String getPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * Encodes the authentication token between fixed "|"-separated markers as a QR code sized from
     * the smaller screen side. Example: on 1080x1920 the matrix is 1080*8/9 = 960 wide and
     * 1080*7/8 = 945 high. Each module becomes one ARGB pixel, written row by row.
     */
    Bitmap encodeAsBitmap() throws WriterException {
        String contentsToEncode = "csicsi|" + AttendeeApp.getAuthenticationToken()
                + "|";
        Hashtable<EncodeHintType, String> hints = null;
        String encoding = guessAppropriateEncoding(contentsToEncode);
        if (encoding != null) {
            hints = new Hashtable<EncodeHintType, String>(2);
            hints.put(EncodeHintType.CHARACTER_SET, encoding);
        }
        MultiFormatWriter writer = new MultiFormatWriter();
        WindowManager manager = (WindowManager) AttendeeApp.getContext()
                .getSystemService(WINDOW_SERVICE);
        @SuppressWarnings("deprecation")
        Display display = manager.getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();

        int smallerDimension = width < height ? width : height;
        int smallerDimensionw = smallerDimension * 8 / 9;
        int smallerDimensionh = smallerDimension * 7 / 8;
        BitMatrix result = writer.encode(contentsToEncode, BarcodeFormat.QR_CODE,
                smallerDimensionw, smallerDimensionh, hints);
        int width1 = result.getWidth();
        int height1 = result.getHeight();
        int[] pixels = new int[width1 * height1];
        for (int y = 0; y < height1; y++) {
            int offset = y * width1;
            for (int x = 0; x < width1; x++) {
                pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width1, height1,
                Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width1, 0, 0, width1, height1);
        return bitmap;
    }

    /**
     * Returns UTF-8 when any character is above 0xFF. Otherwise it returns null, and no charset
     * hint is passed to the writer.
     */
    private static String guessAppropriateEncoding(CharSequence contents) {
        for (int i = 0; i < contents.length(); i++) {
            if (contents.charAt(i) > 0xFF) {
                return "UTF-8";
            }
        }
        return null;
    }

    /**
     * Starts a full-size capture into a new output file; the result arrives under
     * CAMERA_REQUEST_CODE.
     */
    private void invokeCaptureImage() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        imageUri = Uri.fromFile(UIUtil.getOutputMediaFile());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, CAMERA_REQUEST_CODE);
    }

    @Override
    protected void onDestroy() {
        // Tells the caller the profile was viewed, then stops the worker looper, drops loader -1,
        // and closes the attendee cursor before the activity is torn down.
        if (invokeProfileDetail) {
            setResult(Activity.RESULT_OK);
        }
        if (mWorkerThread != null) {
            mWorkerThread.quit();
        }
        getLoaderManager().destroyLoader(-1);
        mSessionList.clear();
        if (mAttendeeCursor != null && !mAttendeeCursor.isClosed()) {
            mAttendeeCursor.close();
        }
        super.onDestroy();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Editing is offered only on the own profile while the profile feature is enabled.
        menu.findItem(R.id.edit_appt_menu_item).setVisible(isOwnProfile && AttendeeApp.isAttendeeProfileEnabled());
        return true;
    }


    /**
     * Keeps a reference to whichever match list it was last given, so appends to that list show
     * after notifyDataSetChanged.
     */
    private class ProfileAdapter extends RecyclerView.Adapter<ProfileAdapter.ViewHolder> {
        ArrayList<String> listItem = new ArrayList<String>();

        public void changeList(ArrayList<String> list) {
            this.listItem = list;
        }

        public ProfileAdapter() {

        }


        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // create a new view
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.text_view, viewGroup, false);
            ViewHolder vh = new ViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, final int i) {
            if (getItemCount() > 0) {
                viewHolder.textView.setText((listItem.get(i)));
            }
        }


        @Override
        public int getItemCount() {
            return listItem.size();
        }


        /**
         * Each row is a single text view forced to black text.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public View base;
            private TextView textView;

            public ViewHolder(View base) {
                super(base);
                this.base = base;
                textView = (TextView) base.findViewById(R.id.text1);
                textView.setTextColor(getResources().getColor(R.color.black));
            }
        }
    }

    /**
     * Collects banner entries in a fixed type order (title, city, state, country, company, then
     * the registration codes) keyed by selected name, so two types with the same name share one
     * entry. It pads to four entries. Example: two found entries gain keys "0" and "1" with null
     * fonts.
     */
    private void setBannerView() {
        Map<String, FilterFont> banners = new LinkedHashMap<>();
        if (mBannerFields.containsFilterType("A2A_TITLE")) {
            FilterItem.FilterItemData titleBanner = mBannerFields.getFilterType("A2A_TITLE");
            banners.put(titleBanner.getSelectedFilterName(), titleBanner.getBannerFont());
        }
        if (mBannerFields.containsFilterType("A2A_CITY")) {
            FilterItem.FilterItemData cityBanner = mBannerFields.getFilterType("A2A_CITY");
            banners.put(cityBanner.getSelectedFilterName(), cityBanner.getBannerFont());
        }
        if (mBannerFields.containsFilterType("A2A_STATE")) {
            FilterItem.FilterItemData stateBanner = mBannerFields.getFilterType("A2A_STATE");
            banners.put(stateBanner.getSelectedFilterName(), stateBanner.getBannerFont());
        }
        if (mBannerFields.containsFilterType("A2A_COUN")) {
            FilterItem.FilterItemData countryBanner = mBannerFields.getFilterType("A2A_COUN");
            banners.put(countryBanner.getSelectedFilterName(), countryBanner.getBannerFont());
        }
        if (mBannerFields.containsFilterType("A2A_COMP")) {
            FilterItem.FilterItemData companyBanner = mBannerFields.getFilterType("A2A_COMP");
            banners.put(companyBanner.getSelectedFilterName(), companyBanner.getBannerFont());
        }
        if (mBannerFields.containsFilterType("A2A_REGEC")) {
            FilterItem.FilterItemData regEvtCodeBanner = mBannerFields.getFilterType("A2A_REGEC");
            banners.put(regEvtCodeBanner.getSelectedFilterName(), regEvtCodeBanner.getBannerFont());
        }
        if (mBannerFields.containsFilterType("A2A_REG2EC")) {
            FilterItem.FilterItemData reg2EvtCodeBanner = mBannerFields.getFilterType("A2A_REG2EC");
            banners.put(reg2EvtCodeBanner.getSelectedFilterName(), reg2EvtCodeBanner.getBannerFont());
        }
        if (mBannerFields.containsFilterType("A2A_REG3EC")) {
            FilterItem.FilterItemData reg3EvtCodeBanner = mBannerFields.getFilterType("A2A_REG3EC");
            banners.put(reg3EvtCodeBanner.getSelectedFilterName(), reg3EvtCodeBanner.getBannerFont());
        }
        if (mBannerFields.containsFilterType("A2A_REG4EC")) {
            FilterItem.FilterItemData reg4EvtCodeBanner = mBannerFields.getFilterType("A2A_REG4EC");
            banners.put(reg4EvtCodeBanner.getSelectedFilterName(), reg4EvtCodeBanner.getBannerFont());
        }
        if (mBannerFields.containsFilterType("A2A_REGTC")) {
            FilterItem.FilterItemData regTypeEvtCodeBanner = mBannerFields.getFilterType("A2A_REGTC");
            banners.put(regTypeEvtCodeBanner.getSelectedFilterName(), regTypeEvtCodeBanner.getBannerFont());
        }
        if (banners.size() < 4) {
            int size = banners.size();
            for (int k = 0; k < (4 - size); k++) {
                banners.put("" + k, null);
            }
        }
        setBannerCategory(banners, mAttendeeCategory);
    }

    /**
     * Reads the A2A filters marked as banners and keeps those that are not drill-downs. For the
     * listed field types it also records the selected values found for each filter.
     */
    public void getBannerItemsForAttendees() {
        String Predicate = "a.isBanner=1 AND a.type";
        String notClause = "a.type NOT IN ()";
        Predicate += " LIKE '%A2A_%'";
        Cursor cursor = ManagedObjectContext.getInstance().queryFilterRelatedEntities(Show_FilterGroup.class, FilterMaster.class, FilterGroup.class, notClause, FilterActivity.FILTER_COLUMNS, Predicate, "sequence", true);
        for (int i = 0; i < cursor.getCount(); i++) {
            if (cursor.moveToPosition(i)) {
                String filterType = cursor.getString(cursor.getColumnIndex("type"));
                int drillDown = cursor.getInt(cursor.getColumnIndex("isDrillDown"));
                int banner = cursor.getInt(cursor.getColumnIndex("isBanner"));
                String filterUid = cursor.getString(cursor.getColumnIndex("uid"));
                String filterName = cursor.getString(cursor.getColumnIndex("name"));
                String filterFontUid = cursor.getString(cursor.getColumnIndex("fontUid"));
                FilterFont filterFont = ManagedObjectContext.getInstance().findFilterFontByUID(filterFontUid);
                if (mBannerFields != null && drillDown == 0 && banner == 1) {
                    mBannerFields.addFilter(filterUid, filterType, filterName);
                    mBannerFields.addBannerFilterFont(filterUid, filterName, filterFont);
                    if (filterType.equals("A2A_TITLE") || filterType.equals("A2A_CITY")
                            || filterType.equals("A2A_STATE") || filterType.equals("A2A_COUN") || filterType.equals("A2A_COMP") || filterType.equals("A2A_REGEC") || filterType.equals("A2A_REG2EC") || filterType.equals("A2A_REG3EC") || filterType.equals("A2A_REG4EC") || filterType.equals("A2A_REGTC")) {
                        mBannerFields.addFilterSelectedValues(filterUid, filterType, filterName, ManagedObjectContext.getInstance().findSessionIdForFilterCriteriaByUID(filterUid));
                    }
                }
            }
        }
        cursor.close();
    }

    public void setBannerCategory(Map<String, FilterFont> featuredCategory, CategoryClass bannerView) {
        // The counter starts at 1 so that each key lines up with setCategoryOne to
        // setCategoryFour.
        int i = 1;
        // Insertion order decides which entry fills which slot. Entries past the fourth
        // are ignored. A null font gives the default colour and no icon.
        for (String key : featuredCategory.keySet()) {
            switch (i) {
                case 1:
                    bannerView.setCategoryOne(key, featuredCategory.get(key) == null ? "#0B365E" : featuredCategory.get(key).getColorCode(), featuredCategory.get(key) == null ? null : featuredCategory.get(key).fontAwesomeCode);
                    break;
                case 2:
                    bannerView.setCategoryTwo(key, featuredCategory.get(key) == null ? "#0B365E" : featuredCategory.get(key).getColorCode(), featuredCategory.get(key) == null ? null : featuredCategory.get(key).fontAwesomeCode);
                    break;
                case 3:
                    bannerView.setCategoryThree(key, featuredCategory.get(key) == null ? "#0B365E" : featuredCategory.get(key).getColorCode(), featuredCategory.get(key) == null ? null : featuredCategory.get(key).fontAwesomeCode);
                    break;
                case 4:
                    bannerView.setCategoryFour(key, featuredCategory.get(key) == null ? "#0B365E" : featuredCategory.get(key).getColorCode(), featuredCategory.get(key) == null ? null : featuredCategory.get(key).fontAwesomeCode);
                    break;
                default:
                    break;
            }

            i++;
        }

    }

    /**
     * Builds the header from the name parts that the display config enables. Example: first "Ann"
     * enabled and last disabled gives "Ann" and the initials "A"; empty initials hide the initials
     * view.
     */
    private void updateName() {
        StringBuilder fullName = new StringBuilder("");
        if (isFirstNameEnabled && !TextUtils.isEmpty(firstName)) {
            fullName.append(firstName);
        }
        if (isLastNameEnabled && !TextUtils.isEmpty(lastName)) {
            fullName.append(" " + lastName);
        }
        if (!TextUtils.isEmpty(firstName) && isFirstNameEnabled) {
            profileTxtName = firstName.substring(0, 1);
        }
        if (!TextUtils.isEmpty(lastName) && isLastNameEnabled) {
            profileTxtName = profileTxtName + lastName.substring(0, 1);
        }
        profileName.setText(fullName);
        profileTextView.setText(profileTxtName);
        if (TextUtils.isEmpty(profileTxtName)) {
            profileTextView.setVisibility(View.GONE);
        }
    }


    private void showProfileScoreFragment(ArrayList<String> profileScoreData) {
    }


    /**
     * Hides the score panel and clears the flag, so the next Back press leaves the screen.
     */
    private void hideProfileScores() {
        profileScoreHider.setVisibility(View.GONE);
        profileScoreHider.setAlpha(0.0f);
        findViewById(R.id.details_card_view).setAlpha(0.0f);
        profileScoresEnabled = false;

    }


    /**
     * Writes own-profile changes to the attendee provider, using the uid "-1" profile when there
     * is no current one. Authenticated users are updated by token, others by uid ("-1" when
     * empty). A profile that is still a new record gets no update.
     */
    private void updateUserProfile(ContentValues values) {
        if (isOwnProfile) {
            UserProfile userProfile = UserProfile.getMyUserProfile();
            if (userProfile == null) {
                userProfile = UserProfile.findUserProfileByUid("-1");
            }
            if (userProfile != null) {
                String uid = userProfile.getUid();
                if (TextUtils.isEmpty(uid)) {
                    uid = "-1";
                }
                if (!userProfile.isNewRecord()) {
                    if (AttendeeApp.isUserAuthenticated()) {
                        batch.add(ContentProviderOperation.newUpdate(AppContract.addCallerIsSyncAdapterParameter(AppContract.Attendee.buildAttendeeTokenUri(AttendeeApp.getToken())))
                                .withValues(values).build());
                    } else {
                        batch.add(ContentProviderOperation.newUpdate(AppContract.addCallerIsSyncAdapterParameter(AppContract.Attendee.buildAttendeeUri(uid)))
                                .withValues(values).build());
                    }
                    try {
                        mContentResolver.applyBatch("com.dranovio.csattendee.e837a", batch);
                    } catch (RemoteException | OperationApplicationException e) {
                        e.printStackTrace();
                    }
                    batch.clear();
                    mContentResolver.notifyChange(AppContract.Attendee.CONTENT_URI, null, false);
                }
            }
        }
    }

    /**
     * When the screen pauses, pushes the own profile's community data to the server.
     */
    private void executeUpdateCommunity() {
        if (isOwnProfile) {
            UpdateCommunityProfileWebAction updateWebAction = new UpdateCommunityProfileWebAction();
            updateWebAction.execute();
        }
    }


    @Override
    protected void onPause() {
        executeUpdateCommunity();
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // While scores are showing, Back only closes them.
        if (profileScoresEnabled) {
            hideProfileScores();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Sends a new photo URL, or "" to remove the photo, to the upload endpoint. On success it
     * stores comm_photo_url with isDirty and redraws the header. On failure, or if the response
     * cannot be parsed, it reruns updateProfile to restore the previous state and shows an error
     * toast.
     */
    private class SendImgUrlToServer extends AsyncTask<String, Integer, String> {

        private HttpURLConnection httpConn;
        private InputStream inputStream;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            imgProgress.setVisibility(View.VISIBLE);
            profileTextView.setVisibility(View.GONE);
            profileImg.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(String... params) {
            String profileURL = params[0];
            // The URL value is added as given; the Twitter choice arrives already URL-encoded from
            // showAlertDialog.
            String requestURL = getResources().getString(R.string.webServiceURL) + "uploadProfilePic.jsp?eventId=" + SettingsManager.getInstance().getValidEventIds() + "&URL=" + profileURL + "&uid=" + AttendeeApp.getAttendeeUid();
            try {
                URL url = new URL(requestURL);
                httpConn = (HttpURLConnection) url.openConnection();
                inputStream = new BufferedInputStream(httpConn.getInputStream());
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder result = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }
                return result.toString();

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                httpConn.disconnect();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.d(TAG, "Response from server: onPostExecute " + result);
            super.onPostExecute(result);
            imgProgress.setVisibility(View.GONE);
            final String url;
            final String message;
            JSONParser parser = new JSONParser();
            try {
                Object obj = parser.parse(result);
                org.json.simple.JSONObject jsonObject = (org.json.simple.JSONObject) obj;

                if (jsonObject != null) {
                    url = (String) jsonObject.get("URL");
                    String msg = (String) jsonObject.get("msg");
                    // json-simple returns whole numbers as Long, so success is compared as a Long
                    // with 1.
                    Long success = (Long) jsonObject.get("success");
                    if (success != null && success == 1) {
                        if (TextUtils.isEmpty(url)) {
                            msg = "Image removed successfully";
                        } else if (TextUtils.isEmpty(msg)) {
                            msg = "Image Upload SuccessFully";
                        }
                        message = msg;
                        Toast.makeText(ProfileActivity.this, message, Toast.LENGTH_SHORT).show();
                        UserProfile userProfile = UserProfile.getMyUserProfile();
                        if (userProfile == null) {
                            userProfile = UserProfile.findUserProfileByUid("-1");
                        }
                        if (userProfile != null) {
                            ContentValues values = new ContentValues();
                            values.put("comm_photo_url", url);
                            values.put("isDirty", true);
                            updateUserProfile(values);
                        }
                        if (!isFinishing()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!TextUtils.isEmpty(url)) {
                                        profileImg.setVisibility(View.GONE);
                                        imgProgress.setVisibility(View.VISIBLE);
                                        Ion.with(ProfileActivity.this).load(url).asBitmap().setCallback(new FutureCallback<Bitmap>() {
                                            @Override
                                            public void onCompleted(Exception e, Bitmap result) {
                                                imgProgress.setVisibility(View.GONE);
                                                RoundedBitmapDrawable roundedBitmapDrawable =
                                                        RoundedBitmapDrawableFactory.create(getResources(), result);
                                                roundedBitmapDrawable.setCornerRadius(Math.min(
                                                        roundedBitmapDrawable.getMinimumWidth(),
                                                        roundedBitmapDrawable.getMinimumHeight()) / 2.0f);
                                                profileImg.setImageDrawable(roundedBitmapDrawable);
                                                profileImg.setVisibility(View.VISIBLE);
                                            }
                                        });

                                        profileImg.setVisibility(View.VISIBLE);
                                        profileTextView.setVisibility(View.GONE);
                                    } else {
                                        profileImg.setVisibility(View.GONE);
                                        profileTextView.setVisibility(View.VISIBLE);
                                        profileTextView.setOnClickListener(ProfileActivity.this);
                                    }
                                }
                            });
                        }

                    } else {
                        if (!isFinishing()) {
                            updateProfile();
                        }
                        if (TextUtils.isEmpty(msg)) {
                            msg = "Unable to update profile picture";
                        }
                        message = msg;
                        Toast.makeText(ProfileActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                if (!isFinishing()) {
                    updateProfile();
                }
                Toast.makeText(ProfileActivity.this, "Unable to update profile picture", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }
}
