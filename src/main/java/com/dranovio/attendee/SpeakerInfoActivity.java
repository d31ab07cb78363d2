/*
 * Shows one speaker's detail screen: a header item with the speaker's photo, bio, name, address
 * block, extra info rows and badge banners, followed by one card for each session linked to the
 * speaker. onResume reads the speaker and its sessions from ManagedObjectContext and builds a
 * fresh SpeakerDetailAdapter, in which position 0 is the header and position p is the session at
 * index p - 1. Taps on header or card buttons open PopupManager dialogs; when those close, the
 * adapter is rebound and the toolbar icons are refreshed. A copy of the header's rate, add and
 * note buttons sits in the app bar and fades in once the header's action row scrolls out of sight.
 * Schedule changes report back through actionCompleted and calendar changes through the
 * OnCalendarEventListener callbacks, and both act on mSelectedSession, which the most recent card
 * tap sets.
 */
package com.dranovio.attendee;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranovio.attendee.calendar.CalendarManager;
import com.dranovio.attendee.calendar.OnCalendarEventListener;
import com.dranovio.attendee.models.Event;
import com.dranovio.attendee.models.FilterFont;
import com.dranovio.attendee.models.FilterGroup;
import com.dranovio.attendee.models.FilterItem;
import com.dranovio.attendee.models.FilterMaster;
import com.dranovio.attendee.models.ManagedObjectContext;
import com.dranovio.attendee.models.Session;
import com.dranovio.attendee.models.Session_Speaker;
import com.dranovio.attendee.models.Show;
import com.dranovio.attendee.models.Show_FilterGroup;
import com.dranovio.attendee.models.Speaker;
import com.dranovio.attendee.models.SpeakerAdditionalInfo;
import com.dranovio.attendee.models.SpeakerNote;
import com.dranovio.attendee.models.SpeakerRating;
import com.dranovio.attendee.ui.AttendeeAlertDialog;
import com.dranovio.attendee.ui.CategoryClass;
import com.dranovio.attendee.ui.FontAwesomeTextView;
import com.dranovio.attendee.ui.PopupManager;
import com.dranovio.attendee.ui.SessionCardLayout;
import com.dranovio.attendee.util.AnalyticUtil;
import com.dranovio.attendee.util.AppTracker;
import com.dranovio.attendee.util.UIUtil;
import com.dranovio.attendee.webservices.SetSessionFlagsWebAction;
import com.dranovio.webservices.WebAction;
import com.dranovio.webservices.WebActionDelegate;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;

/**
 * As a WebActionDelegate, this activity receives finished session-flag requests in
 * actionCompleted. As an OnCalendarEventListener, it receives CalendarManager results in the three
 * onCalendarEvent methods.
 */
