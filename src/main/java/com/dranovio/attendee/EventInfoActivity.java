/*
 * Shows one conference session's details in a vertical list: the first row is a header for the
 * session named by the intent's "session_uid" extra, and each later row is a card for a related
 * session from the parent-child map that findParentChildSessionByUID returns. onCreate reads the
 * show's rating flags, the session, its speakers and the session and speaker banner filters. It
 * also builds a hidden toolbar copy of the header's rate, add, note and calendar buttons, which
 * the scroll listener fades in once the header's button table leaves the screen. onResume rebuilds
 * the adapter, starts the sponsor banner rotation and refreshes the toolbar icons, and onPause
 * stops the rotation timer. Button clicks open PopupManager dialogs or the calendar flow, and
 * every popup dismissal rebinds all rows and refreshes the toolbar icons. Web action results and
 * calendar callbacks update mSelectedSession, the session a row click last chose, and save the
 * shared ManagedObjectContext.
 */
package com.dranovio.attendee;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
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
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranovio.attendee.calendar.CalendarManager;
import com.dranovio.attendee.calendar.OnCalendarEventListener;
import com.dranovio.attendee.models.FilterFont;
import com.dranovio.attendee.models.FilterGroup;
import com.dranovio.attendee.models.FilterItem;
import com.dranovio.attendee.models.FilterMaster;
import com.dranovio.attendee.models.ManagedObjectContext;
import com.dranovio.attendee.models.Session;
import com.dranovio.attendee.models.SessionHandout;
import com.dranovio.attendee.models.SessionNote;
import com.dranovio.attendee.models.Session_CreditHours;
import com.dranovio.attendee.models.Session_Handouts;
import com.dranovio.attendee.models.Show;
import com.dranovio.attendee.models.Show_FilterGroup;
import com.dranovio.attendee.models.Speaker;
import com.dranovio.attendee.models.SpeakerAdditionalInfo;
import com.dranovio.attendee.ui.AttendeeAlertDialog;
import com.dranovio.attendee.ui.AttendeeButton;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

/**
 * Implements OnCalendarEventListener so CalendarManager can report calendar add, remove and error
 * results back here, and WebActionDelegate so actionCompleted receives finished web actions, of
 * which only SetSessionFlagsWebAction is acted on.
 */
public class EventInfoActivity extends CSAMenuActivity implements OnCalendarEventListener, WebActionDelegate {

    public static final String PARENT__KEY = "parent";
    /**
     * Key of the opened session in the parent-child map when it is a child; setHeaderView compares
     * keys[0], the header row's key, with it to decide whether to show the "part of" line.
     */
    public static final String CHILD__KEY = "child";
    /**
     * Card key whose tag text becomes the plain session label in setAdapterView.
     */
    public static final String SESSION_KEY = "session1";
    /**
     * Card key whose tag text becomes "more from" plus the parent's name in upper case, when that
     * name is known.
     */
    public static final String OTHERS_KEY = "others1";
    /**
     * Bundle key that carries the toast text from actionCompleted to addorRemoveFromSchHandler.
     */
    private static final String TOAST_MESSAGE_KEY = "toastMessage";
    /**
     * If the map holds a session under this key, the adapter takes it as parentSession and removes
     * it from the map, so it gets no row of its own.
     */
    private final String PARENT_SESSION_TRUE_KEY = "parentsession_true";
    /**
     * Fallback source of parentSession; unlike the true key it stays in the map, so that session
     * keeps a card whose tag reads as the parent session.
     */
    private final String PARENT_SESSION_FALSE_KEY = "parentsession_false";
    /**
     * These margins are raw pixel values passed to setMargins on the views built in code for
     * handouts and credit hours.
     */
    private final int LEFT_MARGIN = 10;
    private final int RIGHT_MARGIN = 10;
    private final int TOP_MARGIN = 20;
    private final int BOTTOM_MARGIN = 20;
    private final int TEXT_BOTTOM_MARGIN = 5;
    /**
     * Passed as the top margin of the one-pixel divider lines, with BOTTOM_MARGIN below them.
     */
    private final int LINE_BOTTOM_MARGIN = 0;
    /**
     * Confirmation dialog for adding or removing the calendar event; the add listener reads its
     * dialog field at click time and hands it to CalendarManager.
     */
    AttendeeAlertDialog mCalendarAlertDialog;
    /**
     * Alert that actionCompleted shows when the server returns an error text or when the change
     * could not be applied.
     */
    AttendeeAlertDialog mAddorRemoveEventAlertDialog = null;
    /**
     * Session of the header row, set each time position 0 is bound; HeaderClickListener acts on it
     * for all four toolbar buttons.
     */
    Session headerSession;
    private ImageView adImageView = null;
    private RecyclerView mRecyclerView;
    private EventInfoAdapter mEventInfoAdapter;
    private LinearLayoutManager mLayoutManager;
    /**
     * Session that the flag, calendar and web action code works on: first the one opened from the
     * intent, then whichever session a row's button click last chose, so updateActionIcons and
     * actionCompleted follow that choice.
     */
    private Session mSelectedSession;
    /**
     * Sponsor rotation timer, created in updateSponsor only when two or more sponsors exist, and
     * cancelled and set to null in onPause so the next resume can schedule a new one.
     */
    private Timer timer;
    /**
     * Runnable that each timer tick posts to the banner view, so the image swap runs on the UI
     * thread.
     */
    private Runnable sponsorRefreshTask = null;
    /**
     * Uid from the intent extra; used for the session lookups and passed to the analytics calls.
     */
    private String mSessionUid;
    /**
     * Both rating flags are read once in onCreate and then used by the toolbar, header and speaker
     * code.
     */
    private boolean isSessionRatingEnabled;
    private boolean isSpeakerRatingEnabled;
    /**
     * Speakers of the session opened in onCreate; every row's speaker section is built from this
     * same list.
     */
    private List<Speaker> mSpeakers;
    private FontAwesomeTextView mToolBarRateButton, mToolBarAddButton, mToolBarNoteButton, mToolBarCalendarButton;
    /**
     * Banner filters for sessions and for speakers, filled once in onCreate by
     * getBannerItemsForSession and getBannerItemsForSpeaker and read on every row bind.
     */
    private FilterItem bannerFields, mSpeakerBannerFields;
    /**
     * actionCompleted cancels it whenever it is showing.
     */
    private ProgressDialog progressDialog;
    /**
     * Toolbar strip that holds the four copied header buttons; it starts GONE and only
     * showToolbarActions changes its visibility.
     */
    private View sessionInfoMenu;