public class SpeakerInfoActivity extends CSAMenuActivity implements OnCalendarEventListener,
                                                                    WebActionDelegate {
    String TAG = "SpeakerInfoActivity";
    RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    RecyclerView.Adapter mAdapter;
    /**
     * Bundle key that carries the toast text from actionCompleted to addOrRemoveFromSchHandler.
     */
    private static final String TOAST_MESSAGE_KEY = "toastMessage";
    private ImageView mAdImageView = null;
    /**
     * Read from the "uid" intent extra in onCreate and again in onNewIntent. Every lookup in
     * onResume, every popup bundle and every tracking call uses this value.
     */
    private String mSpeakerUID;
    /**
     * Non-null only while sponsor rotation is scheduled. onPause cancels it and sets it back to
     * null so that the next updateSponsor can start a new timer.
     */
    private Timer mTimer;
    /**
     * UI-thread step that each timer tick posts onto mAdImageView. It advances to the next sponsor
     * and redraws the banner. onPause clears it.
     */
    private Runnable mRunnable = null;
    /**
     * Loaded in onResume. Until then it is null, and updateActionIcons returns early in that case.
     */
    private Speaker mSpeaker;
    /**
     * Average speaker rating from ManagedObjectContext. It is recomputed in onResume and after a
     * popup opened by a header or card button is confirmed.
     */
    private float mSpeakerAvgRating;
    /**
     * Single FilterItem that onCreate fills with both speaker (SPK_) and session (SES_) banner
     * filters. setHeaderView reads the SPK_ entries and setAdapterView reads the SES_ entries,
     * each looking them up by type.
     */
    private FilterItem bannerFields;
    private FilterItem speakerBannerFields;
    /**
     * Toolbar strip inflated from speaker_detail_header_action and added to the app bar. It starts
     * GONE, and only showToolbarActions switches it.
     */
    private View sessionInfoMenu;
    private FontAwesomeTextView mToolBarRateButton;
    private FontAwesomeTextView mToolBarAddButton;
    private FontAwesomeTextView mToolBarNoteButton;
    /**
     * Session from the most recent adapter tap. A tap on a header button sets it to null, because
     * that listener has no session. actionCompleted and the calendar callbacks act on this value.
     */
    private Session mSelectedSession;
    /**
     * Read from the show in onCreate and used to hide the toolbar rate button. The adapter reads
     * and keeps its own copy under the same name.
     */
    private boolean isSpeakerRatingEnabled;

    /**
     * Created on the main thread, so handleMessage runs there. actionCompleted sends the toast
     * text here in a Message instead of showing it directly.
     */
    final Handler addOrRemoveFromSchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String toastMessage = msg.getData().getString(TOAST_MESSAGE_KEY);
            Toast toast = Toast.makeText(SpeakerInfoActivity.this, toastMessage,
                    Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            // Invalidating the menu makes the framework call onPrepareOptionsMenu again, so the
            // menu items reflect the new state.
            supportInvalidateOptionsMenu();
        }
    };

    @Override
    public int getChildLayout() {
        // Layout resource that the base activity uses for this screen's content.
        return R.layout.speaker_info;
    }

    /**
     * Wires up the views, banner filters, toolbar buttons and scroll listener. Speaker data is
     * loaded later, in onResume, so it is read again every time the screen comes back.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.speakers_info));

        // getStringExtra returns null when the extra is absent, and this value is then used as is
        // by every later lookup.
        mSpeakerUID = getIntent().getStringExtra("uid");
        mAdImageView = (ImageView) findViewById(R.id.ad_imageview);
        // In landscape the sponsor image uses CENTER_INSIDE, so it is scaled to fit without
        // cropping. onConfigurationChanged makes the same choice on later rotations and uses
        // FIT_XY for portrait.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mAdImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }
        mRecyclerView = (RecyclerView) findViewById(R.id.speaker_info_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        // The RecyclerView gets this local manager, not the field of the same name.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // Both loaders below write into bannerFields. They run here, before onResume creates the
        // adapter that reads the banners during binding.
        bannerFields = new FilterItem();
        speakerBannerFields = new FilterItem();
        getBannerItemsForSpeaker();
        getBannerItemsForSession();

        // The hit rect taken here is only a starting value. The scroll listener passes this Rect
        // to getLocalVisibleRect, which overwrites it on every call.
        final Rect scrollBounds = new Rect();
        mRecyclerView.getHitRect(scrollBounds);

        isSpeakerRatingEnabled= Show.getShow(ManagedObjectContext.getInstance()).isSpeakerRankingEnabled();
        // Inflated with no parent, so the view gets its layout parameters when addView attaches it
        // to the app bar below.
        sessionInfoMenu = LayoutInflater.from(this).inflate(R.layout.speaker_detail_header_action, null, false);
        mToolBarRateButton = (FontAwesomeTextView) sessionInfoMenu.findViewById(R.id.speaker_rating_bar);
        mToolBarAddButton = (FontAwesomeTextView) sessionInfoMenu.findViewById(R.id.speakerActionButtonFirst);
        mToolBarNoteButton = (FontAwesomeTextView) sessionInfoMenu.findViewById(R.id.speakerActionButtonSecond);

        Resources resources = getResources();
        mToolBarRateButton.setTextColor(resources.getColor(R.color.white));
        mToolBarAddButton.setTextColor(resources.getColor(R.color.white));
        mToolBarNoteButton.setTextColor(resources.getColor(R.color.white));

        // One listener serves all three toolbar buttons and tells them apart by view id.
        HeaderClickListener clickListener = new HeaderClickListener();
        // With speaker rating off, the rate button is removed from the layout with GONE. Its click
        // listener is still attached.
        if(!isSpeakerRatingEnabled){
            mToolBarRateButton.setVisibility(View.GONE);
        }
        mToolBarRateButton.setOnClickListener(clickListener);
        mToolBarAddButton.setOnClickListener(clickListener);
        mToolBarNoteButton.setOnClickListener(clickListener);
        // The strip starts hidden because the header item at the top of the list already shows the
        // same actions.
        sessionInfoMenu.setVisibility(View.GONE);
        getAppBarLayout().addView(sessionInfoMenu);

        // The show/hide decision is made only while the first attached child contains
        // header_table_layout. When that lookup finds nothing, the toolbar keeps its last state.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if(recyclerView != null && recyclerView.getChildAt(0) != null) {
                    View view = recyclerView.getChildAt(0);
                    if (view != null && view.findViewById(R.id.header_table_layout) != null) {

                        View actionCardView = view.findViewById(R.id.header_table_layout);
                        if (actionCardView != null) {
                            // getLocalVisibleRect returns true while any part of the action row is
                            // on screen. So the toolbar copy is hidden as long as even a sliver of
                            // the row shows, and shown once the row has fully scrolled out.
                            if (actionCardView.getLocalVisibleRect(scrollBounds)) {
                                showToolbarActions(false);
                            } else {
                                showToolbarActions(true);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Items are only ever made visible here, never hidden. Their starting visibility comes from
     * the base menu.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // The scan item needs three things: a camera feature, a signed-in user and the
        // my-exhibitor feature.
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA) &&
                AttendeeApp.isUserAuthenticated() && AttendeeApp.isMyExhibitorEnabled()) {
            menu.findItem(R.id.scan_exhibitors_menu_item).setVisible(true);
        }

        if(AttendeeApp.isUserAuthenticated()) {
            menu.findItem(R.id.settings_menu_item).setVisible(true);
        }

        // Returning true keeps the menu displayed.
        return true;
    }

    /**
     * Returns true for every item, including ones not matched below, and never calls super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation finishes this activity rather than starting a parent activity.
                finish();
                break;
            case R.id.settings_menu_item:
            {
                Intent settingsIntent = new Intent(this, SettingsActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing
                // SettingsActivity instance in the task.
                settingsIntent
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(settingsIntent);
                break;
            }
            case R.id.scan_exhibitors_menu_item:
            {
                AppTracker.TrackEventScanExhibitorSpeakerInfo(mSpeakerUID);
                Intent scanIntent = new Intent(this, CaptureActivity.class);
                scanIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                scanIntent.putExtra("HOME_TITLE", item.getTitle());
                // The scanner is started with request code 0. The menu item's title travels along
                // as HOME_TITLE.
                startActivityForResult(scanIntent, 0);
                break;
            }
            default:
                break;
        }
        return true;
    }

    @Override
    public void dataUpdateDidFinish(String notificationKey) {
        super.dataUpdateDidFinish(notificationKey);
    }

    @Override
    protected void onStart() {
        // The screen view is sent before super.onStart and is tagged with the speaker UID.
        AnalyticUtil.sendScreenView(getEasyTracker(), getString(R.string.speaker_info_screen), mSpeakerUID);
        super.onStart();
    }

    /**
     * Everything is rebuilt on each resume, including a new adapter, so ratings, notes and flags
     * changed on other screens show up here.
     */
    @Override
    protected void onResume() {
        super.onResume();

        ManagedObjectContext context = ManagedObjectContext.getInstance();
        mSpeakerAvgRating = context.getSpeakerRatingAverage(mSpeakerUID);
        mSpeaker = context.findSpeakerByUID(mSpeakerUID);
        // Sessions are found through the Session_Speaker relation. The adapter later casts each
        // entry to Session.
        List<Session> sessions = context.findRelatedEntities(Session_Speaker.class, mSpeaker);
        mAdapter = new SpeakerDetailAdapter(sessions);
        mRecyclerView.setAdapter(mAdapter);

        // updateActionIcons has to run after mSpeaker is assigned above, because it reads the
        // speaker's flags.
        updateSponsor();
        updateActionIcons();

        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Three outcomes. With no sponsor, the banner is hidden. With one sponsor, it is drawn once.
     * With more than one, it is drawn and a Timer starts. Example with three sponsors and no
     * timer: the first is drawn now, and on each tick the TimerTask posts mRunnable, which picks
     * the next sponsor and redraws.
     */
    private void updateSponsor() {
        // displayedSponsor is the value that displayBanner draws.
        displayedSponsor = SponsorsManager.getInstance().getNextSponsor();
        if (displayedSponsor != null) {
            mRunnable = new Runnable() {
                @Override
                public void run() {
                    displayedSponsor = SponsorsManager.getInstance().getNextSponsor();
                    displayBanner();
                }
            };
            // A TimerTask runs on the Timer's own background thread. That is why it only posts
            // mRunnable to the image view, so the view is changed on the UI thread.
            TimerTask task = new TimerTask() {

                @Override
                public void run() {
                    mAdImageView.post(mRunnable);
                }
            };
            // Rotation starts only when there is more than one sponsor and no timer is already
            // running. With a single sponsor the banner is drawn once and never rotates. The
            // period comes from R.integer.banner_rotation_duration, and the first tick waits one
            // period.
            if (SponsorsManager.getInstance().getSponsorCount() > 1) {
                // When a timer already exists, this branch draws nothing, and the running timer
                // goes on updating the banner.
                if (mTimer == null) {
                    mTimer = new Timer();
                    // Timer.schedule takes its delay and period in milliseconds. Both come from
                    // the same integer resource.
                    mTimer.schedule(task,
                            getResources().getInteger(R.integer.banner_rotation_duration),
                            getResources().getInteger(R.integer.banner_rotation_duration));
                    displayBanner();
                }
            } else {
                displayBanner();
            }
        } else {
            // GONE removes the empty banner from the layout, so it takes up no space.
            mAdImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Only the UID is replaced here. The activity lifecycle calls onResume after onNewIntent, and
     * onResume reloads the whole screen from mSpeakerUID.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent instead of the one that started
        // the activity.
        setIntent(intent);
        mSpeakerUID = intent.getStringExtra("uid");
    }

    /**
     * Ion loads the sponsor image from its server location asynchronously into mAdImageView. With
     * no sponsor, the view is hidden instead.
     */
    private void displayBanner() {
        if (displayedSponsor != null) {
            mAdImageView.setVisibility(View.VISIBLE);
            Ion.with(SpeakerInfoActivity.this)
                    .load(displayedSponsor.getServerLocation())
                    .intoImageView(mAdImageView);
        } else {
            mAdImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Wrapper that forwards the popup type, bundle, listener and item id to the PopupManager bound
     * to this activity's fragment manager.
     */
    public void showDialogForPopupType(Bundle bundle, PopupManager.PopupType popupType,
                                       PopupManager.PopupListener listener, int recyclerViewItemId) {
        PopupManager.getInstance(getSupportFragmentManager()).showDialogForType(popupType, bundle, listener,
                recyclerViewItemId);
    }


    /**
     * Only SetSessionFlagsWebAction results are acted on. If the request succeeded and the session
     * is not dirty, the user sees either the server's error text or a toast plus calendar cleanup.
     * If the session is still dirty, the user is asked to try again. Every other outcome only
     * dismisses the open popup.
     */
    @Override
    public void actionCompleted(WebAction webaction) {
        // The popup is dismissed only while the activity is neither finishing nor destroyed, so no
        // fragment work is done on a dead activity.
        if(this != null && !isFinishing() && !isDestroyed()) {
            PopupManager.getInstance(getSupportFragmentManager()).dismissCurrentPopup();
        }
        if(webaction.success() && webaction instanceof SetSessionFlagsWebAction && !mSelectedSession.isDirty()) {
            // The error text is looked up by this session's UID. Non-empty text means this
            // session's change was refused, and it is shown in a message popup instead of a toast.
            String errorMsg = ((SetSessionFlagsWebAction) webaction).getErrorDescription(mSelectedSession.getUID());
            if (!TextUtils.isEmpty(errorMsg)) {
                Bundle bundle = new Bundle();
                bundle.putString("MESSAGE_TITLE",
                        mSelectedSession.isMine() ? getString(R.string.remove_event_alert_title) : getString(R.string.add_event_alert_title));
                bundle.putString("MESSAGE_TO_SHOW", errorMsg);
                bundle.putString("PRIMARY_ACTION_LABEL", getString(R.string.ok_button));
                PopupManager.getInstance(getSupportFragmentManager()).showDialogForType(
                        PopupManager.PopupType.MESSAGE, bundle, null, PopupManager.NULL_RECYCLERVIEW_ITEM_ID);
            } else {
                // Obtaining the Message from the handler makes the handler its target, so
                // sendMessage below delivers it to handleMessage.
                Message theMessage = addOrRemoveFromSchHandler.obtainMessage();

                String toastMessage = "";
                // A session that is mine after the call counts as added. The session's own alert
                // message wins over the default "added" toast when it is non-empty.
                if (mSelectedSession != null && mSelectedSession.isMine()) {
                    if(mSelectedSession.getAlertmessage() != null && !mSelectedSession.getAlertmessage().equals("")) {
                        toastMessage = mSelectedSession.getAlertmessage();
                    } else {
                        toastMessage = getResources().getString(R.string.toast_session_added_to_schedule);
                    }
                } else {
                    toastMessage = getResources()
                            .getString(R.string.toast_session_removed_from_schedule);
                    CalendarManager cm = new CalendarManager(this);
                    ArrayList<String> autogenIds = ((SetSessionFlagsWebAction) webaction).getAutogenIds();
                    for (String autogenId : autogenIds) {
                        Session autogenSession = ManagedObjectContext.getInstance().findSessionByUID(autogenId);
                        if (autogenSession != null) {
                            cm.removeEventFromCalendar(autogenSession.getCalendarEventId(), autogenId);
                            autogenSession.setCalendarEventId(0L);
                        }
                    }
                    // The listener is attached after the loop, so only the selected session's
                    // removal below is made with it registered.
                    cm.setOnCalendarEventListener(this);
                    cm.removeEventFromCalendar(mSelectedSession.getCalendarEventId(), mSelectedSession.getUID());
                    // The stored calendar id is set to 0 and saved right away, without waiting for
                    // onCalendarEventRemoved, which also sets it to 0.
                    mSelectedSession.setCalendarEventId(0L);
                    ManagedObjectContext.getInstance().save();
                }
                // The argument 1 is the capacity hint for the single toast key.
                Bundle messageBundle = new Bundle(1);
                messageBundle.putString(TOAST_MESSAGE_KEY, toastMessage);
                theMessage.setData(messageBundle);
                // The toast appears through the handler, which also refreshes the options menu.
                addOrRemoveFromSchHandler.sendMessage(theMessage);
            }
        } else if(webaction instanceof SetSessionFlagsWebAction && mSelectedSession.isDirty()) {
            Bundle bundle = new Bundle();
            bundle.putString("MESSAGE_TITLE",
                    mSelectedSession.isMine() ? getString(R.string.remove_event_alert_title) : getString(R.string.add_event_alert_title));
            bundle.putString("MESSAGE_TO_SHOW", getString(R.string.nonetwork_try_again));
            bundle.putString("PRIMARY_ACTION_LABEL", getString(R.string.ok_button));
            PopupManager.getInstance(getSupportFragmentManager()).showDialogForType(
                    PopupManager.PopupType.MESSAGE, bundle, null, PopupManager.NULL_RECYCLERVIEW_ITEM_ID);
            mSelectedSession.setDirty(false);
            ManagedObjectContext.getInstance().save();
        }
    }

    /**
     * Item 0 is always the header. getItemCount adds one to the session count, so with no sessions
     * the list holds just the header.
     */
    private class SpeakerDetailAdapter extends RecyclerView.Adapter {

        private static final String UNCATEGORIZED_KEY = "Uncategorized";

        /**
         * The constructor copies the caller's entries into this list, so later changes to the
         * caller's list do not reach the adapter.
         */
        private List<Event> events = new ArrayList<Event>();
        /**
         * From the show's isShouldPrependSessionUid setting. When true, card titles take the form
         * "UID : name".
         */
        private boolean shouldShowSession;
        /**
         * Passed to setRatingIcon on every session card.
         */
        private boolean isSessionRatingEnabled;
        /**
         * Inside the adapter this copy hides the activity field of the same name. setHeaderView
         * uses this copy.
         */
        private boolean isSpeakerRatingEnabled;

        /**
         * A new instance is made for each clickable view on each bind. It holds the tapped session
         * (null for the header) and its position, and it also acts as the popup listener, so
         * closing a popup refreshes the list.
         */
        private class RecyclerViewClickListener extends RecyclerViewItemClickListener implements
                PopupManager.PopupListener {

            Session session;
            int position;

            RecyclerViewClickListener(View view, Session session, int position) {
                super(view, position);
                this.session = session;
                this.position = position;
            }

            /**
             * Used for the header. It leaves session null and the position field at its default of
             * 0.
             */
            RecyclerViewClickListener(View view, int position) {
                super(view, position);
            }

            @Override
            public void onClick(View view) {
                // A guest may only open the session itself (mainLayout). Any other button shows
                // the login prompt, whose login action is loginClickListener.
                if (!AttendeeApp.isUserAuthenticated() && view.getId() != R.id.mainLayout) {
                    new AttendeeAlertDialog(SpeakerInfoActivity.this, 0, null, R.string.guest_login_title,
                            R.string.guest_login_message,
                            "", 0, R.string.login,
                            R.string.cancel_button_text,
                            loginClickListener, null);
                } else {
                    // Set even for header buttons, where session is null. actionCompleted and the
                    // calendar callbacks later read this value.
                    mSelectedSession = session;
                    Bundle bundle = new Bundle();
                    switch (view.getId()) {
                        // Opens the note popup for this speaker and session pair.
                        case R.id.cardItemActionButtonThird: {
                            AppTracker.trackEventSessionNotesSpeakerInfo(session.getUID());
                            bundle.putString("SPEAKER_UID", mSpeakerUID);
                            bundle.putString("SESSION_UID", session.getUID());
                            showDialogForPopupType(bundle, PopupManager.PopupType.SPEAKER_NOTE, this, position);
                            break;
                        }

                        case R.id.mainLayout: {
                            AppTracker.TrackEventSessionSelectionSpeakerInfo(session.getUID());
                            Intent intent = new Intent(SpeakerInfoActivity.this, EventInfoActivity.class);
                            intent.putExtra("session_uid", session.getUID());
                            // The parentclass extra is the application package name and this
                            // activity's simple class name, joined by a dot.
                            intent.putExtra("parentclass", getPackageName() + "." + SpeakerInfoActivity.this.getClass().getSimpleName().toString());
                            startActivity(intent);
                            break;
                        }

                        case R.id.cardItemActionButtonFirst: {
                            AppTracker.trackEventRateSessionSpeakerInfo(session.getUID());
                            bundle.putString("SPEAKER_UID", mSpeakerUID);
                            bundle.putString("SESSION_UID", session.getUID());
                            showDialogForPopupType(bundle, PopupManager.PopupType.SPEAKER_RATE, this, position);
                            break;
                        }

                        // Calendar export is offered only for sessions already in my schedule. For
                        // any other session, a message popup explains why it cannot be exported.
                        case R.id.cardItemActionButtonFourth: {
                            if (session.isMine()) {
                                exportToCal(session.getUID());
                            } else {
                                bundle.putString("MESSAGE_TITLE", getString(R.string.export_label));
                                bundle.putString("MESSAGE_TO_SHOW", getString(R.string.export_not_allowed_prompt));
                                bundle.putString("PRIMARY_ACTION_LABEL", getString(R.string.ok_button));
                                PopupManager.getInstance(getSupportFragmentManager()).showDialogForType(
                                        PopupManager.PopupType.MESSAGE, bundle,
                                        null, PopupManager.NULL_RECYCLERVIEW_ITEM_ID);
                            }
                            break;
                        }

                        // Tracking depends on whether the session is currently mine. The same
                        // SESSION_ADD popup opens in both cases.
                        case R.id.cardItemActionButtonSecond: {
                            if (session.isMine()) {
                                AppTracker.trackEventRemoveSessionSpeakerInfo(session.getUID());
                            } else {
                                AppTracker.trackEventAddSessionSpeakerInfo(session.getUID());
                            }
                            bundle.putString("SESSION_UID", session.getUID());
                            showDialogForPopupType(bundle, PopupManager.PopupType.SESSION_ADD, this, position);
                            break;
                        }

                        // The tracking event depends on whether the speaker is already mine. In
                        // both cases the SPEAKER_ADD popup opens with the speaker UID.
                        case R.id.speakerActionButtonFirst: {
                            if(mSpeaker.getMine()){
                                AppTracker.TrackEventRemoveSpeakerSpeakerInfo(mSpeakerUID);
                            }else{
                                AppTracker.TrackEventAddSpeakerSpeakerInfo(mSpeakerUID);
                            }
                            bundle.putString("SPEAKER_UID", mSpeakerUID);
                            showDialogForPopupType(bundle, PopupManager.PopupType.SPEAKER_ADD, this, position);
                            break;
                        }

                        case R.id.speakerActionButtonSecond: {
                            AppTracker.TrackEventSpeakerNotesSpeakerInfo(mSpeakerUID);
                            bundle.putString("SPEAKER_UID", mSpeakerUID);
                            showDialogForPopupType(bundle, PopupManager.PopupType.SPEAKER_NOTE, this, position);
                            break;
                        }

                        // The rating popup is given NULL_RECYCLERVIEW_ITEM_ID, not this listener's
                        // position.
                        case R.id.speaker_rating_bar:{

                            if (AttendeeApp.isUserAuthenticated()) {
                                bundle.putString("SPEAKER_UID", mSpeakerUID);
                                showDialogForPopupType(bundle, PopupManager.PopupType.SPEAKER_RATE,
                                        this, PopupManager.NULL_RECYCLERVIEW_ITEM_ID);
                            } else {
                                new AttendeeAlertDialog(SpeakerInfoActivity.this, 0, null,
                                        R.string.guest_login_title,
                                        R.string.guest_login_message, "", 0, R.string.login,
                                        R.string.cancel_button_text,
                                        loginClickListener, null);
                            }
                            break;
                        }
                    }
                }
            }

            /**
             * Runs only on a positive response. It recomputes the average rating, rebinds every
             * item and updates the toolbar icons. A negative response leaves everything as it was.
             */
            @Override
            public void onPopupDismiss(boolean positiveResponse, int recyclerViewItemId) {
                if (positiveResponse) {
                    mSpeakerAvgRating = ManagedObjectContext.getInstance().getSpeakerRatingAverage(mSpeakerUID);
                    notifyDataSetChanged();
                    updateActionIcons();
                }
            }
        }

        /**
         * Holder for a session card. enableCategoryView(true) turns on the banner row that
         * setBannerCategory fills.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public View base;
            private SessionCardLayout sessionCardLayout;

            public ViewHolder(View view) {
                super(view);
                base = view;
                sessionCardLayout = (SessionCardLayout) base.findViewById(R.id.sessionCardLayout);
                sessionCardLayout.enableCategoryView(true);
            }
        }

        /**
         * The three show flags are read once here. Changes to show settings therefore appear only
         * when onResume builds a new adapter.
         */
        SpeakerDetailAdapter(List<? extends Event> events) {
            super();
            shouldShowSession = Show.getShow
                    (ManagedObjectContext.getInstance()).isShouldPrependSessionUid();
            isSessionRatingEnabled = Show.getShow
                    (ManagedObjectContext.getInstance()).isSessionRankingEnabled();
            isSpeakerRatingEnabled = Show.getShow
                    (ManagedObjectContext.getInstance()).isSpeakerRankingEnabled();
            for (Event theEvent : events) {
                this.events.add(theEvent);
            }
        }

        /**
         * Caches the header's subviews so setHeaderView does not look them up on every bind.
         */
        public class HeaderViewHolder extends RecyclerView.ViewHolder {

            public View base;
            ImageView speakerImage;
            WebView speakerBioWebView;
            TextView speakerNameTextView;
            TextView speakerTitleCompanyLabel;
            TextView speakerProfileLabel;
            TextView speakerSessionLabel;
            FontAwesomeTextView speakerActionButtonFirst;
            FontAwesomeTextView speakerActionButtonSecond;
            LinearLayout speakerAdditionalInfoLayout;
            CardView speakerAdditionalInfoCardView;
            CardView speakerBioCardView;
            FontAwesomeTextView speakerRatingBar;
            CategoryClass speakerCategory;

            public HeaderViewHolder(View itemView) {
                super(itemView);
                base = itemView;
                speakerBioWebView = (WebView) itemView.findViewById(R.id.speaker_bio_web_view);
                speakerNameTextView = (TextView) itemView.findViewById(R.id.speaker_name_label);
                speakerTitleCompanyLabel = (TextView)
                        itemView.findViewById(R.id.speaker_title_company_label);
                speakerProfileLabel = (TextView) itemView.findViewById(R.id.speaker_profile_label);
                speakerSessionLabel = (TextView) itemView.findViewById(R.id.speaker_session_label);
                speakerActionButtonFirst = (FontAwesomeTextView) itemView.findViewById(R.id.speakerActionButtonFirst);
                speakerActionButtonSecond = (FontAwesomeTextView) itemView.findViewById(R.id.speakerActionButtonSecond);
                speakerAdditionalInfoLayout = (LinearLayout) itemView.findViewById(R.id.speakerAdditionalInfoLayout);
                speakerAdditionalInfoCardView = (CardView) itemView.findViewById(R.id.speakerAdditionalInfoCardView);
                speakerBioCardView = (CardView) itemView.findViewById(R.id.speakerBioCardView);
                speakerRatingBar = (FontAwesomeTextView) itemView.findViewById(R.id.speaker_rating_bar);
                speakerImage = (ImageView) itemView.findViewById(R.id.speaker_image);
                speakerCategory=(CategoryClass) itemView.findViewById(R.id.speakerCategoryLayout);
            }
        }

        /**
         * The second parameter is really the view type. getItemViewType returns the position as
         * the type, so type 0 gets the header layout and every other type gets a session card.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
            RecyclerView.ViewHolder holder;
            if(position == 0) {
                View view = LayoutInflater
                        .from(viewGroup.getContext())
                        .inflate(R.layout.speaker_detail_header, viewGroup, false);
                holder = new HeaderViewHolder(view);

            } else {
                View view = LayoutInflater
                        .from(viewGroup.getContext())
                        .inflate(R.layout.session_card_layout, viewGroup, false);
                holder = new ViewHolder(view);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            // The holder's class decides how to bind it. Session cards use i - 1 because position
            // 0 is the header. For example, position 3 binds events.get(2).
            if (viewHolder instanceof HeaderViewHolder) {
                setHeaderView(viewHolder);
            } else if(viewHolder instanceof ViewHolder) {
                setAdapterView(viewHolder, i - 1);
            }
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public int getItemCount() {
            // The extra item is the header.
            return events.size() + 1;
        }

        /**
         * Rebuilds the whole header from mSpeaker and its additional info on every bind.
         */
        private void setHeaderView(final RecyclerView.ViewHolder viewHolder) {
            //Sets the Detail View
            Session session = events.isEmpty() ? null : (Session) events.get(0);
            // The photo loads only when a URL exists. The placeholder drawable is shown while it
            // loads.
            if (!TextUtils.isEmpty(mSpeaker.getPhotoUrl())) {
                Ion.with(SpeakerInfoActivity.this)
                        .load(mSpeaker.getPhotoUrl())
                        .withBitmap()
                        .placeholder(R.drawable.placeholder)
                        .intoImageView(((HeaderViewHolder)viewHolder).speakerImage);
            }
            if(isSpeakerRatingEnabled){
                ((HeaderViewHolder)viewHolder).speakerRatingBar.setVisibility(View.VISIBLE);
            }else{
                ((HeaderViewHolder)viewHolder).speakerRatingBar.setVisibility(View.GONE);
            }
            // The bio HTML is loaded into the WebView. Without a bio, the bio card and its label
            // are both hidden.
            if (!TextUtils.isEmpty(mSpeaker.getBio())) {
                ((HeaderViewHolder)viewHolder).speakerBioWebView.loadData(mSpeaker.getBio(), "text/html", "utf-8");
                ((HeaderViewHolder)viewHolder).speakerProfileLabel.setVisibility(View.VISIBLE);
            } else {
                ((HeaderViewHolder)viewHolder).speakerBioCardView.setVisibility(View.GONE);
                ((HeaderViewHolder)viewHolder).speakerProfileLabel.setVisibility(View.GONE);
            }


            // The strings below are filled from additional info rows whose label matches one of
            // the localized label strings.
            String titleLabelStr="";
            String prefixStr="";
            String suffixStr="";

            String cityStr="";
            String stateStr="";
            String countryStr="";
            String zipCodeStr="";

            String address="";

            // The company is followed by a line break and comes after the title in the address
            // block.
            String companyStr=mSpeaker.getCompany()+"<br>";

            // Rows are visited in the TreeSet's sort order, so repeated labels have their values
            // appended in that order.
            TreeSet<SpeakerAdditionalInfo> speakerAdditionalInfoList =
                    ManagedObjectContext.getInstance().getAdditionalInfoBySpeakerUID(mSpeakerUID);
            // Every label check runs for each row. Each check compares the row's label with a
            // different resource string.
            for(SpeakerAdditionalInfo speakerInfo: speakerAdditionalInfoList) {
                if (speakerInfo.getLabel().equals(getResources().getString(R.string.title))) {
                    titleLabelStr+=UIUtil.capitalizeFirstLetter(speakerInfo.getValue())+"<br>";
                }

                if(speakerInfo.getLabel().equals(getResources().getString(R.string.city))) {
                    cityStr+=speakerInfo.getValue();
                }
                if(speakerInfo.getLabel().equals(getResources().getString(R.string.state))){
                    // The state is preceded by ", " and ends its line. The zip code is preceded by
                    // ", " on the country line.
                    stateStr+=", "+speakerInfo.getValue()+"<br>";
                }
                if(speakerInfo.getLabel().equals(getResources().getString(R.string.country))){
                    countryStr+=speakerInfo.getValue();
                }
                if(speakerInfo.getLabel().equals(getResources().getString(R.string.zipcode))){
                    zipCodeStr+=", "+speakerInfo.getValue();
                }
                if(speakerInfo.getLabel().equals(getResources().getString(R.string.prefix))) {
                    prefixStr+=UIUtil.capitalizeFirstLetter(speakerInfo.getValue())+" ";
                }
                if(speakerInfo.getLabel().equals(getResources().getString(R.string.suffix))) {
                    suffixStr+=UIUtil.capitalizeFirstLetter(speakerInfo.getValue())+"";
                }
            }

            // Example: title "Lead", company "Co", city "Town", state "ST", country "Land", zip
            // "12345" gives "Lead<br>Co<br>Town, ST<br>Land, 12345". Html.fromHtml turns each <br>
            // into a line break.
            address=titleLabelStr+companyStr+cityStr+stateStr+countryStr+zipCodeStr;

            // The suffix gets a leading ", " only when it is present, while the prefix already
            // carries a trailing space. For example, prefix "Dr." and suffix "PhD" give "Dr. First
            // Last, PhD".
            if(TextUtils.isEmpty(suffixStr)){
                suffixStr="";
            }else{
                suffixStr=", "+suffixStr;
            }

            ((HeaderViewHolder)viewHolder).speakerNameTextView.setText(prefixStr+ Html.fromHtml(mSpeaker.getFirstName() + " " + mSpeaker.getLastName())+suffixStr);
            ((HeaderViewHolder)viewHolder).speakerTitleCompanyLabel.setText(Html.fromHtml(address).toString());
            // A speaker who has been rated shows the filled rate icon in the accent color;
            // otherwise the outline icon is shown in the icon color.
            if(mSpeaker.isRateAdded()) {
                ((HeaderViewHolder)viewHolder).speakerRatingBar.setTextColor(getResources().getColor(R.color.accent_color));
                ((HeaderViewHolder)viewHolder).speakerRatingBar.setSymbol(getResources().getString(R.string.fa_rate_on));
            } else {
                ((HeaderViewHolder)viewHolder).speakerRatingBar.setTextColor(getResources().getColor(R.color.icon_color));
                ((HeaderViewHolder)viewHolder).speakerRatingBar.setSymbol(getResources().getString(R.string.fa_rate_off));
            }
            // The first action button shows remove when the speaker is already mine, and add
            // otherwise.
            if(mSpeaker.getMine()) {
                ((HeaderViewHolder)viewHolder).speakerActionButtonFirst.setSymbol(getResources().getString(R.string.fa_remove));
                ((HeaderViewHolder)viewHolder).speakerActionButtonFirst.setTextColor(getResources().getColor(R.color.accent_color));
            } else {
                ((HeaderViewHolder)viewHolder).speakerActionButtonFirst.setSymbol(getResources().getString(R.string.fa_add));
                ((HeaderViewHolder)viewHolder).speakerActionButtonFirst.setTextColor(getResources().getColor(R.color.icon_color));
            }

            // The note is looked up by speaker UID together with the first session's UID.
            SpeakerNote speakerNote = session == null ? null
                    : ManagedObjectContext.getInstance().findSpeakerNotesBySpeakerSessionUid(mSpeakerUID,session.getUID());
            // The filled note icon appears only when that note exists and has a non-empty body.
            if(speakerNote != null && !TextUtils.isEmpty(speakerNote.getBody())) {
                ((HeaderViewHolder)viewHolder).speakerActionButtonSecond.setSymbol(getResources()
                        .getString(R.string.fa_note));
                ((HeaderViewHolder)viewHolder).speakerActionButtonSecond
                        .setTextColor(getResources().getColor(R.color.accent_color));
            } else {
                ((HeaderViewHolder)viewHolder).speakerActionButtonSecond.setSymbol(getResources()
                        .getString(R.string.fa_notes_hollow));
                ((HeaderViewHolder)viewHolder).speakerActionButtonSecond.setTextColor(getResources()
                        .getColor(R.color.icon_color));
            }
            ((HeaderViewHolder)viewHolder).speakerActionButtonSecond.setText("\n" + getResources().getString(R.string.notes));

            ((HeaderViewHolder)viewHolder).speakerAdditionalInfoLayout.removeAllViews();
            // The same additional info is fetched again to build the generic label/value rows.
            TreeSet<SpeakerAdditionalInfo> spkAdditionalInfoList
                    = ManagedObjectContext.getInstance().getAdditionalInfoBySpeakerUID(mSpeakerUID);
            for(SpeakerAdditionalInfo additionalInfo: spkAdditionalInfoList) {
                // Rows that are null or have an empty label or value are skipped.
                if(additionalInfo != null
                        && !TextUtils.isEmpty(additionalInfo.getLabel())
                        && !TextUtils.isEmpty(additionalInfo.getValue())) {
                    // Labels already folded into the name or address are left out. Each remaining
                    // row becomes a bold label TextView followed by a value TextView.
                    if(!additionalInfo.getLabel().equals(getResources().getString(R.string.city))
                            && !additionalInfo.getLabel().equals(getResources().getString(R.string.state))
                            && !additionalInfo.getLabel().equals(getResources().getString(R.string.country))
                            && !additionalInfo.getLabel().equals(getResources().getString(R.string.zipcode))
                            && !additionalInfo.getLabel().equals(getResources().getString(R.string.title))
                            && !additionalInfo.getLabel().equals(getResources().getString(R.string.prefix))
                            && !additionalInfo.getLabel().equals(getResources().getString(R.string.suffix))){
                        TextView infoLabelTextView = new TextView(SpeakerInfoActivity.this);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        // setMargins takes pixels: 5 px below each label and 10 px below each
                        // value.
                        params.setMargins(0, 0, 0, 5);

                        TextView infoValueTextView = new TextView(SpeakerInfoActivity.this);
                        LinearLayout.LayoutParams valueparams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        valueparams.setMargins(0, 0, 0, 10);

                        infoLabelTextView.setLayoutParams(params);
                        infoValueTextView.setLayoutParams(valueparams);

                        infoLabelTextView.setTypeface(null, Typeface.BOLD);
                        infoLabelTextView.setTextColor(getResources().getColor(android.R.color.black));

                        infoLabelTextView.setText(UIUtil.capitalizeFirstLetter(additionalInfo.getLabel()));
                        infoValueTextView.setText(additionalInfo.getValue());

                        // Only website and email values are linkified. Linkify.ALL detects every
                        // link kind it supports in that text, and the links are drawn in blue.
                        if(additionalInfo.getLabel().equals(getResources().getString(R.string.website))
                                || additionalInfo.getLabel().equals(getResources().getString(R.string.email))) {
                            Linkify.addLinks(infoValueTextView, Linkify.ALL);
                            infoValueTextView.setLinkTextColor(Color.BLUE);
                        }
                        ((HeaderViewHolder)viewHolder).speakerAdditionalInfoLayout.addView(infoLabelTextView);
                        ((HeaderViewHolder)viewHolder).speakerAdditionalInfoLayout.addView(infoValueTextView);
                    }
                }
            }

            // The card is hidden only when the speaker has no additional info rows at all. If
            // every row was filtered out above, the card stays with an empty layout.
            if(spkAdditionalInfoList.size() == 0) {
                Log.e("V3","---Yes I am in here---hide additionalinfo");
                ((HeaderViewHolder)viewHolder).speakerAdditionalInfoCardView.setVisibility(View.GONE);
            }

            // The "Sessions" label appears only when the speaker has at least one session.
            if(events.size() > 0) {
                ((HeaderViewHolder)viewHolder).speakerSessionLabel.setVisibility(View.VISIBLE);
                ((HeaderViewHolder)viewHolder).speakerSessionLabel.setText(getResources()
                        .getString(R.string.sessions));
            } else {
                ((HeaderViewHolder)viewHolder).speakerSessionLabel.setVisibility(View.GONE);
            }

            // Keys are banner filter names and values are their fonts. Because this is a HashMap,
            // a repeated name keeps a single entry and the order is not insertion order.
            Map<String, FilterFont> banners=new HashMap<String, FilterFont>();
            // SPK_MINE, SPK_RANK and SPK_NOTE banners depend on the speaker's own flags. SPK_ADD
            // banners depend on whether the speaker UID is among the filter's selected values.
            if(mSpeaker.getMine() && bannerFields.containsFilterType("SPK_MINE")){
                FilterItem.FilterItemData mySesBanner=bannerFields.getFilterType("SPK_MINE");
                banners.put(mySesBanner.getSelectedFilterName(), mySesBanner.getBannerFont());
            }
            if(mSpeaker.isRateAdded() && bannerFields.containsFilterType("SPK_RANK")){
                FilterItem.FilterItemData rankBanner=bannerFields.getFilterType("SPK_RANK");
                banners.put(rankBanner.getSelectedFilterName(), rankBanner.getBannerFont());
            }
            if(mSpeaker.isNoteAdded() && bannerFields.containsFilterType("SPK_NOTE")){
                FilterItem.FilterItemData sesNoteBanner=bannerFields.getFilterType("SPK_NOTE");
                banners.put(sesNoteBanner.getSelectedFilterName(), sesNoteBanner.getBannerFont());
            }

            if(bannerFields.containsFilterType("SPK_ADD")){
                for(FilterItem.FilterItemData filterItem:bannerFields.getFilterTypes("SPK_ADD")){
                    if(filterItem.mSelectedValueIds.contains(mSpeakerUID)){
                        banners.put(filterItem.getSelectedFilterName(),filterItem.getBannerFont());
                    }
                }
            }

            // Pads the map to four entries using keys "0", "1", ... with null fonts. For example,
            // one real banner adds "0", "1" and "2", making four. Four or more real banners add
            // nothing.
            if(banners.size()<4){
                int size= banners.size();
                for(int k=0;k<(4-size);k++){
                    banners.put(k+"",null);
                }
            }
            // Up to four map entries go into the header's category slots.
            setBannerCategory(banners, ((HeaderViewHolder)viewHolder).speakerCategory);
            // The header listener carries no session, and its position 0 refers to the header.
            final RecyclerViewClickListener listener = new RecyclerViewClickListener(((HeaderViewHolder)viewHolder).base, 0);
            ((HeaderViewHolder)viewHolder).speakerActionButtonFirst.setOnClickListener(listener);
            ((HeaderViewHolder)viewHolder).speakerActionButtonSecond.setOnClickListener(listener);
            ((HeaderViewHolder)viewHolder).speakerRatingBar.setOnClickListener(listener);
        }

        /**
         * Binds a session card. Here position is the index into events, and that index, not the
         * adapter position, is what the click listeners receive.
         */
        private void setAdapterView(final RecyclerView.ViewHolder viewHolder, int position) {
            //TODO:Handle for multiple speakers
            Session session = (Session) events.get(position);
            // The session's speakers are ordered by "sequence". Only the first one is named on the
            // card, and the total count is passed along.
            List<Speaker> speakers = ManagedObjectContext.getInstance()
                    .findRelatedEntities(Session_Speaker.class, session, "sequence");


            String prefixInfo="";
            String suffixINfo="";
            // A single additional info row of the first speaker is checked. Only a prefix or a
            // suffix row changes the name; for example, suffix "PhD" gives "First Last, PhD ".
            SpeakerAdditionalInfo speakerInfo = ManagedObjectContext.getInstance().findSpeakerAdditionalInfoByUid(speakers.get(0).getUID());
            if(speakerInfo!=null){
                if(speakerInfo.getLabel().equals(getResources().getString(R.string.prefix))) {
                    prefixInfo+=UIUtil.capitalizeFirstLetter(speakerInfo.getValue())+" ";
                }
                if(speakerInfo.getLabel().equals(getResources().getString(R.string.suffix))) {
                    suffixINfo+=", "+UIUtil.capitalizeFirstLetter(speakerInfo.getValue())+" ";
                }
            }
            String speakersName =prefixInfo+speakers.get(0).getFirstName() + " " + speakers.get(0).getLastName()+suffixINfo;

            // A null or empty session name becomes "".
            String sessionName = "";
            if (TextUtils.isEmpty(session.getName())) {
                sessionName = "";
            } else {
                sessionName = session.getName();
            }

            // Example: UID "S12" and name "Intro &amp; Q&amp;A" give "S12 : Intro & Q&A", because
            // Html.fromHtml decodes the entities.
            if (shouldShowSession) {
                sessionName = session.getUID() + " : "
                        + Html.fromHtml(sessionName).toString();
            } else {
                sessionName = Html.fromHtml(sessionName).toString();
            }

            ((ViewHolder)viewHolder).sessionCardLayout.setTitle(sessionName);
            ((ViewHolder)viewHolder).sessionCardLayout.setSessionLocation(session.getLocation());
            ((ViewHolder)viewHolder).sessionCardLayout.setImage(session.getImageURL());
            ((ViewHolder)viewHolder).sessionCardLayout
                    .setSessionSpeakers(getResources().getString(R.string.speakers),
                                        speakersName,
                                        speakers.size());
            ((ViewHolder)viewHolder).sessionCardLayout
                    .setSessionStartEndDate(session.getDateTime(), session.getEndDateTime());
            // Rating and note are looked up per speaker and session pair. A session counts as
            // rated only when its rating is above 0.
            SpeakerRating speakerRating = ManagedObjectContext.getInstance()
                    .findSpeakerRatingBySpeakerSessionUid(mSpeakerUID, session.getUID());
            SpeakerNote speakerNote = ManagedObjectContext.getInstance().findSpeakerNotesBySpeakerSessionUid(mSpeakerUID,session.getUID());
            // The paid threshold is 1.00. A cost of 0.99 counts as free and 1.00 counts as paid.
            double cost= session.getCost();
            boolean isSoldOut = session.getIsSoldOut();
            boolean isEligibleToAdd = session.isEligibleToAdd();
            boolean mySession = session.isMine();
            boolean isRateAdded = speakerRating != null && speakerRating.getRating() > 0;
            boolean isNoteAdded = speakerNote != null && !TextUtils.isEmpty(speakerNote.getBody());

            ((ViewHolder)viewHolder).sessionCardLayout
                    .setRatingIcon(isRateAdded, getResources().getString(R.string.rate),isSessionRatingEnabled);
            ((ViewHolder)viewHolder).sessionCardLayout
                    .setNoteIcon(isNoteAdded, getResources().getString(R.string.notes));
            ((ViewHolder)viewHolder).sessionCardLayout
                    .setMyScheduleIcon(mySession ? 1 : 0, getResources().getString(R.string.my_session));
            ((ViewHolder)viewHolder).sessionCardLayout
                    .setCalendarIcon(session.getCalendarEventId() > 0, getResources().getString(R.string.calendar));

            // Same scheme as the header's banners, but built from the session's SES_ filter types.
            Map<String, FilterFont> banners=new HashMap<String, FilterFont>();
            if(mySession && bannerFields.containsFilterType("SES_MINE")){
                FilterItem.FilterItemData mySesBanner=bannerFields.getFilterType("SES_MINE");
                banners.put(mySesBanner.getSelectedFilterName(), mySesBanner.getBannerFont());
            }if(isRateAdded && bannerFields.containsFilterType("SES_RANK")){
                FilterItem.FilterItemData rankBanner=bannerFields.getFilterType("SES_RANK");
                banners.put(rankBanner.getSelectedFilterName(), rankBanner.getBannerFont());
            }if(isNoteAdded && bannerFields.containsFilterType("SES_NOTE")){
                FilterItem.FilterItemData sesNoteBanner=bannerFields.getFilterType("SES_NOTE");
                banners.put(sesNoteBanner.getSelectedFilterName(), sesNoteBanner.getBannerFont());
            }
            // Paid and free exclude each other. A paid session with no SES_PAID filter gets
            // neither banner, because the else branch also requires cost below 1.00.
            if(cost >=1.00 && bannerFields.containsFilterType("SES_PAID")){
                FilterItem.FilterItemData paidSesBanner=bannerFields.getFilterType("SES_PAID");
                banners.put(paidSesBanner.getSelectedFilterName(), paidSesBanner.getBannerFont());
            }else if(cost<1.00 && bannerFields.containsFilterType("SES_FREE")){
                FilterItem.FilterItemData freeSesBanner=bannerFields.getFilterType("SES_FREE");
                banners.put(freeSesBanner.getSelectedFilterName(), freeSesBanner.getBannerFont());
            }
            if(isSoldOut && bannerFields.containsFilterType("SES_SOLD")){
                FilterItem.FilterItemData soldSesBanner=bannerFields.getFilterType("SES_SOLD");
                banners.put(soldSesBanner.getSelectedFilterName(), soldSesBanner.getBannerFont());
            }
            // The SES_REST banner appears when the session is not eligible to be added.
            if(!isEligibleToAdd && bannerFields.containsFilterType("SES_REST")){
                FilterItem.FilterItemData soldSesBanner=bannerFields.getFilterType("SES_REST");
                banners.put(soldSesBanner.getSelectedFilterName(), soldSesBanner.getBannerFont());
            }
            // An SES_ADD banner appears when the session UID is among that filter's selected
            // values.
            if(bannerFields.containsFilterType("SES_ADD")){
                String ExhibitorUid= session.getUID();
                for(FilterItem.FilterItemData filterItem:bannerFields.getFilterTypes("SES_ADD")){
                    if(filterItem.mSelectedValueIds.contains(ExhibitorUid)){
                        banners.put(filterItem.getSelectedFilterName(),filterItem.getBannerFont());
                    }
                }
            }

            // Pads to four entries just as the header does, so every slot of the card's banner row
            // is set.
            if(banners.size()<4){
                int size= banners.size();
                for(int k=0;k<(4-size);k++){
                    banners.put(k+"",null);
                }
            }

            ((ViewHolder)viewHolder).sessionCardLayout.setBannerCategory(banners);
            ((ViewHolder)viewHolder).sessionCardLayout
                    .setMainInfoLayoutClickListener(position, new RecyclerViewClickListener(((ViewHolder)viewHolder).base, session, position));
            ((ViewHolder)viewHolder).sessionCardLayout
                    .setNoteIconClickListener(position, new RecyclerViewClickListener(((ViewHolder)viewHolder).base, session, position));
            ((ViewHolder)viewHolder).sessionCardLayout
                    .setRatingClickListener(position, new RecyclerViewClickListener(((ViewHolder)viewHolder).base, session, position));
            ((ViewHolder)viewHolder).sessionCardLayout
                    .setMyScheduleClickListener(position, new RecyclerViewClickListener(((ViewHolder)viewHolder).base, session, position));
            ((ViewHolder)viewHolder).sessionCardLayout
                    .setCalendarClickListener(position, new RecyclerViewClickListener(((ViewHolder)viewHolder).base, session, position));
        }
    }

    /**
     * Given to every guest login prompt. It tracks the tap and opens LoginActivity with NEW_TASK
     * and CLEAR_TOP.
     */
    private DialogInterface.OnClickListener loginClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            AppTracker.TrackEventLoginButtonSpeakerInfo(mSpeakerUID);
            Intent parentActivityIntent = new Intent(SpeakerInfoActivity.this, LoginActivity.class);
            parentActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(parentActivityIntent);
        }
    };

    /**
     * Handles the toolbar copies of the header buttons. It opens the same speaker popups but sends
     * no tracking events and does not change mSelectedSession.
     */
    public class HeaderClickListener implements View.OnClickListener, PopupManager.PopupListener
    {
        @Override
        public void onClick(View view) {
            // None of the toolbar buttons has the mainLayout id, so a guest always gets the login
            // prompt here.
            if (!AttendeeApp.isUserAuthenticated() && view.getId() != R.id.mainLayout) {
                new AttendeeAlertDialog(SpeakerInfoActivity.this, 0, null, R.string.guest_login_title,
                        R.string.guest_login_message,
                        "", 0, R.string.login,
                        R.string.cancel_button_text,
                        loginClickListener, null);
            } else {
                Bundle bundle = new Bundle();
                switch (view.getId()) {


                    case R.id.speakerActionButtonFirst: {
                        bundle.putString("SPEAKER_UID", mSpeakerUID);
                        showDialogForPopupType(bundle, PopupManager.PopupType.SPEAKER_ADD, this, 0);
                        break;
                    }

                    case R.id.speakerActionButtonSecond: {
                        bundle.putString("SPEAKER_UID", mSpeakerUID);
                        showDialogForPopupType(bundle, PopupManager.PopupType.SPEAKER_NOTE, this, 0);
                        break;
                    }

                    case R.id.speaker_rating_bar:{

                        if (AttendeeApp.isUserAuthenticated()) {
                            bundle.putString("SPEAKER_UID", mSpeakerUID);
                            showDialogForPopupType(bundle, PopupManager.PopupType.SPEAKER_RATE,
                                    this, PopupManager.NULL_RECYCLERVIEW_ITEM_ID);
                        } else {
                            new AttendeeAlertDialog(SpeakerInfoActivity.this, 0, null,
                                    R.string.guest_login_title,
                                    R.string.guest_login_message, "", 0, R.string.login,
                                    R.string.cancel_button_text,
                                    loginClickListener, null);
                        }
                        break;
                    }
                }
            }
        }

        /**
         * Unlike the adapter's listener, this refreshes on every dismissal, whatever the response,
         * and leaves mSpeakerAvgRating as it was.
         */
        @Override
        public void onPopupDismiss(boolean positiveResponse, int recyclerViewItemId) {
            if(mAdapter != null){
                mAdapter.notifyDataSetChanged();
            }
            updateActionIcons();
        }
    }

    /**
     * Changes only on a real transition between GONE and VISIBLE, so repeated scroll events for
     * the same state do not restart an animation.
     */
    private void showToolbarActions(boolean visiblity) {
        Animation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        // Fade-in runs for 300 ms and slows down toward the end.
        fadeIn.setDuration(300);

        Animation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        // Fade-out waits 1000 ms and then runs for 300 ms, speeding up as it goes.
        fadeOut.setStartOffset(1000);
        fadeOut.setDuration(300);

        AnimationSet animation = new AnimationSet(false);
        animation.addAnimation(fadeIn);
        animation.addAnimation(fadeOut);

        if (visiblity && sessionInfoMenu.getVisibility() == View.GONE) {
            sessionInfoMenu.setAnimation(fadeIn);
            sessionInfoMenu.setVisibility(View.VISIBLE);
        } else if (!visiblity && sessionInfoMenu.getVisibility() == View.VISIBLE) {
            sessionInfoMenu.setAnimation(fadeOut);
            sessionInfoMenu.setVisibility(View.GONE);
        }
    }

    /**
     * Syncs the three toolbar icons with the speaker's mine, rated and noted flags, using the same
     * symbols as the header.
     */
    private void updateActionIcons() {
        if (mSpeaker == null) {
            return;
        }

        if (mSpeaker == null) {
            return;
        }

        if (mSpeaker.getMine()){
            mToolBarAddButton.setSymbol(getResources().getString(R.string.fa_remove));
        } else {
            mToolBarAddButton.setSymbol(getResources().getString(R.string.fa_add));
        }

        if (mSpeaker.isRateAdded()) {
            mToolBarRateButton.setSymbol(getResources().getString(R.string.fa_rate_on));
        } else {
            mToolBarRateButton.setSymbol(getResources().getString(R.string.fa_rate_off));
        }
        // The toolbar note icon follows the speaker's own isNoteAdded flag, while the header's
        // note icon follows the first session's note.
        if (mSpeaker.isNoteAdded()) {
            mToolBarNoteButton.setSymbol(getResources().getString(R.string.fa_note));
        } else {
            mToolBarNoteButton.setSymbol(getResources().getString(R.string.fa_notes_hollow));
        }
    }

    /**
     * The card passes in a session UID, which is looked up in the current show. If no session is
     * found, nothing happens.
     */
    private void exportToCal(String speakerUID) {
        final Session selectedSession = Session.getSession(ManagedObjectContext.getInstance(), speakerUID, AttendeeApp.getCurrentShow());
        // The dialog reference is reset. The add listener reads mCalendarAlertDialog.dialog when
        // clicked, and by then it refers to the dialog built below.
        mCalendarAlertDialog = null;
        if (selectedSession != null) {
            DialogInterface.OnClickListener listener = null;
            // A calendar id of 0 or less means the session is not in the calendar, so the add flow
            // runs; otherwise the remove flow runs.
            if (selectedSession.getCalendarEventId() <= 0) {
                // The tracking label replaces "(opd_id)" with the session UID and "(paid/fee)"
                // with "free" when the session is eligible and costs below 1.00, and with "paid"
                // otherwise. For example, an ineligible free session is labelled "paid".
                AnalyticUtil.sendClickEventTrack(getEasyTracker(), getString(R.string.ui_event_category), getString(R.string.button_press_action),
                        getString(R.string.add_to_schedule_track_button).replace("(opd_id)", selectedSession.getUID()).replace("(paid/fee)", selectedSession.isEligibleToAdd() && !(selectedSession.getCost() >= 1.00) ? "free" : "paid"));
                listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Both buttons share this listener. Only the positive button does
                        // anything.
                        if (DialogInterface.BUTTON_POSITIVE == which) {
                            CalendarManager cm = new CalendarManager(SpeakerInfoActivity.this);
                            cm.setDialogIcon(getResources().getDrawable(R.drawable.icon_notification));
                            cm.setOnCalendarEventListener(SpeakerInfoActivity.this);
                            dialog.dismiss();
                            // Start and end are passed in epoch milliseconds together with the
                            // show's time zone. The result comes back through onCalendarEventAdded
                            // or onCalendarEventError.
                            cm.addEventToCalendar(selectedSession.getUID(),
                                    selectedSession.getName(),
                                    selectedSession.getDescription(),
                                    selectedSession.getLocation(),
                                    selectedSession.getDateTime().getTime(),
                                    selectedSession.getEndDateTime().getTime(),
                                    TimeZone.getTimeZone(AttendeeApp.getShowTimeZone()),
                                    mCalendarAlertDialog.dialog,
                                    selectedSession.getCalendarEventId());
                        }
                    }
                };
                mCalendarAlertDialog = new AttendeeAlertDialog(SpeakerInfoActivity.this,
                        0,
                        null,
                        R.string.add_calendar_event_alert_title,
                        R.string.add_calendar_event_alert_message, "", 0,
                        R.string.add, //Positive button text
                        R.string.cancel_button_title, //Negative button text
                        listener, listener);
            } else {
                AnalyticUtil.sendClickEventTrack(getEasyTracker(), getString(R.string.ui_event_category), getString(R.string.button_press_action),
                        getString(R.string.remove_from_calendar_track_button).replace("(opd_id)", selectedSession.getUID()).replace("(paid/fee)", selectedSession.isEligibleToAdd() && !(selectedSession.getCost() >= 1.00) ? "free" : "paid"));
                listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if (DialogInterface.BUTTON_POSITIVE == which) {
                            CalendarManager cm = new CalendarManager(SpeakerInfoActivity.this);
                            cm.setOnCalendarEventListener(SpeakerInfoActivity.this);
                            dialog.dismiss();
                            // The event is removed by its stored calendar id. The result comes
                            // back through onCalendarEventRemoved or onCalendarEventError.
                            cm.removeEventFromCalendar(selectedSession.getCalendarEventId(), selectedSession.getUID());
                        }
                    }
                };
                mCalendarAlertDialog = new AttendeeAlertDialog(SpeakerInfoActivity.this,
                        0,
                        null,
                        R.string.remove_event_alert_title,
                        R.string.remove_event_calendar_alert_message, "", 0,
                        R.string.remove_btn_text, //Positive button text
                        R.string.cancel_button_title, //Negative button text
                        listener, listener);
            }
        }
    }

    /**
     * Stores the new event id on mSelectedSession, marks the record dirty, saves it and rebinds
     * the list. The uid argument is used only for tracking. Nothing happens when mSelectedSession
     * is null.
     */
    @Override
    public void onCalendarEventAdded(long eventID, String uid) {
        if (mSelectedSession != null) {
            AppTracker.trackEventAddtoCalendarSpeakerInfo(uid);
            Toast toast = Toast.makeText(SpeakerInfoActivity.this,
                    R.string.toast_session_added_to_calendar,
                    Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.BOTTOM, 0, 0);
            toast.show();
            supportInvalidateOptionsMenu();
            mSelectedSession.setCalendarEventId(eventID);
            mSelectedSession.setRecordDirty(true);
            ManagedObjectContext.getInstance().save();
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Mirrors onCalendarEventAdded: it sets mSelectedSession's stored calendar id back to 0, saves
     * it and rebinds the list.
     */
    @Override
    public void onCalendarEventRemoved(String uid) {
        if (mSelectedSession != null) {
            AppTracker.trackEventRemovefromCalendarSpeakerInfo(uid);
            Toast toast = Toast.makeText(SpeakerInfoActivity.this,
                    R.string.toast_session_removed_from_calendar,
                    Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.BOTTOM, 0, 0);
            toast.show();
            supportInvalidateOptionsMenu();
            mSelectedSession.setCalendarEventId(0L);
            mSelectedSession.setRecordDirty(true);
            ManagedObjectContext.getInstance().save();
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The error code is not inspected. Every calendar error shows the same long toast.
     */
    @Override
    public void onCalendarEventError(int errorCode) {
        Toast toast = Toast.makeText(SpeakerInfoActivity.this,
                R.string.unable_to_find_calendar,
                Toast.LENGTH_LONG);
        toast.setGravity(Gravity.BOTTOM, 0, 0);
        toast.show();
        supportInvalidateOptionsMenu();
    }

    /**
     * The dialog most recently built by exportToCal. The add listener reads its dialog field.
     */
    AttendeeAlertDialog mCalendarAlertDialog = null;

    /**
     * Loads session banner filters into bannerFields. In SQL LIKE, "_" matches any single
     * character, so the pattern matches "SES" followed by at least one more character anywhere in
     * the type.
     */
    public void getBannerItemsForSession(){
        String Predicate="a.isBanner=1 AND a.type";
        String notClause="a.type";
        Predicate+=" LIKE '%SES_%'";
        // For guests, the three personal banner types are excluded. For signed-in users the NOT IN
        // list is left empty.
        if (AttendeeApp.isUserAuthenticated()) {
            notClause += " NOT IN (" ;
        } else{
            notClause+=" NOT IN ('SES_MINE','SES_NOTE','SES_RANK'";
        }
        notClause+=")";

        // The rows are sorted by "uid".
        Cursor cursor=ManagedObjectContext.getInstance().queryFilterRelatedEntities(
                Show_FilterGroup.class, FilterMaster.class, FilterGroup.class, notClause, FilterActivity.FILTER_COLUMNS, Predicate, "uid", true);
        // Rows are read by position, and a row whose moveToPosition fails is skipped.
        for(int i=0; i< cursor.getCount();i++){
            if(cursor.moveToPosition(i)){
                String filterType=cursor.getString(cursor
                        .getColumnIndex("type"));
                int drillDown=cursor.getInt(cursor
                        .getColumnIndex("isDrillDown"));
                int banner=cursor.getInt(cursor
                        .getColumnIndex("isBanner"));
                String filterUid=cursor.getString(cursor
                        .getColumnIndex("uid"));
                String filterName=cursor.getString(cursor
                        .getColumnIndex("name"));
                String filterFontUid=cursor.getString(cursor
                        .getColumnIndex("fontUid"));
                // The font is looked up for every row, including rows the check below drops.
                FilterFont filterFont=ManagedObjectContext.getInstance().findFilterFontByUID(filterFontUid);
                // Only banner rows that are not drill-down are added, each with its font.
                if(drillDown==0 && banner==1) {
                    Log.e("Selected banner",filterUid+"-----"+filterType);
                    bannerFields.addFilter(filterUid, filterType, filterName);
                    bannerFields.addBannerFilterFont(filterUid,filterName,filterFont);
                    // SES_CAT and SES_ADD filters also store the session ids they select.
                    // setAdapterView checks the SES_ADD ones against each session UID.
                    if(filterType.equals("SES_CAT") || filterType.equals("SES_ADD")){
                        bannerFields.addFilterSelectedValues(filterUid, filterType, filterName,
                                ManagedObjectContext.getInstance().findSessionIdForFilterCriteriaByUID(filterUid));
                    }
                }
            }
        }
        // The cursor is closed once every row has been read.
        cursor.close();
    }

    /**
     * Works like getBannerItemsForSession but for SPK_ types, sorted by "sequence", and writes
     * into the same bannerFields.
     */
    public void getBannerItemsForSpeaker() {
        String Predicate = "a.isBanner=1 AND a.type";
        String notClause = "a.type";
        Predicate += " LIKE '%SPK_%'";
        if (AttendeeApp.isUserAuthenticated()) {
            notClause += " NOT IN (";
        } else {
            // For guests, the three personal speaker banner types are excluded. For signed-in
            // users the list is left empty.
            notClause += " NOT IN ('SPK_MINE','SPK_NOTE','SPK_RANK'";
        }
        notClause += ")";

        Cursor cursor = ManagedObjectContext.getInstance().queryFilterRelatedEntities(
                Show_FilterGroup.class, FilterMaster.class, FilterGroup.class, notClause, FilterActivity.FILTER_COLUMNS, Predicate, "sequence", true);
        for (int i = 0; i < cursor.getCount(); i++) {
            if (cursor.moveToPosition(i)) {
                String filterType = cursor.getString(cursor
                        .getColumnIndex("type"));
                int drillDown = cursor.getInt(cursor
                        .getColumnIndex("isDrillDown"));
                int banner = cursor.getInt(cursor
                        .getColumnIndex("isBanner"));
                String filterUid = cursor.getString(cursor
                        .getColumnIndex("uid"));
                String filterName = cursor.getString(cursor
                        .getColumnIndex("name"));
                String filterFontUid = cursor.getString(cursor
                        .getColumnIndex("fontUid"));
                FilterFont filterFont = ManagedObjectContext.getInstance().findFilterFontByUID(filterFontUid);

                if (drillDown == 0 && banner == 1) {
                    bannerFields.addFilter(filterUid, filterType, filterName);
                    bannerFields.addBannerFilterFont(filterUid,filterName,filterFont);
                    // These four types also store the speaker ids they select. setHeaderView
                    // checks those ids only for SPK_ADD.
                    if (filterType.equals("SPK_ADD") || filterType.equals("SPK_NOTE") || filterType.equals("SPK_RANK")
                            || filterType.equals("SPK_MINE")) {
                        bannerFields.addFilterSelectedValues(filterUid, filterType, filterName,
                                ManagedObjectContext.getInstance().findSpeakerIdForFilterCriteriaByUID(filterUid));
                    }
                }
            }
        }
        cursor.close();
    }

    /**
     * Fills the four category slots in the map's iteration order, and entries past the fourth are
     * ignored. A null font, as in the padding entries, gets a fixed default color code and no
     * icon.
     */
    public void setBannerCategory(Map<String, FilterFont> featuredCategory,
                                  CategoryClass bannerView){
        // The counter starts at 1 to match the slot numbers in the switch.
        int i=1;
        for(String key:featuredCategory.keySet()){
            switch(i){
                case 1:
                    bannerView.setCategoryOne(key, featuredCategory.get(key)==null ? "#0B365E" :
                            featuredCategory.get(key).getColorCode(), (featuredCategory.get(key)==null ? null : featuredCategory.get(key).fontAwesomeCode));
                    break;
                case 2:
                    bannerView.setCategoryTwo(key,featuredCategory.get(key)==null ? "#0B365E" :
                            featuredCategory.get(key).getColorCode(), featuredCategory.get(key)==null ? null : featuredCategory.get(key).fontAwesomeCode);
                    break;
                case 3:
                    bannerView.setCategoryThree(key,featuredCategory.get(key)==null ? "#0B365E" :
                            featuredCategory.get(key).getColorCode(), featuredCategory.get(key)==null ? null : featuredCategory.get(key).fontAwesomeCode);
                    break;
                case 4:
                    bannerView.setCategoryFour(key,featuredCategory.get(key)==null ? "#0B365E" :
                            featuredCategory.get(key).getColorCode(), featuredCategory.get(key)==null ? null : featuredCategory.get(key).fontAwesomeCode);
                    break;
            }
            i++;
        }
    }

    /**
     * Stops banner rotation. Timer.cancel drops the scheduled task, and clearing mTimer lets the
     * next onResume start a fresh timer.
     */
    @Override
    public void onPause() {
        mRunnable = null;
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        super.onPause();
    }

    /**
     * Called only when the activity handles configuration changes itself. Otherwise the activity
     * is recreated, and onCreate's landscape check applies. Orientations other than landscape and
     * portrait leave the scale type unchanged.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mAdImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            mAdImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }
    }
}