    @Override
    public int getChildLayout() {
        return R.layout.event_info;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.event_info));

        // The ranking flags are cached here; updateActionIcons and the adapter use these cached
        // values rather than asking the show again.
        isSessionRatingEnabled = Show.getShow(ManagedObjectContext.getInstance()).isSessionRankingEnabled();
        isSpeakerRatingEnabled = Show.getShow(ManagedObjectContext.getInstance()).isSpeakerRankingEnabled();

        adImageView = (ImageView) this.findViewById(R.id.ad_imageview);
        ManagedObjectContext context = ManagedObjectContext.getInstance();

        // The uid must match a stored session, because getID() is called on the lookup result
        // before any null check.
        mSessionUid = getIntent().getStringExtra("session_uid");
        mSelectedSession = context.findSessionByUID(mSessionUid);
        mSpeakers = context.findAllSpeakersForSession(mSelectedSession.getID());

        //Landscape orientation
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            adImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }

        mRecyclerView = (RecyclerView) findViewById(R.id.event_info_recycler_view);
        // Fixed size tells RecyclerView that adapter changes do not alter its own size, so it can
        // skip re-measuring itself.
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The banner filters are filled here, before the adapter is set in onResume, because every
        // row bind reads them.
        bannerFields = new FilterItem();
        mSpeakerBannerFields = new FilterItem();
        progressDialog = new ProgressDialog(this);
        getBannerItemsForSession();
        getBannerItemsForSpeaker();
        // Rect shared with the scroll listener; getLocalVisibleRect overwrites it on every call,
        // so the initial hit rect only seeds it.
        final Rect scrollBounds = new Rect();
        mRecyclerView.getHitRect(scrollBounds);

        // Initial visibility follows session ranking. updateActionIcons later hides the button
        // when session ranking is off but never shows it again.
        boolean isRateEnabled = Show.getShow(ManagedObjectContext.getInstance()).isSessionRankingEnabled();
        // Inflated with no parent and added to the app bar further down, hidden until the header's
        // buttons scroll out of view.
        sessionInfoMenu = LayoutInflater.from(this).inflate(R.layout.session_header_action, null, false);
        mToolBarRateButton = (FontAwesomeTextView) sessionInfoMenu.findViewById(R.id.session_header_rating_bar);
        mToolBarAddButton = (FontAwesomeTextView) sessionInfoMenu.findViewById(R.id.session_header_add_button);
        mToolBarNoteButton = (FontAwesomeTextView) sessionInfoMenu.findViewById(R.id.session_header_notes_button);
        mToolBarCalendarButton = (FontAwesomeTextView) sessionInfoMenu.findViewById(R.id.session_header_calendar_button);

        if (isRateEnabled) {
            mToolBarRateButton.setVisibility(View.VISIBLE);
        } else {
            mToolBarRateButton.setVisibility(View.GONE);
        }

        //Sets Text color
        Resources resources = getResources();
        // All four toolbar icons stay white, while the header copies switch between the accent and
        // icon colors.
        mToolBarRateButton.setTextColor(resources.getColor(R.color.white));
        mToolBarAddButton.setTextColor(resources.getColor(R.color.white));
        mToolBarNoteButton.setTextColor(resources.getColor(R.color.white));
        mToolBarCalendarButton.setTextColor(resources.getColor(R.color.white));

        //Click Listener for Buttons
        HeaderClickListener clickListener = new HeaderClickListener();
        mToolBarRateButton.setOnClickListener(clickListener);
        mToolBarAddButton.setOnClickListener(clickListener);
        mToolBarNoteButton.setOnClickListener(clickListener);
        mToolBarCalendarButton.setOnClickListener(clickListener);
        // Starts hidden so that showToolbarActions(true) fades it in from GONE.
        sessionInfoMenu.setVisibility(View.GONE);
        getAppBarLayout().addView(sessionInfoMenu);

        //Scroll Listeners
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // No attached child yet, such as an empty list, leaves nothing to check.
                if (recyclerView == null || recyclerView.getChildAt(0) == null) {
                    return;
                }
                View view = recyclerView.getChildAt(0);
                if (view != null && view.findViewById(R.id.header_table_layout) != null) {
                    View actionCardView = view.findViewById(R.id.header_table_layout);
                    if (actionCardView != null) {
                        // getLocalVisibleRect returns false once no part of the table is visible
                        // on screen.
                        boolean isVisible = actionCardView.getLocalVisibleRect(scrollBounds);
                        if (isVisible) {
                            showToolbarActions(false);
                        } else {
                            showToolbarActions(true);
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onPause() {
        //Stopping the Auto Refresh Timer
        sponsorRefreshTask = null;
        // Clearing the task and cancelling the timer stops the rotation while paused; because
        // timer is set to null, the updateSponsor call in onResume schedules a fresh one.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onPause();
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent calls see it; only the uid field changes here,
        // and onResume looks the session up again only when mSelectedSession is null.
        setIntent(intent);
        mSessionUid = getIntent().getStringExtra("session_uid");
    }

    @Override
    protected void onResume() {
        super.onResume();

        ManagedObjectContext context = ManagedObjectContext.getInstance();
        // Normally already set in onCreate; this lookup with the current uid covers a null
        // session.
        if (mSelectedSession == null) {
            mSelectedSession = context.findSessionByUID(mSessionUid);
        }

        // A new adapter is built on every resume from a fresh findParentChildSessionByUID result
        // for the selected session's uid.
        mEventInfoAdapter = new EventInfoAdapter(context.findParentChildSessionByUID(mSelectedSession.getUID()));
        mRecyclerView.setAdapter(mEventInfoAdapter);

        // Starts the sponsor banner again, since onPause cancelled its timer.
        updateSponsor();
        //Update Session Icons
        updateActionIcons();
        // Rebinds all rows once more one second after resume; the Handler is created on the main
        // thread, so the callback runs there.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mEventInfoAdapter.notifyDataSetChanged();
            }
        }, 1000);

    }

    /***
     * Updates Action Icons
     */
    private void updateActionIcons() {
        // Every icon follows mSelectedSession, which may be a card's session rather than the
        // header's after a card button was clicked.
        if (mSelectedSession != null) {
            if (mSelectedSession.isMine()) {
                mToolBarAddButton.setSymbol(getResources().getString(R.string.fa_remove));
            } else {
                mToolBarAddButton.setSymbol(getResources().getString(R.string.fa_add));
            }

            if (isSessionRatingEnabled) {
                if (mSelectedSession.isRateAdded()) {
                    mToolBarRateButton.setSymbol(getResources().getString(R.string.fa_rate_on));
                } else {
                    mToolBarRateButton.setSymbol(getResources().getString(R.string.fa_rate_off));
                }
            } else {
                mToolBarRateButton.setVisibility(View.GONE);
            }

            if (mSelectedSession.isNoteAdded()) {
                mToolBarNoteButton.setSymbol(getResources().getString(R.string.fa_note));
            } else {
                mToolBarNoteButton.setSymbol(getResources().getString(R.string.fa_notes_hollow));
            }

            // An event id above zero means the session is in the device calendar;
            // onCalendarEventRemoved resets it to 0.
            if (mSelectedSession.getCalendarEventId() > 0) {
                mToolBarCalendarButton.setSymbol(getResources().getString(R.string.fa_remove_from_calendar));
            } else {
                mToolBarCalendarButton.setSymbol(getResources().getString(R.string.fa_add_to_calendar));
            }
        }
    }

    /***
     * Goes to the Speaker info page
     *
     * @param button view whose tag holds the speaker
     */
    public void goToSpeaker(View button) {
        // generateSpeakersName sets the speaker card's tag to its Speaker before wiring the click
        // that calls this.
        Speaker speaker = (Speaker) button.getTag();
        AppTracker.TrackEventSpeakerSelectionSessionInfo(speaker.getUID());
        Intent intent = new Intent(this, SpeakerInfoActivity.class);
        // SpeakerInfoActivity receives the speaker's uid under the "uid" extra.
        intent.putExtra("uid", speaker.getUID());
        startActivity(intent);

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // findItem returns null for ids missing from the inflated menu; the catch swallows the
        // resulting NullPointerException so the menu still shows, though the remaining steps in
        // the block are skipped.
        try {
            if (isFirstAuthSessionCall()) {
                // When the stored firstAuthSessionCall flag is true, hides the schedule item that
                // applies: remove when the session is already mine, add otherwise.
                menu.findItem(mSelectedSession.isMine() ? R.id.remove_from_myschedule_menu_item : R.id.add_to_myschedule_menu_item).setVisible(false);
            }

            if (AttendeeApp.isUserAuthenticated()) {
                menu.findItem(R.id.settings_menu_item).setVisible(true);
            }

            // Exhibitor scanning needs a camera, a logged-in user and the exhibitor feature turned
            // on in AttendeeApp.
            if (this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA) && AttendeeApp.isUserAuthenticated() && AttendeeApp.isMyExhibitorEnabled()) {
                menu.findItem(R.id.scan_exhibitors_menu_item).setVisible(true);
            }

            menu.findItem(R.id.icon_help_menu_item).setVisible(true);
        } catch (NullPointerException ex) {

        }
        // Returning true keeps the menu displayed.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every id, handled or not, ends with true, and the base class's handler is never called
        // from here.
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation just finishes this screen, returning to whatever started it.
                finish();
                break;
            case R.id.settings_menu_item: {
                Intent settingsIntent = new Intent(this, SettingsActivity.class);
                startActivity(settingsIntent);
                break;
            }
            case R.id.scan_exhibitors_menu_item: {
                AppTracker.TrackEventScanExhibitorSessionInfo(mSessionUid);
                Intent scanIntent = new Intent(this, CaptureActivity.class);
                // Starts the scanner with CLEAR_TOP and NEW_TASK, passing the menu item's title as
                // HOME_TITLE and request code 0.
                scanIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                scanIntent.putExtra("HOME_TITLE", item.getTitle());
                startActivityForResult(scanIntent, 0);
                break;
            }
            case R.id.icon_help_menu_item: {
                Intent iconHelpIntent = new Intent(this, IconsHelpActivity.class);
                // The help screen is told which help image to show through the resourceId extra.
                iconHelpIntent.putExtra("resourceId", R.drawable.img_help_event_details);
                startActivity(iconHelpIntent);
                break;
            }
            default:
                break;
        }
        return true;
    }

    @Override
    public void onCalendarEventAdded(long eventID, String uid) {
        AppTracker.TrackEventAddToCalendarSessionInfo(uid);

        Toast toast = Toast.makeText(this, R.string.toast_session_added_to_calendar, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.BOTTOM, 0, 0);
        toast.show();

        // Stores the new event id on mSelectedSession, the session last chosen by a click, marks
        // the record dirty and saves the shared context.
        mSelectedSession.setCalendarEventId(eventID);
        mSelectedSession.setRecordDirty(true);
        ManagedObjectContext.getInstance().save();
    }

    @Override
    public void onCalendarEventRemoved(String uid) {
        AppTracker.TrackEventRemoveFromCalendarSessionInfo(uid);

        Toast toast = Toast.makeText(this, R.string.toast_session_removed_from_calendar, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.BOTTOM, 0, 0);
        toast.show();
        // Zero is the value the icon code reads as not in the calendar.
        mSelectedSession.setCalendarEventId(0);
        mSelectedSession.setRecordDirty(true);
        ManagedObjectContext.getInstance().save();
    }

    @Override
    public void onCalendarEventError(int errorCode) {
        Toast toast = Toast.makeText(this, R.string.unable_to_find_calendar, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.BOTTOM, 0, 0);
        toast.show();
        // Rebuilds the options menu after reporting that no calendar could be used.
        supportInvalidateOptionsMenu();
    }

    /**
     * Updates and runs the sponsor ad banner
     */
    private void updateSponsor() {
        // A null sponsor means none is available, and the banner is hidden in the else branch
        // below.
        displayedSponsor = SponsorsManager.getInstance().getNextSponsor();

        if (displayedSponsor != null) {

            // Each tick replaces displayedSponsor with the next sponsor and reloads the image.
            sponsorRefreshTask = new Runnable() {

                @Override
                public void run() {
                    displayedSponsor = SponsorsManager.getInstance().getNextSponsor();
                    displayBanner();
                }
            };

            // Schedule a task to run every x number of seconds
            final TimerTask task = new TimerTask() {

                @Override
                public void run() {
                    // A TimerTask runs on the Timer's own thread, so the banner swap is posted to
                    // the image view to run on the UI thread.
                    adImageView.post(sponsorRefreshTask);
                }
            };

            // Rotation is scheduled only for two or more sponsors; with exactly one, the banner is
            // shown once and never changes.
            if (SponsorsManager.getInstance().getSponsorCount() > 1) {
                // With a timer already running nothing is scheduled or shown here, which keeps two
                // timers from rotating at once; onPause clears the field, so each resume schedules
                // again.
                if (timer == null) {
                    timer = new Timer();
                    // The first tick waits one period, so the banner shown on the next line stays
                    // up. The period comes from R.integer.banner_rotation_duration in
                    // milliseconds.
                    timer.schedule(task, getResources().getInteger(R.integer.banner_rotation_duration), getResources().getInteger(R.integer.banner_rotation_duration));
                    displayBanner();
                }
            } else {
                // Only display the banner once...
                displayBanner();
            }
        } else {
            // With no sponsor the banner view is removed from the layout.
            adImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Display the image...
     */
    private void displayBanner() {
        // Ion loads the sponsor's server image into the banner asynchronously; a null sponsor
        // hides the banner instead.
        if (displayedSponsor != null) {
            adImageView.setVisibility(View.VISIBLE);
            Ion.with(this).load(displayedSponsor.getServerLocation()).intoImageView(adImageView);
        } else {
            adImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Check if the first authentication call was made
     *
     * @return the stored "firstAuthSessionCall" flag
     */
    private static boolean isFirstAuthSessionCall() {
        // The flag reads false until it is stored.
        SharedPreferences prefs = AttendeeApp.getContext().getSharedPreferences("Settings", Context.MODE_PRIVATE);

        return prefs.getBoolean("firstAuthSessionCall", false);
    }

    @Override
    protected void onStart() {
        // Reports the screen view with the session uid before the base onStart runs.
        AnalyticUtil.sendScreenView(getEasyTracker(), getString(R.string.session_info_screen), mSessionUid);
        super.onStart();
    }

    @Override
    public void actionCompleted(WebAction webaction) {
        // Dismisses the current popup for every finished web action, then acts only on
        // SetSessionFlagsWebAction.
        PopupManager.getInstance(getSupportFragmentManager()).dismissCurrentPopup();
        // Success with the session no longer dirty means the change was applied; the result may
        // still carry an error text for this session's uid.
        if (webaction.success() && webaction instanceof SetSessionFlagsWebAction && !mSelectedSession.isDirty()) {
            String errorMsg = ((SetSessionFlagsWebAction) webaction).getErrorDescription(mSelectedSession.getUID());

            if (!TextUtils.isEmpty(errorMsg)) {
                // The title is the remove one when the session is mine and the add one otherwise,
                // and the server's text becomes the message.
                mAddorRemoveEventAlertDialog = new AttendeeAlertDialog(this, 0, null, mSelectedSession.isMine() ? R.string.remove_event_alert_title : R.string.add_event_alert_title, 0, errorMsg, R.string.ok_button, 0, 0, null, null);

            } else {
                // The toast goes through addorRemoveFromSchHandler, which also rebuilds the
                // options menu.
                Message theMessage = this.addorRemoveFromSchHandler.obtainMessage();
                String toastMessage = "";
                // Mine after the change means the session was added: its own alert message, when
                // non-empty, replaces the default added text; otherwise the removed text is used.
                if (mSelectedSession != null && mSelectedSession.isMine()) {
                    //Use the session's custom message if present
                    if (mSelectedSession.getAlertmessage() != null && !mSelectedSession.getAlertmessage().equals("")) {
                        toastMessage = mSelectedSession.getAlertmessage();
                    } else {
                        toastMessage = getResources().getString(R.string.toast_session_added_to_schedule);
                    }
                } else {
                    toastMessage = getResources().getString(R.string.toast_session_removed_from_schedule);
                }
                Bundle messageBundle = new Bundle(1);
                messageBundle.putString(TOAST_MESSAGE_KEY, toastMessage);
                theMessage.setData(messageBundle);
                addorRemoveFromSchHandler.sendMessage(theMessage);
            }
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.cancel();
            }
        } else if (webaction instanceof SetSessionFlagsWebAction && mSelectedSession.isDirty()) {

            // Reached when a flag update leaves the session dirty, whether or not the call
            // succeeded; the user is told to try again, and the title uses the state before the
            // undo below, where not mine means a removal was attempted.
            mAddorRemoveEventAlertDialog = new AttendeeAlertDialog(this, 0, null, !mSelectedSession.isMine() ? R.string.remove_event_alert_title : R.string.add_event_alert_title, R.string.nonetwork_try_again, "", R.string.ok_button, 0, 0, null, null);

            // reset record_dirty
            mSelectedSession.setDirty(false);
            // Clears the dirty flag and flips mine back to its value before the attempted change,
            // then saves, so the stored flag returns to its earlier value.
            mSelectedSession.setMine(!mSelectedSession.mine);
            ManagedObjectContext.getInstance().save();
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.cancel();
            }
        }
    }

    @Override
    public void dataUpdateDidFinish(String notificationKey) {
        super.dataUpdateDidFinish(notificationKey);

    }

    /**
     * Show the correct fragment for the given popup type
     */
    public void showDialogForPopupType(Bundle bundle, PopupManager.PopupType popupType, PopupManager.PopupListener listener, int recyclerViewItemId) {
        // Every popup goes through the shared PopupManager; the listener's onPopupDismiss is where
        // rows and icons are refreshed afterwards.
        PopupManager.getInstance(getSupportFragmentManager()).showDialogForType(popupType, bundle, listener, recyclerViewItemId);
    }


    /**
     * Adds the session to or removes it from the device calendar
     */
    private void exportToCal(String sessionUID) {
        // Without WRITE_CALENDAR this call only requests the permission and ends without opening
        // the calendar dialog.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {

            // Both branches make the same request with MY_PERMISSIONS_REQUEST_WRITE_CALENDAR.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_CALENDAR)) {

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_CALENDAR},
                        AttendeeAppConstants.MY_PERMISSIONS_REQUEST_WRITE_CALENDAR);

            } else {

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_CALENDAR},
                        AttendeeAppConstants.MY_PERMISSIONS_REQUEST_WRITE_CALENDAR);
            }
        } else {
            // This local shadows the field of the same name. Both callers pass a session's
            // getUID().
            final Session mSelectedSession = Session.getSession(ManagedObjectContext.getInstance(), sessionUID, AttendeeApp.getCurrentShow());
            // Cleared before the new dialog is built; the add listener reads this field when
            // clicked, which is after the assignment below has run.
            mCalendarAlertDialog = null;
            if (mSelectedSession != null) {
                // An id of zero or less means the session is not yet in the calendar, so the add
                // dialog is built; otherwise the remove dialog.
                if (mSelectedSession.getCalendarEventId() <= 0) {
                    // Analytics label: "(opd_id)" becomes the uid, and "(paid/fee)" becomes free
                    // only when the session is eligible to add and costs under 1.00, else paid. An
                    // eligible session at 0.50 reports free; one at 1.00, or any ineligible one,
                    // reports paid.
                    AnalyticUtil.sendClickEventTrack(getEasyTracker(), getString(R.string.ui_event_category), getString(R.string.button_press_action), getString(R.string.add_to_schedule_track_button).replace("(opd_id)", mSelectedSession.getUID()).replace("(paid/fee)", mSelectedSession.isEligibleToAdd() && !(mSelectedSession.getCost() >= 1.00) ? "free" : "paid"));
                    // Used as both the positive and negative listener; only BUTTON_POSITIVE does
                    // anything, so the cancel button takes no action here.
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (DialogInterface.BUTTON_POSITIVE == which) {
                                CalendarManager calendarManager = new CalendarManager(EventInfoActivity.this);
                                calendarManager.setDialogIcon(getResources().getDrawable(R.drawable.icon_notification));
                                calendarManager.setOnCalendarEventListener(EventInfoActivity.this);
                                dialog.dismiss();
                                // Passes start and end as epoch milliseconds with the show's time
                                // zone, the confirmation dialog and the current event id; results
                                // return through this activity's OnCalendarEventListener methods.
                                calendarManager.addEventToCalendar(mSelectedSession.getUID(), mSelectedSession.getName(), mSelectedSession.getDescription(), mSelectedSession.getLocation(), mSelectedSession.getDateTime().getTime(), mSelectedSession.getEndDateTime().getTime(), TimeZone.getTimeZone(AttendeeApp.getShowTimeZone()), EventInfoActivity.this.mCalendarAlertDialog.dialog, mSelectedSession.getCalendarEventId());
                            }
                        }
                    };

                    mCalendarAlertDialog = new AttendeeAlertDialog(this, 0, null, R.string.add_calendar_event_alert_title, R.string.add_calendar_event_alert_message, "", 0, R.string.add, R.string.cancel_button_title, listener, listener);
                } else {
                    AnalyticUtil.sendClickEventTrack(getEasyTracker(), getString(R.string.ui_event_category), getString(R.string.button_press_action), getString(R.string.remove_from_calendar_track_button).replace("(opd_id)", mSelectedSession.getUID()).replace("(paid/fee)", mSelectedSession.isEligibleToAdd() && !(mSelectedSession.getCost() >= 1.00) ? "free" : "paid"));
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (DialogInterface.BUTTON_POSITIVE == which) {
                                CalendarManager calendarManager = new CalendarManager(EventInfoActivity.this);
                                calendarManager.setOnCalendarEventListener(EventInfoActivity.this);
                                dialog.dismiss();
                                // Removal needs the stored event id; onCalendarEventRemoved then
                                // resets the id to 0.
                                calendarManager.removeEventFromCalendar(mSelectedSession.getCalendarEventId(), mSelectedSession.getUID());
                            }
                        }
                    };

                    mCalendarAlertDialog = new AttendeeAlertDialog(this, 0, null, R.string.remove_event_alert_title, R.string.remove_event_calendar_alert_message, "", 0, R.string.remove_btn_text, R.string.cancel_button_title, listener, listener);
                }
            }

        }
    }

    /**
     * Collects the show's session banner filter groups into bannerFields, which every header and
     * card bind reads.
     */
    public void getBannerItemsForSession() {
        // In LIKE, _ matches any single character, so '%SES_%' matches every type containing SES
        // followed by at least one more character.
        String sessionFilterGroup = "a.isBanner=1 AND a.type";
        sessionFilterGroup += " LIKE '%SES_%'";


        String filterGroupType = null;
        // Guests have the SES_MINE, SES_NOTE and SES_RANK types excluded; for a signed-in user the
        // NOT IN list is left empty.
        if (AttendeeApp.isUserAuthenticated()) {
            filterGroupType = "a.type NOT IN (";
        } else {
            filterGroupType = "a.type NOT IN ('SES_MINE','SES_NOTE','SES_RANK'";
        }
        filterGroupType += ")";
        // The cursor is walked by position and closed once the loop ends.
        Cursor filterGroupController = ManagedObjectContext.getInstance().queryFilterRelatedEntities(Show_FilterGroup.class, FilterMaster.class, FilterGroup.class, filterGroupType, FilterActivity.FILTER_COLUMNS, sessionFilterGroup, "uid", true);
        for (int ii = 0; ii < filterGroupController.getCount(); ii++) {
            if (filterGroupController.moveToPosition(ii)) {
                String mType = filterGroupController.getString(filterGroupController.getColumnIndex("type"));
                int isDrillDown = filterGroupController.getInt(filterGroupController.getColumnIndex("isDrillDown"));
                int isBanner = filterGroupController.getInt(filterGroupController.getColumnIndex("isBanner"));
                String mUid = filterGroupController.getString(filterGroupController.getColumnIndex("uid"));
                String mName = filterGroupController.getString(filterGroupController.getColumnIndex("name"));

                String fontUid = filterGroupController.getString(filterGroupController.getColumnIndex("fontUid"));
                FilterFont font = ManagedObjectContext.getInstance().findFilterFontByUID(fontUid);

                //Filters can be a banner or drill down at the same time, for now can only be one or the other.
                if (isDrillDown == 0 && isBanner == 1) {
                    Log.e("Selected banner", mUid + "-----" + mType);
                    // Each accepted group is stored under its uid with its type, name and font;
                    // the row binders later pick groups by type.
                    bannerFields.addFilter(mUid, mType, mName);
                    bannerFields.addBannerFilterFont(mUid, mName, font);

                    //assigning selected filters for type SES_CAT and SES_ADD
                    if (mType.equals("SES_CAT") || mType.equals("SES_ADD")) {
                        // For SES_CAT and SES_ADD groups also stores the values from
                        // findSessionIdForFilterCriteriaByUID; the row binders check SES_ADD
                        // groups for the session's uid among these values.
                        bannerFields.addFilterSelectedValues(mUid, mType, mName, ManagedObjectContext.getInstance().findSessionIdForFilterCriteriaByUID(mUid));
                    }
                }
            }
        }
        // The cursor is released here and not used again.
        filterGroupController.close();
    }

    /**
     * Collects the show's speaker banner filter groups into mSpeakerBannerFields, in the same way
     * as the session version.
     */
    public void getBannerItemsForSpeaker() {
        String speakerFilterGroup = "a.isBanner=1 AND a.type";
        speakerFilterGroup += " LIKE '%SPK_%'";

        String filterGroupType = null;
        if (AttendeeApp.isUserAuthenticated()) {
            filterGroupType = "a.type NOT IN (";
        } else {
            // Guests have the SPK_MINE, SPK_NOTE and SPK_RANK types excluded; for a signed-in user
            // the NOT IN list is left empty.
            filterGroupType = "a.type NOT IN ('SPK_MINE','SPK_NOTE','SPK_RANK'";
        }
        filterGroupType += ")";
        Cursor filterGroupController = ManagedObjectContext.getInstance().queryFilterRelatedEntities(Show_FilterGroup.class, FilterMaster.class, FilterGroup.class, filterGroupType, FilterActivity.FILTER_COLUMNS, speakerFilterGroup, "sequence", true);

        for (int ii = 0; ii < filterGroupController.getCount(); ii++) {
            if (filterGroupController.moveToPosition(ii)) {
                String mType = filterGroupController.getString(filterGroupController.getColumnIndex("type"));
                int isDrillDown = filterGroupController.getInt(filterGroupController.getColumnIndex("isDrillDown"));
                int isBanner = filterGroupController.getInt(filterGroupController.getColumnIndex("isBanner"));
                String mUid = filterGroupController.getString(filterGroupController.getColumnIndex("uid"));
                String mName = filterGroupController.getString(filterGroupController.getColumnIndex("name"));

                String fontUid = filterGroupController.getString(filterGroupController.getColumnIndex("fontUid"));
                FilterFont font = ManagedObjectContext.getInstance().findFilterFontByUID(fontUid);

                //Filters can be a banner or drill down at the same time, for now can only be one or the other.
                if (isDrillDown == 0 && isBanner == 1) {
                    mSpeakerBannerFields.addFilter(mUid, mType, mName);
                    mSpeakerBannerFields.addBannerFilterFont(mUid, mName, font);

                    //assigning selected filters for types SPK_ADD, SPK_NOTE, SPK_RANK and SPK_MINE
                    if (mType.equals("SPK_ADD") || mType.equals("SPK_NOTE") || mType.equals("SPK_RANK") || mType.equals("SPK_MINE")) {
                        // For these four types stores the values from
                        // findSpeakerIdForFilterCriteriaByUID; generateSpeakersName checks only
                        // the SPK_ADD groups' values against the speaker's uid.
                        mSpeakerBannerFields.addFilterSelectedValues(mUid, mType, mName, ManagedObjectContext.getInstance().findSpeakerIdForFilterCriteriaByUID(mUid));
                    }
                }
            }
        }
        filterGroupController.close();
    }

    /***
     * Shows or Hides Toolbar actions
     *
     * @param visiblity true to show the actions, false to hide them
     */
    private void showToolbarActions(boolean visiblity) {
        // The fade-in lasts 300 ms and slows down toward its end.
        Animation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        fadeIn.setDuration(300);

        Animation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        // The fade-out waits 1000 ms after it starts before its 300 ms fade.
        fadeOut.setStartOffset(1000);
        fadeOut.setDuration(300);

        AnimationSet animation = new AnimationSet(false);
        animation.addAnimation(fadeIn);
        animation.addAnimation(fadeOut);

        // Changes the strip only when its state differs, so repeated scroll callbacks do not
        // restart the animation.
        if (visiblity && sessionInfoMenu.getVisibility() == View.GONE) {
            sessionInfoMenu.setAnimation(fadeIn);
            sessionInfoMenu.setVisibility(View.VISIBLE);
        } else if (!visiblity && sessionInfoMenu.getVisibility() == View.VISIBLE) {
            sessionInfoMenu.setAnimation(fadeOut);
            sessionInfoMenu.setVisibility(View.GONE);
        }
    }

    /**
     * Fills up to four slots of a CategoryClass in the map's iteration order; entries past the
     * fourth are ignored, and a null font falls back to a fixed color and no icon. Callers pad the
     * map to at least four entries with null-valued keys "0", "1" and so on.
     */
    public void setBannerCategory(Map<String, FilterFont> featuredCategory, CategoryClass bannerView) {
        int i = 1;
        for (String category : featuredCategory.keySet()) {
            switch (i) {
                case 1:
                    bannerView.setCategoryOne(category, featuredCategory.get(category) == null ? "#0B365E" : featuredCategory.get(category).getColorCode(), featuredCategory.get(category) == null ? null : featuredCategory.get(category).fontAwesomeCode);
                    break;
                case 2:
                    bannerView.setCategoryTwo(category, featuredCategory.get(category) == null ? "#0B365E" : featuredCategory.get(category).getColorCode(), featuredCategory.get(category) == null ? null : featuredCategory.get(category).fontAwesomeCode);
                    break;
                case 3:
                    bannerView.setCategoryThree(category, featuredCategory.get(category) == null ? "#0B365E" : featuredCategory.get(category).getColorCode(), featuredCategory.get(category) == null ? null : featuredCategory.get(category).fontAwesomeCode);
                    break;
                case 4:
                    bannerView.setCategoryFour(category, featuredCategory.get(category) == null ? "#0B365E" : featuredCategory.get(category).getColorCode(), featuredCategory.get(category) == null ? null : featuredCategory.get(category).fontAwesomeCode);
                    break;
            }
            i++;
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // CENTER_INSIDE keeps the banner's aspect ratio in landscape, and FIT_XY stretches it to
        // fill the view in portrait.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            adImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            adImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the popup fragments held by the shared PopupManager.
        PopupManager.getInstance(getSupportFragmentManager()).destroyFragments();
    }

    /**
     * Created on the main thread along with the activity, so handleMessage runs there; it shows
     * the toast text from the bundle and rebuilds the options menu so the schedule item matches
     * the new state.
     */
    final Handler addorRemoveFromSchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String toastMessage = msg.getData().getString(TOAST_MESSAGE_KEY);
            Toast toast = Toast.makeText(EventInfoActivity.this, toastMessage, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            supportInvalidateOptionsMenu();
        }
    };

    /**
     * Rows come from the session map: position 0 binds as the header for sessions.get(0), and each
     * later position binds as a card.
     */
    public class EventInfoAdapter extends RecyclerView.Adapter {
        private List<Session> sessions;
        private String primarySession = "";
        private ManagedObjectContext context = ManagedObjectContext.getInstance();
        /**
         * When the show's flag is on, card titles are prefixed with the session uid.
         */
        private boolean shouldShowSession = Show.getShow(ManagedObjectContext.getInstance()).isShouldPrependSessionUid();
        /**
         * Parent used in the "part of" and "more from" texts; null when the map holds neither
         * parent key.
         */
        private Session parentSession;
        private Map<String, Session> sessionHashMap;
        /**
         * Map keys in iteration order; keys[i] labels the row at position i and decides its tag.
         */
        private String[] keys;

        EventInfoAdapter(Map<String, Session> sessionMap) {
            // A session under the true key becomes parentSession and is removed from the caller's
            // map, so it neither counts in getItemCount nor gets a row.
            if (sessionMap.get(PARENT_SESSION_TRUE_KEY) != null) {
                parentSession = sessionMap.get(PARENT_SESSION_TRUE_KEY);
                sessionMap.remove(PARENT_SESSION_TRUE_KEY);
            } else {
                parentSession = sessionMap.get(PARENT_SESSION_FALSE_KEY);
            }

            this.sessionHashMap = sessionMap;
            // keys and sessions are both read from the same map after the removal; position i
            // pairs keys[i] with sessions.get(i).
            keys = this.sessionHashMap.keySet().toArray(new String[this.sessionHashMap.size()]);
            sessions = new ArrayList<Session>(sessionHashMap.values());
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
            RecyclerView.ViewHolder holder;
            // The second argument is the view type, which getItemViewType sets to the position, so
            // only position 0 gets the header layout.
            switch (position) {
                case 0:
                    View v1 = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.session_detail_header, viewGroup, false);
                    holder = new HeaderViewHolder(v1);
                    break;
                default:
                    View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.session_detail_card_layout, viewGroup, false);
                    holder = new ViewHolder(v);
                    break;
            }
            return holder;
        }

        @Override
        public int getItemCount() {
            // One row per remaining map entry, the header included.
            return sessionHashMap.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Each position is its own view type, so a holder is only ever reused for the same
            // position.
            return position;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
            // Dispatches by holder class, which follows from the layout chosen for the position.
            if (viewHolder instanceof HeaderViewHolder) {
                setHeaderView(viewHolder, position);
            } else if (viewHolder instanceof ViewHolder) {
                setAdapterView(viewHolder, position);
            }
        }

        private void setHeaderView(final RecyclerView.ViewHolder viewHolder, final int position) {
            // The header always shows sessions.get(0); storing it in headerSession lets the
            // toolbar buttons act on it.
            final Session session = sessions.get(position);
            headerSession = session;
            // The header's key, shown as the tag text at first and then replaced or hidden by the
            // child check further down.
            String tagName = keys[0];
            String parentSessionName = "";

            if (parentSession != null && !TextUtils.isEmpty(parentSession.getName())) {
                parentSessionName = parentSession.getName();
            }

            String imageUrl = session.getImageURL();

            if (!TextUtils.isEmpty(session.getName())) {
                ((HeaderViewHolder) viewHolder).sessionNameTextView.setText(session.getName());
            }

            if (!TextUtils.isEmpty(tagName)) {
                ((HeaderViewHolder) viewHolder).sessionHeaderPartOfSessionTextView.setText(tagName);
            }

            if (!TextUtils.isEmpty(session.getDateString())) {
                ((HeaderViewHolder) viewHolder).sessionHeaderDateTextView.setText(session.getDateString());
            }

            if (AttendeeApp.isUserAuthenticated() && !TextUtils.isEmpty(session.getSessionEval())) {
                ((HeaderViewHolder) viewHolder).sessionHeaderEvaluation.setVisibility(View.VISIBLE);
                ((HeaderViewHolder) viewHolder).sessionEvalCardView.setVisibility(View.VISIBLE);
                // The evaluation value must hold a link and its text separated by |: for "U|T" the
                // header shows text T linking to U, and LinkMovementMethod makes the link
                // tappable.
                String evals[] = session.getSessionEval().split(Pattern.quote("|"));
                String html = "<a href=\"" + evals[0] + "\">" + evals[1] + "</a>";
                ((HeaderViewHolder) viewHolder).sessionHeaderEvaluation.setText(Html.fromHtml(html));
                ((HeaderViewHolder) viewHolder).sessionHeaderEvaluation.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                ((HeaderViewHolder) viewHolder).sessionEvalCardView.setVisibility(View.GONE);
            }

            Date startDate = session.getDateTime();
            Date endDate = session.getEndDateTime();

            // One calendar is reused: set first to the start to read its time and day of month,
            // then to the end.
            Calendar sessionCalendar = AttendeeCalendar.getNewCalendar();
            sessionCalendar.setTime(startDate);

            String startTime = AttendeeApp.formatTime(sessionCalendar.getTime());
            int startDay = sessionCalendar.get(Calendar.DAY_OF_MONTH);

            // Prints weekday, month, day and year in US English in the show's time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("E, MMM dd, yyyy", Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone(AttendeeApp.getShowTimeZone()));
            String startDayString = sdf.format(sessionCalendar.getTime());

            sessionCalendar.setTime(endDate);
            String endTime = AttendeeApp.formatTime(sessionCalendar.getTime());

            // Different day-of-month values put start and end on two lines, each with its own
            // date; the same day gives one line of date, start and "-" end, and hides the end
            // line.
            if (startDay != sessionCalendar.get(Calendar.DAY_OF_MONTH)) {
                String endDayString = sdf.format(endDate);
                ((HeaderViewHolder) viewHolder).sessionHeaderDateTextView.setText(startDayString + " " + startTime);
                ((HeaderViewHolder) viewHolder).sessionHeaderEndDateTextView.setText(endDayString + " " + endTime);
            } else {
                ((HeaderViewHolder) viewHolder).sessionHeaderDateTextView.setText(startDayString + " " + startTime + "-" + endTime);
                ((HeaderViewHolder) viewHolder).sessionHeaderEndDateTextView.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(session.getLocation())) {
                ((HeaderViewHolder) viewHolder).sessionHeaderLocation.setText(session.getLocation());
            }

            // Stores the header session's uid; card binds pass it to the handout and credit hour
            // builders, so those sections show the header session's data.
            primarySession = session.getUID();
            // Only a header keyed as a child shows "part of" with the parent's name in upper case,
            // and only when that name is known; every other case hides the line.
            if (keys[0].equals(CHILD__KEY)) {
                if (!TextUtils.isEmpty(parentSessionName)) {
                    ((HeaderViewHolder) viewHolder).sessionHeaderPartOfSessionTextView.setText(getResources().getString(R.string.part_of) + " " + parentSessionName.toUpperCase());
                    ((HeaderViewHolder) viewHolder).sessionHeaderPartOfSessionTextView.setVisibility(View.VISIBLE);
                } else {
                    ((HeaderViewHolder) viewHolder).sessionHeaderPartOfSessionTextView.setVisibility(View.GONE);
                }
            } else {
                ((HeaderViewHolder) viewHolder).sessionHeaderPartOfSessionTextView.setVisibility(View.GONE);
            }

            // The header rating icon shows only when session ranking is on, in the accent color
            // once a rating exists.
            if (isSessionRatingEnabled) {
                ((HeaderViewHolder) viewHolder).sessionHeaderRatingBar.setVisibility(View.VISIBLE);

                if (session.isRateAdded()) {
                    ((HeaderViewHolder) viewHolder).sessionHeaderRatingBar.setSymbol(getString(R.string.fa_rate_on));
                    ((HeaderViewHolder) viewHolder).sessionHeaderRatingBar.setTextColor(getResources().getColor(R.color.accent_color));
                } else {
                    ((HeaderViewHolder) viewHolder).sessionHeaderRatingBar.setSymbol(getString(R.string.fa_rate_off));
                    ((HeaderViewHolder) viewHolder).sessionHeaderRatingBar.setTextColor(getResources().getColor(R.color.icon_color));
                }
            } else {
                ((HeaderViewHolder) viewHolder).sessionHeaderRatingBar.setVisibility(View.GONE);
            }

            // The header note icon follows the stored note body for this session, while the
            // toolbar note icon follows isNoteAdded.
            SessionNote sessionNote = ManagedObjectContext.getInstance().findSessionNotesBySessionUid(session.getUID());
            if (sessionNote != null && !TextUtils.isEmpty(sessionNote.getBody())) {
                ((HeaderViewHolder) viewHolder).sessionHeaderNoteButton.setTextColor(getResources().getColor(R.color.accent_color));
                ((HeaderViewHolder) viewHolder).sessionHeaderNoteButton.setSymbol(getResources().getString(R.string.fa_note));
            } else {
                ((HeaderViewHolder) viewHolder).sessionHeaderNoteButton.setTextColor(getResources().getColor(R.color.icon_color));
                ((HeaderViewHolder) viewHolder).sessionHeaderNoteButton.setSymbol(getResources().getString(R.string.fa_notes_hollow));
            }

            if (session.isMine()) {
                ((HeaderViewHolder) viewHolder).sessionHeaderAddButton.setSymbol(getResources().getString(R.string.fa_remove));
                ((HeaderViewHolder) viewHolder).sessionHeaderAddButton.setTextColor(getResources().getColor(R.color.accent_color));
            } else {
                ((HeaderViewHolder) viewHolder).sessionHeaderAddButton.setSymbol(getResources().getString(R.string.fa_add));
                ((HeaderViewHolder) viewHolder).sessionHeaderAddButton.setTextColor(getResources().getColor(R.color.icon_color));
            }

            if (session.getCalendarEventId() > 0) {
                ((HeaderViewHolder) viewHolder).sessionHeaderCalendarButton.setTextColor(getResources().getColor(R.color.accent_color));
                ((HeaderViewHolder) viewHolder).sessionHeaderCalendarButton.setSymbol(getResources().getString(R.string.fa_remove_from_calendar));
            } else {
                ((HeaderViewHolder) viewHolder).sessionHeaderCalendarButton.setTextColor(getResources().getColor(R.color.icon_color));
                ((HeaderViewHolder) viewHolder).sessionHeaderCalendarButton.setSymbol(getResources().getString(R.string.fa_add_to_calendar));
            }


            //Bio
            if (!TextUtils.isEmpty(session.getDescription())) {
                ((HeaderViewHolder) viewHolder).sessionBio.loadData(session.getDescription(), "text/html", "utf-8");
                ((HeaderViewHolder) viewHolder).sessionBio.setVisibility(View.VISIBLE);
                ((HeaderViewHolder) viewHolder).sessionHeaderDescription.setVisibility(View.VISIBLE);
            } else { //If no bio hide label as well
                ((HeaderViewHolder) viewHolder).sessionBio.setVisibility(View.GONE);
                ((HeaderViewHolder) viewHolder).sessionHeaderDescription.setVisibility(View.GONE);
                ((HeaderViewHolder) viewHolder).sessionDescriptionCardView.setVisibility(View.GONE);
            }

            //Image
            if (!TextUtils.isEmpty(imageUrl)) {
                // Ion loads the header image asynchronously; a missing url hides the image view
                // instead.
                Ion.with(EventInfoActivity.this).load(imageUrl).intoImageView(((HeaderViewHolder) viewHolder).sessionImage);
            } else {
                ((HeaderViewHolder) viewHolder).sessionImage.setVisibility(View.GONE);
            }

            //Categories
            double cost = session.getCost();
            // Banner candidates: each matching filter adds its name and font. Keys are filter
            // names, so two filters with the same name share one entry.
            boolean isSoldOut = session.getIsSoldOut();
            boolean isEligibleToAdd = session.isEligibleToAdd();
            boolean mySession = session.isMine();
            boolean isRateAdded = session.isRateAdded();
            boolean isNoteAdded = session.isNoteAdded();

            Map<String, FilterFont> banners = new HashMap<String, FilterFont>();
            if (mySession && bannerFields.containsFilterType("SES_MINE")) {
                FilterItem.FilterItemData mySesBanner = bannerFields.getFilterType("SES_MINE");
                banners.put(mySesBanner.getSelectedFilterName(), mySesBanner.getBannerFont());
            }
            if (isRateAdded && bannerFields.containsFilterType("SES_RANK")) {
                FilterItem.FilterItemData rankBanner = bannerFields.getFilterType("SES_RANK");
                banners.put(rankBanner.getSelectedFilterName(), rankBanner.getBannerFont());
            }
            if (isNoteAdded && bannerFields.containsFilterType("SES_NOTE")) {
                FilterItem.FilterItemData sesNoteBanner = bannerFields.getFilterType("SES_NOTE");
                banners.put(sesNoteBanner.getSelectedFilterName(), sesNoteBanner.getBannerFont());
            }
            // A cost of 1.00 or more counts as paid and anything lower as free; for example 0.99
            // picks SES_FREE when that filter exists.
            if (cost >= 1.00 && bannerFields.containsFilterType("SES_PAID")) {
                FilterItem.FilterItemData paidSesBanner = bannerFields.getFilterType("SES_PAID");
                banners.put(paidSesBanner.getSelectedFilterName(), paidSesBanner.getBannerFont());

            } else if (cost < 1.00 && bannerFields.containsFilterType("SES_FREE")) {
                FilterItem.FilterItemData freeSesBanner = bannerFields.getFilterType("SES_FREE");
                banners.put(freeSesBanner.getSelectedFilterName(), freeSesBanner.getBannerFont());

            }

            if (isSoldOut && bannerFields.containsFilterType("SES_SOLD")) {
                FilterItem.FilterItemData soldSesBanner = bannerFields.getFilterType("SES_SOLD");
                banners.put(soldSesBanner.getSelectedFilterName(), soldSesBanner.getBannerFont());
            }
            if (!isEligibleToAdd && bannerFields.containsFilterType("SES_REST")) {
                FilterItem.FilterItemData restrictedSesBanner = bannerFields.getFilterType("SES_REST");
                banners.put(restrictedSesBanner.getSelectedFilterName(), restrictedSesBanner.getBannerFont());
            }
            // SES_ADD groups apply when their stored values include this session's uid.
            if (bannerFields.containsFilterType("SES_ADD")) {
                String sessionUid = session.getUID();
                for (FilterItem.FilterItemData filterItem : bannerFields.getFilterTypes("SES_ADD")) {
                    if (filterItem.mSelectedValueIds.contains(sessionUid)) {
                        banners.put(filterItem.getSelectedFilterName(), filterItem.getBannerFont());
                    }
                }
            }

            // Pads the map to four entries with keys "0", "1" and so on and null fonts; with one
            // banner, keys "0", "1" and "2" are added for four in all.
            if (banners.size() < 4) {
                int size = banners.size();
                for (int i = 0; i < (4 - size); i++) {
                    banners.put(i + "", null);
                }
            }

            // HashMap order decides which entry fills which of the four slots, and entries beyond
            // four are not shown; a null font gives the fixed color and no icon.
            int i = 1;
            for (String category : banners.keySet()) {
                switch (i) {
                    case 1:
                        ((HeaderViewHolder) viewHolder).sessionHeaderCardLayout.setCategoryOne(category, banners.get(category) == null ? "#0B365E" : banners.get(category).getColorCode(), banners.get(category) == null ? null : banners.get(category).fontAwesomeCode);
                        break;
                    case 2:
                        ((HeaderViewHolder) viewHolder).sessionHeaderCardLayout.setCategoryTwo(category, banners.get(category) == null ? "#0B365E" : banners.get(category).getColorCode(), banners.get(category) == null ? null : banners.get(category).fontAwesomeCode);
                        break;
                    case 3:
                        ((HeaderViewHolder) viewHolder).sessionHeaderCardLayout.setCategoryThree(category, banners.get(category) == null ? "#0B365E" : banners.get(category).getColorCode(), banners.get(category) == null ? null : banners.get(category).fontAwesomeCode);
                        break;
                    case 4:
                        ((HeaderViewHolder) viewHolder).sessionHeaderCardLayout.setCategoryFour(category, banners.get(category) == null ? "#0B365E" : banners.get(category).getColorCode(), banners.get(category) == null ? null : banners.get(category).fontAwesomeCode);
                        break;
                }
                i++;

            }


            // When the list holds only the header, speakers, handouts and credit hours are built
            // inside the header, after clearing its container so rebinding does not stack copies;
            // with cards present they are built on the cards instead.
            if (getItemCount() == 1) { //differenciates whether it is standalone session or session with child.
                ((HeaderViewHolder) viewHolder).sessionHeaderOtherInfo.removeAllViews();
                generateSpeakersName(viewHolder, position);

                // Handouts need a signed-in user who has this session in their schedule.
                if (AttendeeApp.isUserAuthenticated() && session.isMine()) {
                    generateHandoutsView(viewHolder, primarySession, position);
                }
                generateCreditHoursView(viewHolder, primarySession, position);
            }


            // One listener covers all four header buttons; its onPopupDismiss rebinds every row
            // and refreshes the toolbar.
            RecyclerViewClickListener listener = new RecyclerViewClickListener(((HeaderViewHolder) viewHolder).base, session, position);

            ((HeaderViewHolder) viewHolder).sessionHeaderAddButton.setOnClickListener(listener);
            ((HeaderViewHolder) viewHolder).sessionHeaderNoteButton.setOnClickListener(listener);
            ((HeaderViewHolder) viewHolder).sessionHeaderCalendarButton.setOnClickListener(listener);
            ((HeaderViewHolder) viewHolder).sessionHeaderRatingBar.setOnClickListener(listener);
        }

        private void setAdapterView(RecyclerView.ViewHolder viewHolder, int position) {
            // Card for sessions.get(position), labelled by keys[position].
            final Session session = sessions.get(position);
            String sessionName = session.getName();
            String tagName = keys[position];
            String parentSessionName = "";

            if (parentSession != null && !TextUtils.isEmpty(parentSession.getName())) {
                parentSessionName = parentSession.getName();
            }

            if (shouldShowSession) {
                // Html.fromHtml strips markup from the stored name; with the show flag on the
                // title reads "uid : name".
                sessionName = session.getUID() + " : " + Html.fromHtml(sessionName).toString();
            } else {
                sessionName = Html.fromHtml(sessionName).toString();
            }

            if (!TextUtils.isEmpty(tagName)) {
                ((ViewHolder) viewHolder).sessionDetailTagName.setText(tagName);
            }

            // Only the card stored under that key has its tag read "parent session".
            if (keys[position].equals(PARENT_SESSION_FALSE_KEY)) {
                ((ViewHolder) viewHolder).sessionDetailTagName.setText(getResources().getString(R.string.parent_session));
            } else if (keys[position].equals(OTHERS_KEY)) {
                ((ViewHolder) viewHolder).sessionDetailTagName.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(parentSessionName)) {
                    ((ViewHolder) viewHolder).sessionDetailTagName.setText(getResources().getString(R.string.more_from) + " " + parentSessionName.toUpperCase());
                }
            } else if (keys[position].equals(SESSION_KEY)) {
                ((ViewHolder) viewHolder).sessionDetailTagName.setVisibility(View.VISIBLE);
                ((ViewHolder) viewHolder).sessionDetailTagName.setText(getResources().getString(R.string.session));
            } else {
                ((ViewHolder) viewHolder).sessionDetailTagName.setVisibility(View.GONE);
            }

            ((ViewHolder) viewHolder).sessionCardLayout.setImage(session.getImageURL());
            ((ViewHolder) viewHolder).sessionCardLayout.setTitle(sessionName);

            // Non-parent cards get a green "part of" line when a parent name is known.
            if (!TextUtils.isEmpty(parentSessionName) && !session.getIsParent()) {
                ((ViewHolder) viewHolder).sessionCardLayout.setSecondaryText(getResources().getString(R.string.part_of) + " " + parentSessionName.toUpperCase(), getResources().getColor(R.color.dark_green));
            }

            ((ViewHolder) viewHolder).sessionCardLayout.setSessionLocation(session.getLocation());

            ((ViewHolder) viewHolder).sessionCardLayout.setSessionStartEndDate(session.getDateTime(), session.getEndDateTime());

            //Speakers
            List<Speaker> speakerList = ManagedObjectContext.getInstance().findAllSpeakersForSession(session.getID());
            // The card shows the first speaker's name plus the speaker count, or hides the
            // speakers line when the session has none.
            if (speakerList != null && speakerList.size() > 0) {
                String speakerName = speakerList.get(0).getFirstName() + " " + speakerList.get(0).getLastName();
                ((ViewHolder) viewHolder).sessionCardLayout.setSessionSpeakers(getResources().getString(R.string.speakers_label), speakerName, speakerList.size());
            } else {
                ((ViewHolder) viewHolder).sessionCardLayout.hideSpeakersTextView();
            }

            //Banner display
            double cost = session.getCost();
            boolean isSoldOut = session.getIsSoldOut();
            boolean isEligibleToAdd = session.isEligibleToAdd();
            boolean mySession = session.isMine();
            boolean isRateAdded = session.isRateAdded();
            boolean isNoteAdded = session.isNoteAdded();

            ((ViewHolder) viewHolder).sessionCardLayout.setRatingIcon(isRateAdded, getResources().getString(R.string.rate), isSessionRatingEnabled);
            ((ViewHolder) viewHolder).sessionCardLayout.setNoteIcon(isNoteAdded, getResources().getString(R.string.notes));
            ((ViewHolder) viewHolder).sessionCardLayout.setMyScheduleIcon((mySession ? 1 : 0), getResources().getString(R.string.my_session));
            ((ViewHolder) viewHolder).sessionCardLayout.setCalendarIcon(session.getCalendarEventId() > 0 ? true : false, getResources().getString(R.string.calendar));

            // Parent cards list their child sessions, and the activity is passed along with them.
            if (session.getIsParent()) {
                ArrayList<Session> childSessions = ManagedObjectContext.getInstance().getChildSessionsForParentSessionUID(session.getUID());
                ((ViewHolder) viewHolder).sessionCardLayout.setChildSessions(childSessions, EventInfoActivity.this);
            }

            // Same banner rules as the header; here the padded map goes to SessionCardLayout.
            Map<String, FilterFont> banners = new HashMap<String, FilterFont>();
            if (mySession && bannerFields.containsFilterType("SES_MINE")) {
                FilterItem.FilterItemData mySesBanner = bannerFields.getFilterType("SES_MINE");
                banners.put(mySesBanner.getSelectedFilterName(), mySesBanner.getBannerFont());
            }
            if (isRateAdded && bannerFields.containsFilterType("SES_RANK")) {
                FilterItem.FilterItemData rankBanner = bannerFields.getFilterType("SES_RANK");
                banners.put(rankBanner.getSelectedFilterName(), rankBanner.getBannerFont());
            }
            if (isNoteAdded && bannerFields.containsFilterType("SES_NOTE")) {
                FilterItem.FilterItemData sesNoteBanner = bannerFields.getFilterType("SES_NOTE");
                banners.put(sesNoteBanner.getSelectedFilterName(), sesNoteBanner.getBannerFont());
            }
            if (cost >= 1.00 && bannerFields.containsFilterType("SES_PAID")) {
                FilterItem.FilterItemData paidSesBanner = bannerFields.getFilterType("SES_PAID");
                banners.put(paidSesBanner.getSelectedFilterName(), paidSesBanner.getBannerFont());
            } else if (cost < 1.00 && bannerFields.containsFilterType("SES_FREE")) {
                FilterItem.FilterItemData freeSesBanner = bannerFields.getFilterType("SES_FREE");
                banners.put(freeSesBanner.getSelectedFilterName(), freeSesBanner.getBannerFont());
            }

            if (isSoldOut && bannerFields.containsFilterType("SES_SOLD")) {
                FilterItem.FilterItemData soldSesBanner = bannerFields.getFilterType("SES_SOLD");
                banners.put(soldSesBanner.getSelectedFilterName(), soldSesBanner.getBannerFont());
            }
            if (!isEligibleToAdd && bannerFields.containsFilterType("SES_REST")) {
                FilterItem.FilterItemData restrictedSesBanner = bannerFields.getFilterType("SES_REST");
                banners.put(restrictedSesBanner.getSelectedFilterName(), restrictedSesBanner.getBannerFont());
            }
            if (bannerFields.containsFilterType("SES_ADD")) {
                String sessionUid = session.getUID();
                for (FilterItem.FilterItemData filterItem : bannerFields.getFilterTypes("SES_ADD")) {
                    if (filterItem.mSelectedValueIds.contains(sessionUid)) {
                        banners.put(filterItem.getSelectedFilterName(), filterItem.getBannerFont());
                    }
                }
            }

            if (banners.size() < 4) {
                int size = banners.size();
                for (int i = 0; i < (4 - size); i++) {
                    banners.put(i + "", null);
                }
            }

            ((ViewHolder) viewHolder).sessionCardLayout.setBannerCategory(banners);


            ((ViewHolder) viewHolder).detailDetailOthers.removeAllViews();
            // After the card's detail container is cleared, speakers, handouts and credit hours
            // are rebuilt on every bind, and the builders keep them visible only on the last card.
            // The speakers come from mSpeakers and the handouts and credit hours from
            // primarySession, whatever this card's session is.
            generateSpeakersName(viewHolder, position);
            // The handout gate checks this card's own session, while the handout list comes from
            // primarySession.
            if (AttendeeApp.isUserAuthenticated() && session.isMine()) {
                generateHandoutsView(viewHolder, primarySession, position);
            }
            generateCreditHoursView(viewHolder, primarySession, position);


            ((ViewHolder) viewHolder).sessionCardLayout.setNoteIconClickListener(position, new RecyclerViewClickListener(((ViewHolder) viewHolder).base, session, position));

            ((ViewHolder) viewHolder).sessionCardLayout.setRatingClickListener(position, new RecyclerViewClickListener(((ViewHolder) viewHolder).base, session, position));

            ((ViewHolder) viewHolder).sessionCardLayout.setMyScheduleClickListener(position, new RecyclerViewClickListener(((ViewHolder) viewHolder).base, session, position));

            ((ViewHolder) viewHolder).sessionCardLayout.setCalendarClickListener(position, new RecyclerViewClickListener(((ViewHolder) viewHolder).base, session, position));

            ((ViewHolder) viewHolder).sessionCardLayout.setMainInfoLayoutClickListener(position, new RecyclerViewClickListener(((ViewHolder) viewHolder).base, session, position));
        }

        /***
         * Generate handouts view
         * @param viewHolder holder to add the handouts to
         * @param primarySession uid of the session whose handouts are shown
         * @param position adapter position of the holder
         */
        private void generateHandoutsView(RecyclerView.ViewHolder viewHolder, String primarySession, final int position) {
            // Looks up the session by the passed uid and then its handouts; a null or empty list
            // adds nothing.
            Session session = ManagedObjectContext.getInstance().findSessionByUID(primarySession);
            List<SessionHandout> sessionHandoutsList = ManagedObjectContext.getInstance().findRelatedEntities(Session_Handouts.class, session);

            if (sessionHandoutsList != null && sessionHandoutsList.size() > 0) {
                LayoutInflater inflater = (LayoutInflater) EventInfoActivity.this
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Reuses the additional-info layout, hiding its action table and main info area so
                // only the tag, disclaimer and links remain.
                View handoutView = inflater.inflate(R.layout.event_info_additional_view, null);
                LinearLayout additionalLayout = (LinearLayout) handoutView.findViewById(R.id.event_info_additonal_detail_layout);
                RelativeLayout cardInfoLayout = (RelativeLayout) handoutView.findViewById(R.id.card_info_main_layout);
                TextView tagTextView = (TextView) handoutView.findViewById(R.id.session_detail_other_tag);
                tagTextView.setText(getResources().getString(R.string.session_handouts));
                TableLayout actionLayout = (TableLayout) handoutView.findViewById(R.id.session_action_layout);
                tagTextView.setVisibility(View.VISIBLE);
                actionLayout.setVisibility(View.GONE);
                cardInfoLayout.setVisibility(View.GONE);

                // Disclaimer text above the links, followed by a one-pixel gray divider.
                TextView handoutDisclaimerTexView = new TextView(EventInfoActivity.this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(LEFT_MARGIN, 0, RIGHT_MARGIN, 10);
                handoutDisclaimerTexView.setLayoutParams(params);
                handoutDisclaimerTexView.setTextSize(14);
                handoutDisclaimerTexView.setTextColor(getResources().getColor(R.color.secondary_text_color));
                handoutDisclaimerTexView.setText(getString(R.string.session_handouts_disclaimer_txt));

                // lineParams is shared by the disclaimer divider and every divider between
                // handouts.
                LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                View disLineView = new View(EventInfoActivity.this);
                disLineView.setBackgroundColor(getResources().getColor(R.color.gray));
                lineParams.setMargins(LEFT_MARGIN, LINE_BOTTOM_MARGIN, RIGHT_MARGIN, BOTTOM_MARGIN);
                disLineView.setLayoutParams(lineParams);

                additionalLayout.addView(handoutDisclaimerTexView);
                additionalLayout.addView(disLineView);
                int index = 0;
                // Each handout becomes a blue, tappable text line showing its name.
                for (final SessionHandout sessionHandout : sessionHandoutsList) {
                    TextView handoutTexView = new TextView(EventInfoActivity.this);
                    handoutTexView.setLayoutParams(params);
                    handoutTexView.setTextSize(16);
                    handoutTexView.setTextColor(Color.BLUE);
                    handoutTexView.setText(sessionHandout.getName());

                    View lineView = new View(EventInfoActivity.this);
                    lineView.setBackgroundColor(getResources().getColor(R.color.gray));
                    lineParams.setMargins(LEFT_MARGIN, LINE_BOTTOM_MARGIN, RIGHT_MARGIN, BOTTOM_MARGIN);
                    lineView.setLayoutParams(lineParams);


                    // A divider goes before every handout except the first, since index is 0 on
                    // the first pass.
                    if (index == sessionHandoutsList.size() || index == 0) {
                    } else {
                        additionalLayout.addView(lineView);
                    }

                    index++;

                    additionalLayout.addView(handoutTexView);

                    handoutTexView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //check if session handouts are pdf files or weblinks
                            AppTracker.TrackEventHandoutsSessionInfo(mSessionUid);
                            // A target ending in .pdf opens OpenPDFActivity with that uri typed
                            // application/pdf; anything else, an empty target included, opens
                            // OpenWebViewActivity with URL and TITLE extras and the load_progress
                            // flag set.
                            if (!TextUtils.isEmpty(sessionHandout.getTarget()) && sessionHandout.getTarget().endsWith(".pdf")) {
                                Intent intent = new Intent(getApplicationContext(), OpenPDFActivity.class);
                                intent.setDataAndType(Uri.parse(sessionHandout.getTarget()), "application/pdf");
                                startActivity(intent);
                            } else {
                                Intent webIntent = new Intent(EventInfoActivity.this, OpenWebViewActivity.class);
                                webIntent.putExtra("URL", sessionHandout.getTarget());
                                webIntent.putExtra("TITLE", sessionHandout.getName());
                                webIntent.putExtra(getResources().getString(R.string.load_progress), true);
                                startActivity(webIntent);
                            }
                        }
                    });
                }

                // Position 0 is the header, which only calls here when it is the only row; on
                // cards the block is added to every card but shown only on the last.
                if (position == 0) {
                    ((HeaderViewHolder) viewHolder).sessionHeaderOtherInfo.addView(handoutView);
                } else {
                    ((ViewHolder) viewHolder).detailDetailOthers.addView(handoutView);
                    if (position == getItemCount() - 1) {
                        handoutView.setVisibility(View.VISIBLE);
                    } else {
                        handoutView.setVisibility(View.GONE);
                    }

                }
            }
        }

        /**
         * Looks up credit hours by the passed session uid; a null or empty list adds nothing.
         */
        private void generateCreditHoursView(RecyclerView.ViewHolder viewHolder, String sessionId, final int position) {
            List<Session_CreditHours> sessionCreditHoursList = ManagedObjectContext.getInstance().findSession_CreditHoursByUid(sessionId);
            if (sessionCreditHoursList != null && sessionCreditHoursList.size() > 0) {
                LayoutInflater inflater = (LayoutInflater) EventInfoActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View creditHoursView = inflater.inflate(R.layout.event_info_additional_view, null);
                LinearLayout additionalLayout = (LinearLayout) creditHoursView.findViewById(R.id.event_info_additonal_detail_layout);
                RelativeLayout cardInfoLayout = (RelativeLayout) creditHoursView.findViewById(R.id.card_info_main_layout);
                TableLayout actionLayout = (TableLayout) creditHoursView.findViewById(R.id.session_action_layout);
                TextView tagTextView = (TextView) creditHoursView.findViewById(R.id.session_detail_other_tag);
                tagTextView.setText(getResources().getString(R.string.credit_hours));
                tagTextView.setVisibility(View.VISIBLE);
                actionLayout.setVisibility(View.GONE);
                cardInfoLayout.setVisibility(View.GONE);

                int index = 0;
                for (Session_CreditHours creditHours : sessionCreditHoursList) {
                    TextView creditHoursTexview = new TextView(EventInfoActivity.this);
                    TextView creditHoursValueTexview = new TextView(EventInfoActivity.this);
                    LinearLayout linearLayout = new LinearLayout(EventInfoActivity.this);
                    linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                    // Each row splits its width evenly between label and value with weight 1 each,
                    // the label on the left and the value on the right.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                    linearLayout.setLayoutParams(params);
                    // params is the same object already set on the row, and the row is laid out
                    // only after being added, so these margins still take effect.
                    params.setMargins(LEFT_MARGIN, TOP_MARGIN, RIGHT_MARGIN, TEXT_BOTTOM_MARGIN);
                    creditHoursTexview.setLayoutParams(itemParams);
                    creditHoursTexview.setTextSize(16);
                    creditHoursTexview.setGravity(Gravity.LEFT);
                    creditHoursTexview.setTextColor(getResources().getColor(R.color.black));
                    creditHoursTexview.setText(creditHours.getCreditLabel());

                    creditHoursValueTexview.setLayoutParams(itemParams);
                    creditHoursValueTexview.setTextSize(16);
                    creditHoursValueTexview.setGravity(Gravity.RIGHT);
                    creditHoursValueTexview.setTextColor(getResources().getColor(R.color.black));
                    creditHoursValueTexview.setText(creditHours.getCreditValue());

                    View lineView = new View(EventInfoActivity.this);
                    LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                    lineView.setBackgroundColor(getResources().getColor(R.color.gray));
                    lineParams.setMargins(LEFT_MARGIN, LINE_BOTTOM_MARGIN, RIGHT_MARGIN, BOTTOM_MARGIN);
                    lineView.setLayoutParams(lineParams);

                    // A divider goes before every row except the first, as with handouts.
                    if (index == sessionCreditHoursList.size() || index == 0) {
                    } else {
                        additionalLayout.addView(lineView);
                    }
                    index++;

                    linearLayout.addView(creditHoursTexview);
                    linearLayout.addView(creditHoursValueTexview);
                    additionalLayout.addView(linearLayout);
                }

                // Chooses the container by item count rather than position: a single row means the
                // holder is the header.
                if (getItemCount() == 1) {
                    ((HeaderViewHolder) viewHolder).sessionHeaderOtherInfo.addView(creditHoursView);
                } else {
                    ((ViewHolder) viewHolder).detailDetailOthers.addView(creditHoursView);
                    if (position == getItemCount() - 1) {
                        creditHoursView.setVisibility(View.VISIBLE);
                    } else {
                        creditHoursView.setVisibility(View.GONE);
                    }

                }
            }
        }

        /***
         * Generates speaker info and action items.
         *
         * @param viewHolder Provide the viewHolder.
         * @param position adapter position of the holder
         */
        private void generateSpeakersName(final RecyclerView.ViewHolder viewHolder, final int position) {
            // Builds one card per speaker in mSpeakers; with none, nothing is added.
            if (mSpeakers != null && mSpeakers.size() > 0) {
                int index = 1;

                for (final Speaker speaker : mSpeakers) {
                    LayoutInflater inflater = (LayoutInflater) EventInfoActivity.this
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // Inflates the additional-info layout for each speaker and hides its detail
                    // area, so only the speaker card shows.
                    View speakerView = inflater.inflate(R.layout.event_info_additional_view, null);
                    LinearLayout additionalLayout = (LinearLayout) speakerView.findViewById(R.id.event_info_additonal_detail_layout);
                    final RelativeLayout cardInfoLayout = (RelativeLayout) speakerView.findViewById(R.id.card_info_main_layout);
                    AttendeeButton rateButton = (AttendeeButton) speakerView.findViewById(R.id.speaker_rateButton);
                    AttendeeButton noteButton = (AttendeeButton) speakerView.findViewById(R.id.speaker_noteButton);
                    AttendeeButton addButton = (AttendeeButton) speakerView.findViewById(R.id.speaker_addButton);
                    CategoryClass speakerCategory = (CategoryClass) speakerView.findViewById(R.id.speakerCategoryLayout);
                    additionalLayout.setVisibility(View.GONE);
                    ImageView speakerImageView = (ImageView) speakerView.findViewById(R.id.cardItemImageView);
                    TextView speakerName = (TextView) speakerView.findViewById(R.id.cardItemTitleView);
                    TextView speakerSubTitle = (TextView) speakerView.findViewById(R.id.cardItemSubTitleView);

                    rateButton.setText(getResources().getString(R.string.rate));
                    noteButton.setText(getResources().getString(R.string.notes));
                    addButton.setText(getResources().getString(R.string.mySpeakers));

                    // The speaker rate button follows the show's speaker ranking flag.
                    if (isSpeakerRatingEnabled) {
                        rateButton.setVisibility(View.VISIBLE);
                    } else {
                        rateButton.setVisibility(View.GONE);
                    }

                    //Set Button Icons
                    if (speaker.getMine()) {
                        // Speakers marked as mine get accent-colored text and icon, and others get
                        // the icon color; notes and ratings follow the same pattern below.
                        addButton.setDrawableColor(getResources().getColor(R.color.accent_color));
                        addButton.setTextColor(getResources().getColor(R.color.accent_color));
                        addButton.setDrawableTop(getString(R.string.fa_my_session_added), getApplicationContext());
                    } else {
                        addButton.setDrawableColor(getResources().getColor(R.color.icon_color));
                        addButton.setTextColor(getResources().getColor(R.color.icon_color));
                        addButton.setDrawableTop(getString(R.string.fa_my_session), getApplicationContext());
                    }

                    if (speaker.isNoteAdded()) {
                        noteButton.setTextColor(getResources().getColor(R.color.accent_color));
                        noteButton.setDrawableColor(getResources().getColor(R.color.accent_color));
                        noteButton.setDrawableTop(getString(R.string.fa_note), getApplicationContext());
                    } else {
                        noteButton.setTextColor(getResources().getColor(R.color.icon_color));
                        noteButton.setDrawableColor(getResources().getColor(R.color.icon_color));
                        noteButton.setDrawableTop(getString(R.string.fa_notes_hollow), getApplicationContext());
                    }

                    if (speaker.isRateAdded()) {
                        rateButton.setTextColor(getResources().getColor(R.color.accent_color));
                        rateButton.setDrawableColor(getResources().getColor(R.color.accent_color));
                        rateButton.setDrawableTop(getString(R.string.fa_rate_on), getApplicationContext());
                    } else {
                        rateButton.setTextColor(getResources().getColor(R.color.icon_color));
                        rateButton.setDrawableColor(getResources().getColor(R.color.icon_color));
                        rateButton.setDrawableTop(getString(R.string.fa_rate_off), getApplicationContext());
                    }

                    //Click Listeners
                    if (viewHolder instanceof HeaderViewHolder) {
                        // These listeners carry the speaker and leave their session null, so only
                        // onClick's speaker cases use them.
                        rateButton.setOnClickListener(new RecyclerViewClickListener(((HeaderViewHolder) viewHolder).base, speaker, position));
                        noteButton.setOnClickListener(new RecyclerViewClickListener(((HeaderViewHolder) viewHolder).base, speaker, position));
                        addButton.setOnClickListener(new RecyclerViewClickListener(((HeaderViewHolder) viewHolder).base, speaker, position));
                    } else {
                        rateButton.setOnClickListener(new RecyclerViewClickListener(((ViewHolder) viewHolder).base, speaker, position));
                        noteButton.setOnClickListener(new RecyclerViewClickListener(((ViewHolder) viewHolder).base, speaker, position));
                        addButton.setOnClickListener(new RecyclerViewClickListener(((ViewHolder) viewHolder).base, speaker, position));
                    }

                    //Section label only on the first speaker
                    if (index == 1) {
                        // The "speakers" section label is shown on the first speaker card only.
                        TextView tagTextView = (TextView) speakerView.findViewById(R.id.session_detail_other_tag);
                        tagTextView.setText(getResources().getString(R.string.speakers));
                        tagTextView.setVisibility(View.VISIBLE);
                    }

                    //Showing banners
                    Map<String, FilterFont> banners = new HashMap<String, FilterFont>();
                    // Speaker banners follow the session rules with SPK types; there is no paid,
                    // free, sold-out or restricted case.
                    if (speaker.getMine() && mSpeakerBannerFields.containsFilterType("SPK_MINE")) {
                        FilterItem.FilterItemData mySpeakerBanner = mSpeakerBannerFields.getFilterType("SPK_MINE");
                        banners.put(mySpeakerBanner.getSelectedFilterName(), mySpeakerBanner.getBannerFont());
                    }
                    if (speaker.isRateAdded() && mSpeakerBannerFields.containsFilterType("SPK_RANK")) {
                        FilterItem.FilterItemData rankBanner = mSpeakerBannerFields.getFilterType("SPK_RANK");
                        banners.put(rankBanner.getSelectedFilterName(), rankBanner.getBannerFont());
                    }
                    if (speaker.isNoteAdded() && mSpeakerBannerFields.containsFilterType("SPK_NOTE")) {
                        FilterItem.FilterItemData speakerNoteBanner = mSpeakerBannerFields.getFilterType("SPK_NOTE");
                        banners.put(speakerNoteBanner.getSelectedFilterName(), speakerNoteBanner.getBannerFont());
                    }
                    if (mSpeakerBannerFields.containsFilterType("SPK_ADD")) {
                        for (FilterItem.FilterItemData filterItem : mSpeakerBannerFields.getFilterTypes("SPK_ADD")) {
                            if (filterItem.mSelectedValueIds.contains(speaker.getUID())) {
                                banners.put(filterItem.getSelectedFilterName(), filterItem.getBannerFont());
                            }
                        }
                    }

                    // Pads to four entries with null fonts, the same way as the session banners.
                    if (banners.size() < 4) {
                        int size = banners.size();
                        for (int i = 0; i < (4 - size); i++) {
                            banners.put(i + "", null);
                        }
                    }

                    // setBannerCategory fills the speaker card's four category slots from this
                    // map.
                    setBannerCategory(banners, speakerCategory);

                    index++;

                    String speakerTitle = "";
                    String prefixInfo = "";
                    String suffixINfo = "";
                    // Title values are joined with no separator, each prefix ends with a space and
                    // each suffix starts with a comma and space, all passed through
                    // UIUtil.capitalizeFirstLetter. For prefix P and suffix S the name reads "P
                    // First Last, S ".
                    Iterable<SpeakerAdditionalInfo> speakerAdditionalInfos = ManagedObjectContext.getInstance().getAdditionalInfoBySpeakerUID(speaker.getUID());
                    for (SpeakerAdditionalInfo speakerInfo : speakerAdditionalInfos) {
                        if (speakerInfo.getLabel().equals(getResources().getString(R.string.title))) {
                            speakerTitle += UIUtil.capitalizeFirstLetter(speakerInfo.getValue());
                        }
                        if (speakerInfo.getLabel().equals(getResources().getString(R.string.prefix))) {
                            prefixInfo += UIUtil.capitalizeFirstLetter(speakerInfo.getValue()) + " ";
                        }
                        if (speakerInfo.getLabel().equals(getResources().getString(R.string.suffix))) {
                            suffixINfo += ", " + UIUtil.capitalizeFirstLetter(speakerInfo.getValue()) + " ";
                        }
                    }

                    String fullName = prefixInfo + speaker.getFirstName() + " " + speaker.getLastName() + suffixINfo;
                    // The name is parsed as HTML, so markup in stored names is rendered.
                    speakerName.setText(Html.fromHtml(fullName));
                    if (!TextUtils.isEmpty(speaker.getPhotoUrl())) {
                        // Caps the photo at 100 by 100 pixels; Ion then loads it asynchronously.
                        speakerImageView.setMaxHeight(100);
                        speakerImageView.setMaxWidth(100);
                        Ion.with(EventInfoActivity.this).load(speaker.getPhotoUrl()).intoImageView(speakerImageView);
                        speakerImageView.setVisibility(View.VISIBLE);
                    } else {
                        speakerImageView.setVisibility(View.GONE);
                    }

                    // Company markup is stripped; the subtitle is the title, a line break, then
                    // the company.
                    SpannableStringBuilder companySpanNameText = new SpannableStringBuilder(Html.fromHtml(speaker.getCompany()).toString());

                    SpannableStringBuilder subtitleText = new SpannableStringBuilder(TextUtils.concat(speakerTitle + "\n", companySpanNameText));
                    speakerSubTitle.setText(subtitleText);
                    // goToSpeaker reads the speaker from this tag when the card is tapped.
                    cardInfoLayout.setTag(speaker);
                    cardInfoLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            goToSpeaker(cardInfoLayout);
                        }
                    });

                    // Same placement as handouts: inside the header at position 0, otherwise on
                    // every card but visible only on the last.
                    if (position == 0) {
                        ((HeaderViewHolder) viewHolder).sessionHeaderOtherInfo.addView(speakerView);
                    } else {
                        ((ViewHolder) viewHolder).detailDetailOthers.addView(speakerView);
                        if (position == getItemCount() - 1) {
                            speakerView.setVisibility(View.VISIBLE);
                        } else {
                            speakerView.setVisibility(View.GONE);
                        }

                    }
                }
            }
        }

        /**
         * Click and popup listener for one row's buttons, built with either a session or a
         * speaker; the other field stays null, so each instance serves only the cases of its own
         * kind.
         */
        private class RecyclerViewClickListener extends RecyclerViewItemClickListener implements PopupManager.PopupListener {
            private Session session;
            private int position;
            private Speaker speaker;

            RecyclerViewClickListener(View view, Session session, int position) {
                super(view, position);
                this.session = session;
                this.position = position;
            }

            RecyclerViewClickListener(View view, Speaker speaker, int position) {
                super(view, position);
                this.speaker = speaker;
                this.position = position;
            }

            @Override
            public void onClick(View view) {

                // Guests may only open a session card; any other button shows the login prompt
                // instead.
                if (!AttendeeApp.isUserAuthenticated() && view.getId() != R.id.mainLayout) {
                    new AttendeeAlertDialog(EventInfoActivity.this, 0, null, R.string.guest_login_title, R.string.guest_login_message, "", 0, R.string.login, R.string.cancel_button_text, loginClickListener, null);
                } else {
                    // A speaker listener has a null session and keeps the current
                    // mSelectedSession.
                    if (session != null) {
                        mSelectedSession = session;
                    }
                    Bundle bundle = new Bundle();
                    // Each case puts the session or speaker uid into the bundle and opens the
                    // popup type for that button.
                    switch (view.getId()) {
                        case R.id.cardItemActionButtonFirst:
                            bundle.putString("SESSION_UID", session.getUID());
                            showDialogForPopupType(bundle, PopupManager.PopupType.SESSION_RATING, this, position);
                            break;
                        case R.id.cardItemActionButtonSecond:
                        // The card's second button and the header add button both open the
                        // schedule popup.
                        case R.id.session_header_add_button:
                            bundle.putString("SESSION_UID", session.getUID());
                            showDialogForPopupType(bundle, PopupManager.PopupType.SESSION_ADD, this, position);
                            break;
                        case R.id.cardItemActionButtonThird:
                        case R.id.session_header_notes_button:
                            AppTracker.TrackEventSessionNotesSessionInfo(session.getUID());
                            bundle.putString("SESSION_UID", session.getUID());
                            showDialogForPopupType(bundle, PopupManager.PopupType.SESSION_NOTE, this, position);
                            break;
                        case R.id.cardItemActionButtonFourth:
                        case R.id.session_header_calendar_button:
                            // Calendar export is offered only for sessions in the user's schedule;
                            // otherwise a message popup says it is not allowed.
                            if (session.isMine()) {
                                exportToCal(session.getUID());
                            } else {
                                bundle.putString("MESSAGE_TITLE", getString(R.string.export_label));
                                bundle.putString("MESSAGE_TO_SHOW", getString(R.string.export_not_allowed_prompt));
                                bundle.putString("PRIMARY_ACTION_LABEL", getString(R.string.ok_button));
                                PopupManager.getInstance(getSupportFragmentManager()).showDialogForType(PopupManager.PopupType.MESSAGE, bundle, null, PopupManager.NULL_RECYCLERVIEW_ITEM_ID);
                            }
                            break;

                        case R.id.mainLayout:
                            // Opening another session finishes this screen and starts a new one
                            // with the card's uid, so going back does not return to this one.
                            AppTracker.TrackEventSessionSelectionSessionInfo(mSelectedSession.getUID());
                            finish();
                            Intent intent = new Intent(EventInfoActivity.this, EventInfoActivity.class);
                            intent.putExtra("session_uid", session.getUID());
                            startActivity(intent);
                            break;

                        case R.id.speaker_rateButton:
                            bundle.putString("SPEAKER_UID", speaker.getUID());
                            showDialogForPopupType(bundle, PopupManager.PopupType.SPEAKER_RATE, this, position);
                            break;

                        case R.id.speaker_addButton:
                            bundle.putString("SPEAKER_UID", speaker.getUID());
                            showDialogForPopupType(bundle, PopupManager.PopupType.SPEAKER_ADD, this, position);
                            break;
                        case R.id.speaker_noteButton:
                            bundle.putString("SPEAKER_UID", speaker.getUID());
                            showDialogForPopupType(bundle, PopupManager.PopupType.SPEAKER_NOTE, this, position);
                            break;
                        case R.id.session_header_rating_bar:
                            bundle.putString("SESSION_UID", session.getUID());
                            // The header rating bar passes NULL_RECYCLERVIEW_ITEM_ID instead of a
                            // position.
                            showDialogForPopupType(bundle, PopupManager.PopupType.SESSION_RATING, this, PopupManager.NULL_RECYCLERVIEW_ITEM_ID);
                            break;

                    }
                }
            }

            @Override
            public void onPopupDismiss(boolean positiveResponse, int recyclerViewItemId) {
                EventInfoAdapter.this.notifyDataSetChanged();
                updateActionIcons();
            }
        }

        /***
         * Parent View
         */
        public class HeaderViewHolder extends RecyclerView.ViewHolder {
            /**
             * Root view of the header row, handed to the click listeners.
             */
            public View base;

            //Header info
            TextView sessionNameTextView;
            TextView sessionHeaderPartOfSessionTextView;
            FontAwesomeTextView sessionHeaderDateTextView;
            FontAwesomeTextView sessionHeaderEndDateTextView;
            FontAwesomeTextView sessionHeaderLocation;
            TextView sessionHeaderEvaluation;
            TextView sessionHeaderDescription;
            WebView sessionBio;
            TextView sessionSessionLabel;

            //Action Buttons
            FontAwesomeTextView sessionHeaderAddButton;
            FontAwesomeTextView sessionHeaderNoteButton;
            FontAwesomeTextView sessionHeaderCalendarButton;
            FontAwesomeTextView sessionHeaderRatingBar;

            //Other info
            LinearLayout sessionHeaderOtherInfo;
            ImageView sessionImage;
            CardView sessionEvalCardView;
            CardView sessionDescriptionCardView;

            /**
             * The same table that the scroll listener finds by header_table_layout to toggle the
             * toolbar copy.
             */
            TableLayout headerTableLayout;
            RelativeLayout headerRelativeLayout;
            CategoryClass sessionHeaderCardLayout;

            public HeaderViewHolder(View itemView) {
                super(itemView);
                base = itemView;
                sessionNameTextView = (TextView) itemView.findViewById(R.id.session_header_name);
                sessionHeaderPartOfSessionTextView = (TextView) itemView.findViewById(R.id.session_header_part_of_session);
                sessionHeaderDateTextView = (FontAwesomeTextView) itemView.findViewById(R.id.session_header_date);
                sessionHeaderEndDateTextView = (FontAwesomeTextView) itemView.findViewById(R.id.session_header_end_date);
                sessionHeaderLocation = (FontAwesomeTextView) itemView.findViewById(R.id.session_header_location);
                sessionHeaderEvaluation = (TextView) itemView.findViewById(R.id.session_header_evaluation);
                sessionHeaderDescription = (TextView) itemView.findViewById(R.id.session_header_desription);
                sessionBio = (WebView) itemView.findViewById(R.id.session_bio_web_view);
                sessionSessionLabel = (TextView) itemView.findViewById(R.id.speaker_session_label);

                sessionHeaderAddButton = (FontAwesomeTextView) itemView.findViewById(R.id.session_header_add_button);
                sessionHeaderNoteButton = (FontAwesomeTextView) itemView.findViewById(R.id.session_header_notes_button);
                sessionHeaderCalendarButton = (FontAwesomeTextView) itemView.findViewById(R.id.session_header_calendar_button);
                sessionHeaderRatingBar = (FontAwesomeTextView) itemView.findViewById(R.id.session_header_rating_bar);

                sessionHeaderOtherInfo = (LinearLayout) itemView.findViewById(R.id.session_header_detail_others);
                sessionImage = (ImageView) itemView.findViewById(R.id.session_header_image);
                sessionEvalCardView = (CardView) itemView.findViewById(R.id.sessionEvalCardView);
                sessionDescriptionCardView = (CardView) itemView.findViewById(R.id.sessionDescriptionCardView);
                headerTableLayout = (TableLayout) itemView.findViewById(R.id.header_table_layout);
                headerRelativeLayout = (RelativeLayout) itemView.findViewById(R.id.header_relative_layout);
                sessionHeaderCardLayout = (CategoryClass) base.findViewById(R.id.sessionCategoryLayout);
            }
        }

        /***
         * Child - View
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public View base;
            private SessionCardLayout sessionCardLayout;
            private LinearLayout detailDetailOthers;
            private TextView sessionDetailTagName;

            public ViewHolder(View itemView) {
                super(itemView);
                base = itemView;

                sessionCardLayout = (SessionCardLayout) base.findViewById(R.id.sessionCardLayout);
                detailDetailOthers = (LinearLayout) itemView.findViewById(R.id.session_detail_others);
                sessionDetailTagName = (TextView) itemView.findViewById(R.id.session_detail_tag_name);
                // Turns on the card's category area that setBannerCategory fills.
                sessionCardLayout.enableCategoryView(true);

            }
        }

    }

    /**
     * Positive button of the guest login prompt: logs the tap and opens LoginActivity with
     * CLEAR_TOP and NEW_TASK.
     */
    private DialogInterface.OnClickListener loginClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            AppTracker.TrackEventLoginButtonSessionInfo(mSessionUid);
            Intent parentActivityIntent = new Intent(EventInfoActivity.this, LoginActivity.class);
            parentActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            EventInfoActivity.this.startActivity(parentActivityIntent);
        }
    };


    /**
     * Handles the toolbar copies of the header buttons, always for headerSession; that field is
     * set before the strip can appear, since the scroll listener only shows it once a bound header
     * row is on screen.
     */
    public class HeaderClickListener implements View.OnClickListener, PopupManager.PopupListener {

        @Override
        public void onClick(View view) {
            // None of the toolbar buttons has the mainLayout id, so a guest always gets the login
            // prompt here.
            if (!AttendeeApp.isUserAuthenticated() && view.getId() != R.id.mainLayout) {
                new AttendeeAlertDialog(EventInfoActivity.this, 0, null, R.string.guest_login_title, R.string.guest_login_message, "", 0, R.string.login, R.string.cancel_button_text, loginClickListener, null);
            } else {
                Bundle bundle = new Bundle();
                switch (view.getId()) {
                    case R.id.session_header_rating_bar:
                        bundle.putString("SESSION_UID", headerSession.getUID());
                        showDialogForPopupType(bundle, PopupManager.PopupType.SESSION_RATING, this, PopupManager.NULL_RECYCLERVIEW_ITEM_ID);
                        break;

                    case R.id.session_header_add_button:
                        bundle.putString("SESSION_UID", headerSession.getUID());
                        // Add and note pass 0, the header's position, while rating passes
                        // NULL_RECYCLERVIEW_ITEM_ID.
                        showDialogForPopupType(bundle, PopupManager.PopupType.SESSION_ADD, this, 0);
                        break;
                    case R.id.session_header_notes_button:
                        bundle.putString("SESSION_UID", headerSession.getUID());
                        showDialogForPopupType(bundle, PopupManager.PopupType.SESSION_NOTE, this, 0);
                        break;
                    case R.id.session_header_calendar_button:
                        // As with the card buttons, export is offered only for sessions already in
                        // the user's schedule.
                        if (headerSession.isMine()) {
                            exportToCal(headerSession.getUID());
                        } else {
                            bundle.putString("MESSAGE_TITLE", getString(R.string.export_label));
                            bundle.putString("MESSAGE_TO_SHOW", getString(R.string.export_not_allowed_prompt));
                            bundle.putString("PRIMARY_ACTION_LABEL", getString(R.string.ok_button));
                            PopupManager.getInstance(getSupportFragmentManager()).showDialogForType(PopupManager.PopupType.MESSAGE, bundle, null, PopupManager.NULL_RECYCLERVIEW_ITEM_ID);
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        @Override
        public void onPopupDismiss(boolean positiveResponse, int recyclerViewItemId) {
            // The adapter stays null until the first onResume; the toolbar icons update either
            // way.
            if (mEventInfoAdapter != null) {
                mEventInfoAdapter.notifyDataSetChanged();
            }
            updateActionIcons();
        }
    }
}
