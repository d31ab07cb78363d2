/*
 * Shows one exhibitor's detail screen and the actions a user can take on it. onCreate loads the
 * current show and looks up the exhibitor by the "uid" extra. Each onResume runs populateViews,
 * which fills the product pager and the contact, social, description, category, address and media
 * cards and rebuilds the action row, and then clamps the pending appointment time into the show's
 * appointment window. enableMoreButton decides which actions (visit, My Exhibitors, note, locate,
 * contact me, appointment) fill the four slots of both the in-card row and its app-bar copy, which
 * fades in once the cards scroll past. Actions change the shared exhibitor object, mark it dirty
 * and save through ManagedObjectContext, and changesWereMade carries those edits back to the
 * caller on home or back.
 */
package com.dranovio.attendee;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.dranovio.attendee.models.Appointment;
import com.dranovio.attendee.models.AppointmentStatus;
import com.dranovio.attendee.models.Exhibitor;
import com.dranovio.attendee.models.ExhibitorAdditionalInfo;
import com.dranovio.attendee.models.ExhibitorLiterature;
import com.dranovio.attendee.models.ExhibitorNote;
import com.dranovio.attendee.models.ExhibitorPressRelease;
import com.dranovio.attendee.models.ExhibitorVideo;
import com.dranovio.attendee.models.Exhibitor_Category;
import com.dranovio.attendee.models.Exhibitor_Product;
import com.dranovio.attendee.models.FilterFont;
import com.dranovio.attendee.models.FilterGroup;
import com.dranovio.attendee.models.FilterItem;
import com.dranovio.attendee.models.FilterMaster;
import com.dranovio.attendee.models.Image;
import com.dranovio.attendee.models.ManagedObjectContext;
import com.dranovio.attendee.models.Product;
import com.dranovio.attendee.models.ProductCategory;
import com.dranovio.attendee.models.Product_Image;
import com.dranovio.attendee.models.Show;
import com.dranovio.attendee.models.Show_FilterGroup;
import com.dranovio.attendee.ui.AttendeeAlertDialog;
import com.dranovio.attendee.ui.CardInfoLayout;
import com.dranovio.attendee.ui.CategoryClass;
import com.dranovio.attendee.ui.ExpandableTextView;
import com.dranovio.attendee.ui.FontAwesomeTextView;
import com.dranovio.attendee.ui.GothamDatePickerDialog;
import com.dranovio.attendee.ui.GothamTimePickerDialog;
import com.dranovio.attendee.ui.PopupManager;
import com.dranovio.attendee.util.AnalyticUtil;
import com.dranovio.attendee.util.AppTracker;
import com.dranovio.attendee.util.UIUtil;
import com.dranovio.attendee.util.UIUtil.AnimationVisibleType;
import com.dranovio.attendee.webservices.DataUpdater;
import com.koushikdutta.ion.Ion;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity is the click listener only for the two more buttons; every other action button gets
 * an anonymous listener from enableMoreButton, which rewires the slots each time the row is
 * rebuilt. Two parallel rows exist: the m...ActionBtn views sit in the actions card inside the
 * scroll view, and the mToolbar... views sit in the copy added to the app bar. The code keeps the
 * two rows in step by configuring each pair together.
 */
public class ExhibitorInfoActivity extends CSAMenuActivity implements OnClickListener {
    /**
     * Point at whichever in-card and toolbar buttons currently hold the note action, as chosen by
     * the primary-view branches of enableMoreButton. saveNote recolors and re-icons them, so an
     * enableMoreButton pass must have assigned them before a note is saved.
     */
    FontAwesomeTextView             toolbarNotesView;
    FontAwesomeTextView             notesView;
    /**
     * Points at the in-card button that currently shows the appointment action. The duration
     * dialog's save listener and onActivityResult recolor it, and only the enableMoreButton
     * branches that show an appointment slot assign it.
     */
    FontAwesomeTextView             appointmentsView;
    private NestedScrollView        exhibitorCardsScrollView;
    private FontAwesomeTextView     mFirstActionBtn;
    private FontAwesomeTextView     mSecondActionBtn;
    private FontAwesomeTextView     mThirdActionBtn;
    private FontAwesomeTextView     mFourthActionBtn;
    private FontAwesomeTextView     mMoreBtn;
    CategoryClass                   mCategoryLayout;
    /**
     * True when more than four actions apply, so the row needs a more arrow. enableMoreButton
     * recomputes it from the show and exhibitor flags; the toggle in onClick flips it only long
     * enough to pick the arrow symbol before that recompute.
     */
    private boolean                 isMoreBtnEnabled;
    private View                    exhibitorInfoMenu;
    private FontAwesomeTextView     mMoreToolBarBtn;
    private FontAwesomeTextView     mToolbarFirstActionBtn;
    private FontAwesomeTextView     mToolbarSecondActionBtn;
    private FontAwesomeTextView     mToolbarThirdActionBtn;
    private FontAwesomeTextView     mToolbarFourthActionBtn;
    /**
     * Whether the user has switched the row to its overflow view with the more arrow. Each more
     * tap flips it, and enableMoreButton clears it whenever it draws the primary view.
     */
    private boolean                 isMoreClicked;
    /**
     * Computed once in onCreate and not refreshed on resume, so a show that starts while the
     * screen is open keeps the earlier value until the activity is created again.
     */
    private boolean                 isContactMeVisible;
    /**
     * Columns requested for the exhibitor's products. ProductsSlideAdapter reads name, desc and
     * _id for each page and productListener reads uid on tap, so dropping any of them breaks the
     * pager.
     */
    private static final String[] PRODUCT_COLUMNS = new String[] { 
        "_id", "uid", "name", "showCode", "desc" 
    };
    /**
     * Columns of the product-image join; getImageForProduct sorts by sequence so the first row is
     * the image with the lowest sequence.
     */
    private static final String[] IMAGE_COLUMNS = new String[] { 
        "_id", "uid", "url", "sequence" 
    };
    private String                  exhibitorURL;
    /**
     * Pending appointment date and time. onResume seeds them from the appointment window, the date
     * and time listeners overwrite them, onCreateDialog seeds the time picker from mHour and
     * mMinute, and the duration listener copies all five into the Calendar it passes to
     * setAppointment. mMonth is zero-based, as Calendar.MONTH is.
     */
    private int                     mDay;
    private int                     mMonth;
    private int                     mYear;
    private int                     mHour;
    private int                     mMinute;
    private EditText                noteEditText;
    private Exhibitor               exhibitor;
    /**
     * Minutes as text, one of displayDurations, picked in the duration dialog and parsed with
     * Integer.parseInt when setAppointment computes the end time.
     */
    protected String                mDuration;
    /**
     * Edits made on this screen set it, and home and back return it in the result Intent under
     * IS_CHANGES_MADE_TO_PROFILE so the caller can tell whether anything changed.
     */
    private boolean                 changesWereMade;
    private GothamDatePickerDialog  datePickerDialog;
    private GothamTimePickerDialog  timePickerDialog;
    private NumberPicker            durationSpinner;
    /**
     * Dialog ids passed to showDialog and switched on in onCreateDialog; the appointment flow
     * opens DATE, then TIME, then DURATION.
     */
    static final int                TIME_DIALOG_ID     = 0;
    static final int                DATE_DIALOG_ID     = 1;
    static final int                DURATION_DIALOG_ID = 2;
    private AlertDialog             durationDialog;
    /**
     * Displayed values of the duration picker, whose range is 0 to 3; the picked index maps
     * straight into this array, so index 2 yields "45". Changing the array length needs the
     * picker's max value changed to match.
     */
    String[]                        displayDurations   = { "15", "30", "45", "60" };
    private boolean                 appointmentsEnabled;
    private String                  exhibitorDescription;
    private List<ExhibitorLiterature> allLiterature;
    private List<ExhibitorPressRelease> allPressRelease;
    private List<ExhibitorVideo>    allVideo;
    /**
     * Holds the "doNotShowNoConnectionMessage" flag that setAppointment reads and writes.
     */
    private SharedPreferences       settings;
    private static final String     IS_CHANGES_MADE_TO_PROFILE = "changesWereMade";
    /**
     * Bounds of the appointment window. Each stays null until onResume sees a bound other than -1,
     * and onResume overwrites minCalendar with the current time when now falls inside the window.
     */
    private Calendar                minCalendar;
    private Calendar                maxCalendar;
    private CardView                actionView;
    /**
     * The "uid" extra from the launching Intent; it is passed on to the literature, press release
     * and video screens and to every analytics call.
     */
    private String                  exhibitorUID;
    Show                            mShow;
    ViewPager                       mviewPager;
    /**
     * Owns the product Cursor. populateViews closes the previous adapter's cursor when it installs
     * a new one and onDestroy closes the last one, so nothing else may close it while the pager
     * shows it.
     */
    ProductsSlideAdapter            mProductSlideAdapter;
    ImageButton nps_right_arrow;
    ImageButton nps_left_arrow;
    private boolean                 myExhibitorsEnabled;
    /**
     * True when the exhibitor's match type is "Q"; the primary view then shows the visit button as
     * already on even when no visit date is stored.
     */
    private boolean                 qrScanned;
    /**
     * Banner filter definitions collected by getBannerItemsForExhibitor and read by
     * generateExhibitorBadges. The same instance lives as long as the activity, and each badge
     * rebuild queries and adds into it again.
     */
    FilterItem                      bannerFields;
    /**
     * Bundle keys of the Message that addExhibitor and removeExhibitor send to the Handler built
     * in addToMyExhibitor; the handler reads the toast text under TOAST_MESSAGE_KEY.
     */
    public static final String      MESSAGE_EXH_MINE     = "exhMine";
    public static final String      TOAST_MESSAGE_KEY    = "toastMessage";
    
    @Override
    public int getChildLayout() {
        return R.layout.exhibitor_info;
    }

    /**
     * Sets up the state that populateViews and enableMoreButton depend on: the show, the
     * exhibitor, the appointment and contact-me flags and the hidden toolbar copy of the action
     * row. Views whose content follows stored data are filled later, in onResume.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = getSharedPreferences("Settings", Context.MODE_PRIVATE);
        changesWereMade = false;
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ManagedObjectContext context = ManagedObjectContext.getInstance();
        mShow = Show.getShow(context);
        myExhibitorsEnabled = mShow.getIsMyExhibitorEnabled();
        bannerFields = new FilterItem();
        // The exhibitor is found by the uid extra; all later setup reads from this object, and the
        // action handlers change it in place.
        exhibitorUID = getIntent().getStringExtra("uid");
        exhibitor = ManagedObjectContext.getInstance().findExhibitorByUID(exhibitorUID);
        // Appointments need both the show-wide switch and the exhibitor's own switch to be on.
        appointmentsEnabled = mShow.getIsAppointmentsEnabled() && exhibitor.getAppointmentsEnabled();
        actionView = (CardView) findViewById(R.id._actions_layout);
        // Asterisks are removed from the name and the rest is rendered as HTML, the same cleanup
        // populateViews applies to the name card title.
        getSupportActionBar().setTitle(Html.fromHtml(exhibitor.getName().replace("*", "")));
        // A second copy of the action row layout goes into the app bar; it starts hidden, and
        // showToolbarActions fades it in once the cards scroll past the in-card row.
        exhibitorInfoMenu = LayoutInflater.from(this).inflate(R.layout.exhibitor_toolbar_actions, null, false);
        exhibitorInfoMenu.setVisibility(View.GONE);
        mToolbarFirstActionBtn = (FontAwesomeTextView) exhibitorInfoMenu.findViewById(R.id.toolbar_first_action_btn);
        mToolbarSecondActionBtn = (FontAwesomeTextView) exhibitorInfoMenu.findViewById(R.id.toolbar_second_action_btn);
        mToolbarThirdActionBtn = (FontAwesomeTextView) exhibitorInfoMenu.findViewById(R.id.toolbar_third_action_btn);
        mToolbarFourthActionBtn = (FontAwesomeTextView) exhibitorInfoMenu.findViewById(R.id.toolbar_fourth_action_btn);
        mMoreToolBarBtn = (FontAwesomeTextView) exhibitorInfoMenu.findViewById(R.id.toolbar_more_btn);
        mMoreToolBarBtn.setOnClickListener(this);
        isMoreBtnEnabled = false; 
        // Contact me is offered only after the show start date, for an exhibitor that bought lead
        // retrieval and has not yet been asked, with a signed-in user and the show's contact-me
        // switch on; all five conditions must hold.
        isContactMeVisible = AttendeeCalendar.getCurrentDate().after(AttendeeCalendar.getDate(mShow.getShowStartDate()));
        isContactMeVisible = isContactMeVisible && exhibitor.isPurchasedLeadRetrieval() && !exhibitor.isContactME() && AttendeeApp.isUserAuthenticated()
                            && mShow.getIsContactMeEnabled();
        // The toolbar copy must be attached before enableMoreButton runs in onResume, since that
        // method sets colors, text and listeners on these views.
        getAppBarLayout().addView(exhibitorInfoMenu);
        // Initial colors only; enableMoreButton resets every toolbar copy to white each time it
        // runs.
        mToolbarFirstActionBtn.setTextColor(getResources().getColor(R.color.accent_color));
        mToolbarFourthActionBtn.setTextColor(getResources().getColor(exhibitor.getActiveAppointment()!=null?R.color.accent_color:R.color.icon_color));
    }
    
    /**
     * Closes any cursors and destroys any popups
     */
    @Override
    protected void onDestroy() {

        super.onDestroy();
        // Only the current adapter's cursor is still open here; earlier ones were closed when
        // populateViews replaced the adapter.
        if (mProductSlideAdapter != null) {
            mProductSlideAdapter.getCursor().close();
        }
        PopupManager.getInstance(getSupportFragmentManager()).destroyFragments();
    }

    @Override
    public void onResume() {
        // Views are rebuilt on every resume, so changes made in screens opened from here, such as
        // appointments or stored notes, show when the user comes back.
        super.onResume();
        populateViews();
        
        // -1 marks a missing bound. With no bounds, minCalendar and maxCalendar stay null;
        // Calendar.before and Calendar.after return false for a null argument, so none of the
        // clamps below run and the pending fields keep their earlier values, which start at zero.
        long appointmentStartDate = mShow.getAppointmentStartDate();
        long appointmentEndDate = mShow.getAppointmentEndDate();
        Calendar now = AttendeeCalendar.getNewCalendar();
        Date minDate = null;
        if (appointmentStartDate != -1) {
            minDate = AttendeeApp.gmtDateFromAppDate(AttendeeCalendar.getDate(appointmentStartDate));
            minCalendar = AttendeeCalendar.getNewCalendar();
            minCalendar.setTime(minDate);
        }

        if (appointmentEndDate != -1) {
            Date maxDate = AttendeeApp.gmtDateFromAppDate(AttendeeCalendar.getDate(appointmentEndDate));
            maxCalendar = AttendeeCalendar.getNewCalendar();
            maxCalendar.setTime(maxDate);
        }
        
        // The three tests clamp the pending date and time into the window. With a window from
        // 09:00 to 17:00 on one day: now at 08:00 picks 09:00, now at 12:30 picks 12:30, and now
        // at 18:00 picks 17:00. The fields then seed the time picker and build the appointment in
        // the duration listener.
        if (now.before(minCalendar)) {
            now.setTime(minDate);
            mYear = now.get(Calendar.YEAR);
            mMonth = now.get(Calendar.MONTH);
            mDay = now.get(Calendar.DAY_OF_MONTH);
            mHour = now.get(Calendar.HOUR_OF_DAY);
            mMinute = now.get(Calendar.MINUTE);
        }
        
        if (now.after(minCalendar) && now.before(maxCalendar)) {
            // minCalendar is reused to hold now, so until the next resume it no longer holds the
            // window start.
            minCalendar.setTime(now.getTime());
            mYear = minCalendar.get(Calendar.YEAR);
            mMonth = minCalendar.get(Calendar.MONTH);
            mDay = minCalendar.get(Calendar.DAY_OF_MONTH);
            mHour = minCalendar.get(Calendar.HOUR_OF_DAY);
            mMinute = minCalendar.get(Calendar.MINUTE);
        }
        
        if (now.after(maxCalendar)) {
            mYear = maxCalendar.get(Calendar.YEAR);
            mMonth = maxCalendar.get(Calendar.MONTH);
            mDay = maxCalendar.get(Calendar.DAY_OF_MONTH);
            mHour = maxCalendar.get(Calendar.HOUR_OF_DAY);
            mMinute = maxCalendar.get(Calendar.MINUTE);
        }
        // Hides the whole documents card when the show has literature turned off; populateViews
        // has already hidden just the literature button for the same flag.
        if (!mShow.getIsLiteratureEnabled()) {
            RelativeLayout documentsLayout = (RelativeLayout) findViewById(R.id._documents_layout);
            documentsLayout.setVisibility(View.GONE);
        }
    }
    
    /**
     * Fills every card of the screen from the exhibitor and stored data, then rebuilds the in-card
     * action row. It runs on each resume, so it has to be repeatable: the action card is emptied
     * before the new row goes in, and the previous product cursor is closed only after the pager
     * points at the new one.
     */
    private void populateViews() {
        RelativeLayout product_layout = (RelativeLayout) findViewById(R.id.product_layout);
        exhibitorCardsScrollView = (NestedScrollView) findViewById(R.id.exhibitor_cards_scrollview);
        nps_right_arrow = (ImageButton) product_layout.findViewById(R.id.nps_img_right_arrow);
        nps_left_arrow = (ImageButton) product_layout.findViewById(R.id.nps_img_left_arrow);
        // Null when the query threw; a null or empty result hides the product card below.
        final Cursor exhibitorProductList = getProductsForExhibitor(exhibitor.getID());
        
        if (exhibitorProductList != null && exhibitorProductList.getCount() > 0) {
            // The pager is pointed at the new adapter before the old adapter's cursor is closed,
            // so the pager never reads from a closed cursor.
            ProductsSlideAdapter previousAdapter = mProductSlideAdapter;
            mProductSlideAdapter = new ProductsSlideAdapter(this, exhibitorProductList);
            mviewPager = (ViewPager) findViewById(R.id.exhibitor_products);
            mviewPager.setAdapter(mProductSlideAdapter);
            if (previousAdapter != null) {
                previousAdapter.getCursor().close();
            }
            // Keeps up to three pages on each side of the current one built, so paging back and
            // forth does not rerun the per-page image query for nearby products.
            mviewPager.setOffscreenPageLimit(3);
            // A single product has nowhere to page to, so both arrows are hidden.
            if (exhibitorProductList.getCount() == 1) {
                nps_right_arrow.setVisibility(View.GONE);
                nps_left_arrow.setVisibility(View.GONE);
            } else {
                nps_right_arrow.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick (View v) {
                        // On the last page the right arrow only updates the enabled states;
                        // otherwise it moves one page on, and onPageSelected then sets both arrows
                        // for the new page.
                        if (mviewPager.getCurrentItem() == exhibitorProductList.getCount() - 1) {
                            nps_right_arrow.setEnabled(false);
                            nps_left_arrow.setEnabled(true);
                        } else {
                            nps_left_arrow.setEnabled(true);
                            mviewPager.setCurrentItem(mviewPager.getCurrentItem() + 1);
                        }
                    }
                });
                // Mirror of the right arrow: on the first page it only fixes the enabled states,
                // otherwise it steps back one page.
                nps_left_arrow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick (View v) {
                        if (mviewPager.getCurrentItem() == 0) {
                            nps_left_arrow.setEnabled(false);
                            nps_right_arrow.setEnabled(true);
                        } else {
                            nps_right_arrow.setEnabled(true);
                            mviewPager.setCurrentItem(mviewPager.getCurrentItem() - 1);
                        }
                    }
                });
            }
            // Keeps the arrows in step with swipes as well as arrow taps. With five products, page
            // 0 disables left, page 4 disables right and pages 1 to 3 enable both; the first test
            // wins when a page is both first and last.
            mviewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                
                @Override
                public void onPageSelected(int arg0) {
                    if (arg0 == 0) {
                        nps_left_arrow.setEnabled(false);
                        nps_right_arrow.setEnabled(true);
                    } else if (arg0 == exhibitorProductList.getCount() - 1) {
                        nps_right_arrow.setEnabled(false);
                        nps_left_arrow.setEnabled(true);
                    } else {
                        nps_right_arrow.setEnabled(true);
                        nps_left_arrow.setEnabled(true);
                    }
                    
                }
                
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }
                
                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        } else {
            // A cursor with no rows is still open, and no adapter will take it over, so it is
            // closed here.
            if (exhibitorProductList != null) {
                exhibitorProductList.close();
            }
            product_layout.setVisibility(View.GONE);
        }
        
        CardInfoLayout exhibitorCardInfoLayout = (CardInfoLayout) findViewById(R.id.exhibitorDetailCardInfoLayout);
        mCategoryLayout = (CategoryClass) findViewById(R.id.exhibitorCategoryLayout);
        exhibitorCardInfoLayout.setTitleView(exhibitor.getName().replace("*", ""));
        // The booth line is the label string, two spaces, then the exhibitor's location.
        exhibitorCardInfoLayout.setSubTitleView(getString(R.string.booth_number_label) + "  " + exhibitor.getLocation());
        exhibitorCardInfoLayout.setImageView(exhibitor.getImageURL());
        // Badges are built here and built again after each edit that can change them, such as a
        // visit or a My Exhibitors change.
        generateExhibitorBadges();
        exhibitorURL = exhibitor.getURL();
        FontAwesomeTextView viewLiterature = (FontAwesomeTextView) findViewById(R.id.view_literature_button);
        FontAwesomeTextView viewPressRelease = (FontAwesomeTextView) findViewById(R.id.view_pressrelease_button);
        FontAwesomeTextView viewVideos = (FontAwesomeTextView) findViewById(R.id.view_video_button);
        viewLiterature.setVisibility(mShow.getIsLiteratureEnabled() ? View.VISIBLE : View.GONE);
        viewPressRelease.setVisibility(mShow.getIsPressReleaseEnabled() ? View.VISIBLE : View.GONE);
        viewVideos.setVisibility(mShow.getIsVideoEnabled() ? View.VISIBLE : View.GONE);
        FontAwesomeTextView websiteLabel = (FontAwesomeTextView) findViewById(R.id.website_label);
        TextView websiteButton = (TextView) findViewById(R.id.company_website_button);
        FontAwesomeTextView callLabel = (FontAwesomeTextView) findViewById(R.id.call_company_label);
        TextView callButton = (TextView) findViewById(R.id.call_company_button);
        LinearLayout tollFreeLayout = (LinearLayout) findViewById(R.id.toll_free_layout);
        Button tollFreeButton = (Button) findViewById(R.id.toll_free_button);
        FontAwesomeTextView emailLabel = (FontAwesomeTextView) findViewById(R.id.email_company_label);
        TextView emailButton = (TextView) findViewById(R.id.email_company_button);
        ImageButton faceBookButton = (ImageButton) findViewById(R.id.exh_facebook_button);
        ImageButton googleButton = (ImageButton) findViewById(R.id.exh_google_button);
        ImageButton twitterButton = (ImageButton) findViewById(R.id.exh_twitter_button);
        ImageButton linkedInButton = (ImageButton) findViewById(R.id.exh_linkedin_button);
        // Each contact line is hidden together with its label when the value is empty, so the card
        // shrinks instead of showing blank rows.
        if (TextUtils.isEmpty(exhibitor.getPhoneNumber())) {
            callLabel.setVisibility(View.GONE);
            callButton.setVisibility(View.GONE);
        } else {
            callButton.setText(exhibitor.getPhoneNumber());
        }
        if (TextUtils.isEmpty(exhibitor.getEmail())) {
            emailLabel.setVisibility(View.GONE);
            emailButton.setVisibility(View.GONE);
        } else {
            emailButton.setText(exhibitor.getEmail());
            emailButton.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(exhibitorURL)) {
            websiteLabel.setVisibility(View.GONE);
            websiteButton.setVisibility(View.GONE);
        } else {
            // The shown URL is lowercased, but displayExibitorWebsite opens exhibitorURL exactly
            // as stored.
            websiteButton.setText(exhibitor.getURL().toLowerCase());
        }
        // Additional-info rows are looked up by the "toll_" key; only the first row is used, and
        // it must have a non-empty value for the toll-free line to appear.
        ArrayList<ExhibitorAdditionalInfo> exhibitorAdditionalInfoList = (ArrayList<ExhibitorAdditionalInfo>) ManagedObjectContext
                .getInstance().findAllAdditionalInfoForExhibitor(exhibitor, "toll_");
        if (exhibitorAdditionalInfoList.size() > 0 && !TextUtils.isEmpty(exhibitorAdditionalInfoList.get(0).fieldValue)) {
            final String tollfree = exhibitorAdditionalInfoList.get(0).fieldValue;
            tollFreeLayout.setVisibility(View.VISIBLE);
            tollFreeButton.setText(tollfree);
            tollFreeButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // ACTION_DIAL opens the dialer with the number filled in; the user still
                    // places the call.
                    String toDial = "tel:" + tollfree.toString();
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(toDial));
                    startActivity(intent);
                }
            });

        } else {
            tollFreeLayout.setVisibility(View.GONE);
        }
        // The media header is shown when at least one of the four link buttons is; buttons whose
        // links are empty keep the visibility the layout gives them.
        boolean mediaPresent = false;
        if (!TextUtils.isEmpty(exhibitor.getFbLink())) {
            faceBookButton.setVisibility(View.VISIBLE);
            mediaPresent = true;
        }
        if (!TextUtils.isEmpty(exhibitor.getGoogleLink())) {
            googleButton.setVisibility(View.VISIBLE);
            mediaPresent = true;
        }
        if (!TextUtils.isEmpty(exhibitor.getTwitterLink())) {
            twitterButton.setVisibility(View.VISIBLE);
            mediaPresent = true;
        }
        if (!TextUtils.isEmpty(exhibitor.getLnLink())) {
            linkedInButton.setVisibility(View.VISIBLE);
            mediaPresent = true;
        }
        if (mediaPresent) {
            FontAwesomeTextView mediaHeader = (FontAwesomeTextView) findViewById(R.id.media_company_label);
            mediaHeader.setVisibility(View.VISIBLE);
        }
        ExpandableTextView expandableTextView = (ExpandableTextView) findViewById(R.id.company_details_text);
        RelativeLayout companyLayout = (RelativeLayout) findViewById(R.id._company_profile_layout);
        exhibitorDescription = exhibitor.getDescription();
        if (TextUtils.isEmpty(exhibitorDescription)) {
            companyLayout.setVisibility(View.GONE);
            expandableTextView.setVisibility(View.GONE);
        } else {
            companyLayout.setVisibility(View.VISIBLE);
            expandableTextView.setText(exhibitorDescription);
        }
        TextView productCategoryTextView = (TextView) findViewById(R.id.company_product_category_text);
        // Categories are sorted with the default-locale Collator and joined with newlines, one per
        // line. For "Zinc" and "apple" the text is "apple" then "Zinc", since collation orders by
        // letter before case, while String.compareTo would put "Zinc" first.
        List<ProductCategory> categories = ManagedObjectContext.getInstance().findRelatedEntities(Exhibitor_Category.class, exhibitor);
        RelativeLayout productCategoryLayout = (RelativeLayout) findViewById(R.id._product_profile_layout);
        if (categories.isEmpty()) {
            productCategoryLayout.setVisibility(View.GONE);
        } else {
            productCategoryLayout.setVisibility(View.VISIBLE);
            Collections.sort(categories, new Comparator<ProductCategory>() {
                @Override
                public int compare(ProductCategory object1, ProductCategory object2) {
                    return Collator.getInstance().compare(object1.getName(), object2.getName());
                }
            });
            StringBuilder categoriesString = new StringBuilder();
            for (ProductCategory category : categories) {
                if (categoriesString.length() > 0) {
                    categoriesString.append('\n');
                }
                categoriesString.append(category.getName());
            }
            productCategoryTextView.setText(categoriesString);
        }

        FontAwesomeTextView addressLabel = (FontAwesomeTextView) findViewById(R.id.address_label);
        TextView addressTextView = (TextView) findViewById(R.id.company_address);
        String address = exhibitor.getFormattedAddress();
        if (TextUtils.isEmpty(address)) {
            addressLabel.setVisibility(View.GONE);
            addressTextView.setVisibility(View.GONE);
        } else {
            addressTextView.setText(address);
        }
        // The lists are kept in fields and counted for the button labels; each label ends with its
        // count in parentheses, so three documents show "(3)", and only a non-empty list gets the
        // highlight color.
        allLiterature = ManagedObjectContext.getInstance().findAllLiteratureForExhibitor(exhibitor);
        allPressRelease = ManagedObjectContext.getInstance().findAllPressReleaseForExhibitor(exhibitor);
        allVideo = ManagedObjectContext.getInstance().findAllVideoForExhibitor(exhibitor);
        FontAwesomeTextView literatureButton = (FontAwesomeTextView) findViewById(R.id.view_literature_button);
        literatureButton.setText(getResources().getString(R.string.view_all_literature) + "  ("+allLiterature.size()+")");
        if(allLiterature.size() > 0)
            literatureButton.setTextColor(getResources().getColor(R.color.toolbarBackgroundColor));
        FontAwesomeTextView pressReleaseButton = (FontAwesomeTextView) findViewById(R.id.view_pressrelease_button);
        pressReleaseButton.setText(getResources().getString(R.string.view_all_press_releases) + "  ("+allPressRelease.size()+")");
        if(allPressRelease.size() > 0)
            pressReleaseButton.setTextColor(getResources().getColor(R.color.toolbarBackgroundColor));
        FontAwesomeTextView videoButton = (FontAwesomeTextView) findViewById(R.id.view_video_button);
        videoButton.setText(getResources().getString(R.string.view_all_Videos) + "  ("+allVideo.size()+")");
        if(allVideo.size() > 0)
            videoButton.setTextColor(getResources().getColor(R.color.toolbarBackgroundColor));
        
        // A fresh copy of the action row is inflated for the card on every pass and the card is
        // emptied first, so repeated resumes do not stack rows. The m...ActionBtn fields are
        // pointed at the new views, which enableMoreButton below configures.
        View view = LayoutInflater.from(this).inflate(R.layout.exhibitor_toolbar_actions, null, false);
        actionView.removeAllViews();
        mFirstActionBtn = (FontAwesomeTextView) view.findViewById(R.id.toolbar_first_action_btn);
        mSecondActionBtn = (FontAwesomeTextView) view.findViewById(R.id.toolbar_second_action_btn);
        mThirdActionBtn = (FontAwesomeTextView) view.findViewById(R.id.toolbar_third_action_btn);
        mFourthActionBtn = (FontAwesomeTextView) view.findViewById(R.id.toolbar_fourth_action_btn);
        mMoreBtn = (FontAwesomeTextView) view.findViewById(R.id.toolbar_more_btn);
        mMoreBtn.setOnClickListener(this);
        actionView.addView(view);
        
        // The toolbar copy appears once the scroll offset passes the heights of the action card
        // and the name card plus 16 pixels, about when the in-card row has left the screen. With a
        // 120-pixel action card and a 200-pixel name card, it shows past 336.
        exhibitorCardsScrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                int scrollY = exhibitorCardsScrollView.getScrollY();
                if (scrollY > 16 + findViewById(R.id._actions_layout).getHeight()
                        + findViewById(R.id._name_location_layout).getHeight()) {
                    showToolbarActions(true);
                } else {
                    showToolbarActions(false);
                }
            }
        });
        qrScanned = false;
        // Match type "Q" marks a scanned exhibitor; qrScanned is recomputed on each pass so it
        // follows the stored value.
        if (exhibitor.getMatchType() != null && exhibitor.getMatchType().equalsIgnoreCase("Q")) {
            qrScanned = true;
        }
        TextView contactMETextView = (TextView) findViewById(R.id.contactme_requested_textview);
        // The requested label needs all of these: a request exists, the record is not dirty,
        // and My Exhibitors is on.
        if (exhibitor.isContactME() && !exhibitor.isRecordDirty() && myExhibitorsEnabled) {
            // The label shows the stored contact-me date in the app's standard date format.
            contactMETextView.setVisibility(View.VISIBLE);
            contactMETextView.setText(getString(R.string.contactme_requested_label,
                    AttendeeApp.formatStandardDate(exhibitor.getContactMEDate())));
        }
        // Draws the row for the current state without animation; only a tap on the more arrow
        // redraws it animated.
        enableMoreButton(false);
    }

    /**
     * Opens the stored URL through ACTION_VIEW; with no URL the tap does nothing and nothing is
     * tracked.
     */
    public void displayExibitorWebsite(final View websiteButton) {

        if (!TextUtils.isEmpty(exhibitorURL)) {
            AppTracker.TrackEventWebsiteExhibitorInfo(exhibitorUID);
            Uri uri = Uri.parse(exhibitorURL);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }
    
    /**
     * The literature, press release and video screens each receive only the exhibitor uid and load
     * their own lists.
     */
    public void displayExhibitorLiterature(final View literatureButton){
        AppTracker.TrackEventViewLiteratureExhibitorInfo(exhibitorUID);
        Intent intent = new Intent(this, ViewLiteratureActivity.class);
        intent.putExtra("uid", exhibitorUID);
        startActivity(intent);
    }

    public void displayExhibitorPressRelease(final View literatureButton) {
        AppTracker.TrackEventViewPressReleaseExhibitorInfo(exhibitorUID);
        Intent intent = new Intent(this, ViewPressReleaseActivity.class);
        intent.putExtra("uid", exhibitorUID);
        startActivity(intent);
    }

    public void callExhibitor(View callTextView) {
        // Devices without telephony ignore the tap and nothing is tracked.
        if (AttendeeApp.getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            AppTracker.TrackEventCallCompanyExhibitorInfo(exhibitorUID);
            String toDial = "tel:" + exhibitor.getPhoneNumber();
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(toDial));
            startActivity(intent);
        }
    }

    /**
     * Sends ACTION_SEND as text/plain with the address in EXTRA_EMAIL; the chooser lists any app
     * that accepts it, and when none is installed a toast replaces the crash that
     * ActivityNotFoundException would cause.
     */
    public void emailExhibitor(View emailTextView) {
        AppTracker.TrackEventEmailExhibitorInfo(exhibitorUID);
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_EMAIL, new String[] { exhibitor.getEmail() });
        try {
            startActivity(Intent.createChooser(i, "Send mail..."));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Picks the tracking network, action and link by the tapped button's id; exh_twitter_button
     * reports its own action string, while the other three share networks_track_post. The link is
     * then opened through ACTION_VIEW after the social event is sent.
     */
    public void mediaSelected(View mediaButton) {
        String mediaUrl = null;
        String trackntwk = null;
        String trackaction = null;
        if (mediaButton.getId() == R.id.exh_facebook_button) {
            trackntwk = getString(R.string.facebook_track_network);
            trackaction = getString(R.string.networks_track_post);
            mediaUrl = exhibitor.getFbLink();
        }
        if (mediaButton.getId() == R.id.exh_google_button) {
            trackntwk = getString(R.string.googlePlus_track_network);
            trackaction = getString(R.string.networks_track_post);
            mediaUrl = exhibitor.getGoogleLink();
        }
        if (mediaButton.getId() == R.id.exh_twitter_button) {
            trackntwk = getString(R.string.twitter_track_network);
            trackaction = getString(R.string.twitter_track_tweet);
            mediaUrl = exhibitor.getTwitterLink();
        }
        if (mediaButton.getId() == R.id.exh_linkedin_button) {
            trackntwk = getString(R.string.linkedin_track_network);
            trackaction = getString(R.string.networks_track_post);
            mediaUrl = exhibitor.getLnLink();
        }
        AnalyticUtil.sendSocialTrack(getEasyTracker(), trackntwk, trackaction, mediaUrl);
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(mediaUrl));
        startActivity(i);
    }

    /**
     * Opens the map screen with this exhibitor's uid under MAPS_LOCATE_ORG_ID.
     */
    public void locateExhibitor() {
        Intent intent = new Intent(this, MapsActivity.class);
        Bundle intentExtras = new Bundle();
        intentExtras.putString("MAPS_LOCATE_ORG_ID", exhibitor.getUID());
        intent.putExtras(intentExtras);
        startActivity(intent);
    }
    
    /**
     * Guests get the login prompt instead of the editor. Signed-in users get a dialog whose text
     * box is prefilled with the first stored note; Save tracks the event and calls saveNote, which
     * reads the text back from noteEditText.
     */
    public void addNote() {
        if (!AttendeeApp.isUserAuthenticated()) {
            new AttendeeAlertDialog(this, 0, null, R.string.guest_login_title, R.string.guest_login_message, "", 0, R.string.login,
                    R.string.cancel_button_text, loginClickListener, null);
        } else {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.edittext_dialog, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(ExhibitorInfoActivity.this);
            builder.setView(layout).setPositiveButton("Save", new AlertDialog.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    AppTracker.TrackEventExhibitorNotesExhibitorInfo(exhibitorUID);
                    saveNote();
                }
            }).setNegativeButton("Cancel", new AlertDialog.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
            // Kept in a field because saveNote runs later, from the Save callback, and reads the
            // text from it.
            noteEditText = (EditText) layout.findViewById(R.id.enter_note_edittext);
            // AlertDialog.getButton returns null until the dialog has been created, which is why
            // the buttons are styled after show() and still checked for null.
            Button poButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            if (poButton != null) {
                poButton.setBackgroundResource(R.drawable.actionbar_item_background);
            }
            Button nButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            if (nButton != null) {
                nButton.setBackgroundResource(R.drawable.actionbar_item_background);
            }
            ManagedObjectContext context = ManagedObjectContext.getInstance();
            List<ExhibitorNote> exhibitorNotes = context.findAllNotesForExibitor(exhibitor);
            // Only the first note is loaded, and saveNote edits that same first note, so the
            // screen works with one note per exhibitor.
            if (exhibitorNotes.size() > 0) {
                ExhibitorNote exhibitorNote = exhibitorNotes.get(0);
                noteEditText.append(exhibitorNote.getBody());
            }
        }
    }

    /**
     * Home behaves like back: both return RESULT_OK with the changes flag and close the screen.
     * The scan screen is started for a result with request code 0, the same code appointmentClick
     * uses.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        Intent returnIntent;
        switch (item.getItemId()) {
        case android.R.id.home:
            returnIntent = new Intent();
            returnIntent.putExtra(IS_CHANGES_MADE_TO_PROFILE, changesWereMade);
            setResult(RESULT_OK, returnIntent);
            finish();
            break;
        case R.id.settings_menu_item:
            intent = new Intent(this, SettingsActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            break;
        case R.id.scan_exhibitors_menu_item:
            AppTracker.TrackEventScanExhibitorExhibitorInfo(exhibitorUID);
            Intent scanIntent = new Intent(this, CaptureActivity.class);
            scanIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            scanIntent.putExtra("HOME_TITLE", item.getTitle());
            startActivityForResult(scanIntent, 0);
            break;
        case R.id.icon_help_menu_item:
            Intent iconHelpIntent = new Intent(this, IconsHelpActivity.class);
            iconHelpIntent.putExtra("resourceId", R.drawable.img_help_exh_details);
            startActivity(iconHelpIntent);
            break;
        }
        return true;
    }

    /**
     * Recolors the appointment button with the color the appointment screen returns, but only for
     * request code 0 with RESULT_CANCELED and a data Intent; a missing color extra gives 0.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null && requestCode == 0 && resultCode == RESULT_CANCELED) {
            appointmentsView.setTextColor(data.getIntExtra(AppointmentInfoActivity.EXTRA_ICON_COLOR, 0));
        }
    }

    /**
     * Asks for confirmation and, on Yes, marks the exhibitor as requested, dated now, mine,
     * matched with "S" and dirty, then hides the tapped view so the request cannot be sent twice
     * from it. Guests get the login prompt.
     */
    private void setContactME(final View view) {
        if (!AttendeeApp.isUserAuthenticated()) {
            new AttendeeAlertDialog(this, 0, null, R.string.guest_login_title, R.string.guest_login_message, "", 0, R.string.login,
                    R.string.cancel_button_text, loginClickListener, null);
        } else {
            String successMsg = getResources().getString(R.string.request_contactme_message);
            displayAddExhibitorAlertMessage(R.string.contactme_success_message_title, 0, successMsg, 0, R.string.yes_button, R.string.no_button,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            exhibitor.setContactME(true);
                            exhibitor.setContactMEDate(AttendeeCalendar.getCurrentDate());
                            exhibitor.setMine(true);
                            changesWereMade = true;
                            exhibitor.setMatchType("S");
                            exhibitor.setDirty(true);
                            Toast.makeText(ExhibitorInfoActivity.this, getString(R.string.contactme_success_message), Toast.LENGTH_SHORT).show();
                            view.setVisibility(View.GONE);
                            // The save runs on a new thread; anything it throws is caught there
                            // and not reported, and the success toast above is shown before the
                            // save starts.
                            Thread saveInbackground = new Thread(new Runnable() {
                                public void run() {
                                    try {
                                        ManagedObjectContext.getInstance().save();
                                    } catch (Throwable t) {
                                    }
                                }
                            });
                            saveInbackground.start();
                        }
                    }, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    });
        }
    }

    /**
     * Thin wrapper so the contact-me confirmation can pass a message string along with resource
     * ids and its two listeners.
     */
    private void displayAddExhibitorAlertMessage(final int titleId, final int messageId, final String msg, int neutralButtonId, int postiveButtonId,
            int negativeButtonId, DialogInterface.OnClickListener postiveButtonListener, DialogInterface.OnClickListener negativeButtonListener) {
        new AttendeeAlertDialog(this, 0, null, titleId, messageId, msg, neutralButtonId, postiveButtonId, negativeButtonId, postiveButtonListener,
                negativeButtonListener);
    }

    @Override
    public void onBackPressed() {
        // Same result as the home button, so the caller gets the changes flag whichever way the
        // user leaves.
        Intent returnIntent = new Intent();
        returnIntent.putExtra(IS_CHANGES_MADE_TO_PROFILE, changesWereMade);
        setResult(RESULT_OK, returnIntent);
        super.onBackPressed();
    }

    /**
     * Saves the dialog text as the exhibitor's single note. Text that is empty after trimming
     * flags the stored note as deleted and turns the note buttons hollow; other text is trimmed
     * and stored, creating the note first if none exists, so "  hello  " is saved as "hello".
     * Either way the exhibitor is marked dirty and changesWereMade is set before the save.
     */
    private void saveNote() {
        // Null when the editor dialog was never opened on this screen.
        if (noteEditText != null) {
            ManagedObjectContext context = ManagedObjectContext.getInstance();
            ExhibitorNote exhibitorNote = null;
            List<ExhibitorNote> exhibitorNotes = context.findAllNotesForExibitor(exhibitor);
            if (exhibitorNotes.size() > 0) {
                exhibitorNote = exhibitorNotes.get(0);
            }
            if (noteEditText.getText().toString().trim().equals("")) {
                if (exhibitorNote != null) {
                    // The stored row is only flagged; setNoteID(0) below detaches it from the
                    // exhibitor.
                    exhibitorNote.setDeleted(true);
                }
                exhibitor.setNoteAdded(false);
                // notesView and toolbarNotesView are the slots enableMoreButton gave the note
                // action; they must be assigned before this runs.
                notesView.setTextColor(getResources().getColor(R.color.icon_color));
                toolbarNotesView.setSymbol(getString(R.string.fa_notes_hollow));
                notesView.setSymbol(getString(R.string.fa_notes_hollow));
                exhibitor.setNoteID(0);
                exhibitor.setNoteDirty(true);
            } else {
                if (exhibitorNote == null) {
                    exhibitorNote = ExhibitorNote.getExhibitorNote(context, exhibitor);
                }
                exhibitorNote.setBody(noteEditText.getText().toString().trim());
                exhibitor.setNoteAdded(true);
                exhibitor.setNoteDirty(true);
                notesView.setTextColor(getResources().getColor(R.color.accent_color));
                toolbarNotesView.setSymbol(getString(R.string.fa_note));
                notesView.setSymbol(getString(R.string.fa_note));
            }
            // The record dirty flag also hides the contact-me requested label in populateViews
            // until the record is clean again.
            exhibitor.setRecordDirty(true);
            changesWereMade = true;
            context.save();
        }
    }

    public void displayExhibitorVideo(View diaplayButton) {
        AppTracker.TrackEventViewVideosExhibitorInfo(exhibitorUID);
        Intent intent = new Intent(this, ViewVideoActivity.class);
        intent.putExtra("uid", exhibitorUID);
        startActivity(intent);
    }

    /**
     * Entry point for appointments. Without an active appointment it opens the date dialog, which
     * leads to the time and duration dialogs; with one it opens the appointment screen for a
     * result, so its icon color can come back through onActivityResult.
     */
    public void appointmentClick() {
        if (!AttendeeApp.isUserAuthenticated()) {
            new AttendeeAlertDialog(this, 0, null, R.string.guest_login_title, R.string.guest_login_message, "", 0, R.string.login,
                    R.string.cancel_button_text, loginClickListener, null);
        } else {
            Appointment appointment = exhibitor.getActiveAppointment();
            if (appointment == null) {
                AppTracker.TrackEventScheduleAppointmentExhibitorInfo(exhibitorUID);
                // showDialog creates the dialog through onCreateDialog only the first time for an
                // id and reuses it afterwards, so datePickerDialog is set before getButton runs,
                // and later openings start on the date chosen at first creation. Styling follows
                // showDialog because getButton returns null before creation.
                showDialog(DATE_DIALOG_ID);
                Button pButton = datePickerDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                pButton.setBackgroundResource(R.drawable.actionbar_item_background);
                Button nButton = datePickerDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                nButton.setBackgroundResource(R.drawable.actionbar_item_background);
            } else {
                Log.e("Exhibitor page", "existing appoinment");
                AppTracker.TrackEventViewAppointmentExhibitorInfo(exhibitorUID);
                Intent intent = new Intent(this, AppointmentInfoActivity.class);
                // The appointment id is narrowed to int for the extra, and fromExhInfo tells the
                // detail screen where it was opened from.
                intent.putExtra("appointment_id", (int) appointment.getID());
                intent.putExtra("fromExhInfo", true);
                startActivityForResult(intent, 0);
            }
        }
    }

    /**
     * Toggles membership in My Exhibitors after sending the analytics click; the Handler created
     * here shows the toast text that the add or remove confirmation posts to it. The tracking
     * label has "(org_id)" replaced by the uid, with a placeholder text when the uid is null.
     */
    public void addToMyExhibitor(View view) {
        if (!AttendeeApp.isUserAuthenticated()) {
            new AttendeeAlertDialog(this, 0, null, R.string.guest_login_title, R.string.guest_login_message, "", 0, R.string.login,
                    R.string.cancel_button_text, loginClickListener, null);
        } else {
            // A Handler built with no arguments binds to the looper of the creating thread, the UI
            // thread here, so the toast is shown there.
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    String toastMessage = msg.getData().getString(TOAST_MESSAGE_KEY);
                    boolean exhMine;
                    exhMine = msg.getData().getBoolean(MESSAGE_EXH_MINE);
                    Toast toast = Toast.makeText(ExhibitorInfoActivity.this, toastMessage, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.BOTTOM, 0, 0);
                    toast.show();
                }
            };

            if (exhibitor.isMine()) {
                AnalyticUtil.sendClickEventTrack(
                    getEasyTracker(),
                    getString(R.string.ui_event_category),
                    getString(R.string.button_press_action),
                    getString(R.string.remove_exhibitor_track_button).replace("(org_id)",
                            (null == exhibitor.getUID()) ? " unknown " : exhibitor.getUID()));
                removeExhibitor(handler);
            } else {
                AnalyticUtil.sendClickEventTrack(
                    getEasyTracker(),
                    getString(R.string.ui_event_category),
                    getString(R.string.button_press_action),
                    getString(R.string.add_exhibitor_track_button).replace("(org_id)",
                            (null == exhibitor.getUID()) ? " unknown orgID" : exhibitor.getUID()));
                addExhibitor(handler);
            }
            
        }
    }

    /**
     * Menu items appear only when their conditions hold: settings for signed-in users; scan when
     * the device has a camera, the user is signed in and My Exhibitors is on; icon help always.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (AttendeeApp.isUserAuthenticated()) {
            menu.findItem(R.id.settings_menu_item).setVisible(true);
        }
        long showStartTime = mShow.getShowStartDate();
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA) && AttendeeApp.isUserAuthenticated() && myExhibitorsEnabled) {
            menu.findItem(R.id.scan_exhibitors_menu_item).setVisible(true);
        }
        menu.findItem(R.id.icon_help_menu_item).setVisible(true);
        return true;
    }

    /**
     * Adds after confirmation. The same listener serves both buttons and acts only on
     * BUTTON_POSITIVE, so cancel closes the dialog with no change. On add the exhibitor becomes
     * mine with match type "S", is saved, the row is redrawn so add turns into remove, and the
     * badges are rebuilt.
     */
    private void addExhibitor(final Handler handler) {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (DialogInterface.BUTTON_POSITIVE == which) {
                    exhibitor.setMine(true);
                    exhibitor.setMatchType("S");
                    exhibitor.setDirty(true);
                    changesWereMade = true;
                    ManagedObjectContext.getInstance().save();

                    Message theMessage = handler.obtainMessage();
                    Bundle messageBundle = new Bundle(1);
                    messageBundle.putString(TOAST_MESSAGE_KEY, getString(R.string.toast_exhibitor_added));
                    messageBundle.putBoolean(MESSAGE_EXH_MINE, true);
                    theMessage.setData(messageBundle);
                    enableMoreButton(false);
                    handler.sendMessage(theMessage);
                    generateExhibitorBadges();
                }
            }
        };
        new AttendeeAlertDialog(this, 0, null, R.string.add_exhibitor_alert_title, R.string.add_exhibitor_alert_message, "", 0, R.string.add,
                R.string.cancel_button_title, listener, listener);
    }

    /**
     * Mirrors addExhibitor, but sets mine to false and clears the match type to an empty string on
     * confirmation.
     */
    private void removeExhibitor(final Handler handler) {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (DialogInterface.BUTTON_POSITIVE == which) {
                    exhibitor.setMine(false);
                    exhibitor.setMatchType("");
                    exhibitor.setDirty(true);
                    ManagedObjectContext.getInstance().save();

                    Message theMessage = handler.obtainMessage();
                    Bundle messageBundle = new Bundle(1);
                    messageBundle.putString(TOAST_MESSAGE_KEY, getString(R.string.toast_exhibitor_removed));
                    messageBundle.putBoolean(MESSAGE_EXH_MINE, false);
                    theMessage.setData(messageBundle);
                    enableMoreButton(false);
                    handler.sendMessage(theMessage);
                    generateExhibitorBadges();
                }
            }
        };
        changesWereMade = true;
        new AttendeeAlertDialog(this, 0, null, R.string.remove_exhibitor_alert_title, R.string.remove_exhibitor_alert_message, "", 0,
                R.string.remove_btn_text, R.string.cancel_button_title, listener, listener);
    }

    /**
     * Formats a digit string for display. Exactly ten characters become area code, prefix and
     * line: "0123456789" gives "(012) 345-6789". Longer strings put the rest after an x:
     * "012345678955" gives "(012) 345-6789 x55". Shorter strings come back unchanged, and null or
     * empty gives "".
     */
    private static String formatPhoneNumber(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            phoneNumber = "";
        } else {
            int length = phoneNumber.length();
            if (length == 10) {
                phoneNumber = String.format("(%s) %s-%s", phoneNumber.substring(0, 3), phoneNumber.substring(3, 6), phoneNumber.substring(6));
            } else if (length > 10) {
                phoneNumber = String.format("(%s) %s-%s x%s", phoneNumber.substring(0, 3), phoneNumber.substring(3, 6),
                        phoneNumber.substring(6, 10), phoneNumber.substring(10));
            }
        }
        return phoneNumber;
    }

    /**
     * Second step of the chain: stores the picked date and opens the time picker, styling its
     * buttons after showDialog for the same getButton reason as the date dialog.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            showDialog(TIME_DIALOG_ID);
            Button pButton = timePickerDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            pButton.setBackgroundResource(R.drawable.actionbar_item_background);
            Button nButton = timePickerDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            nButton.setBackgroundResource(R.drawable.actionbar_item_background);
            Log.e("Date set", "************");
        }
    };

    /**
     * Third step: stores the picked time and opens the duration dialog, whose buttons exist only
     * after showDialog.
     */
    private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {

        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            mHour = hourOfDay;
            mMinute = minute;
            showDialog(DURATION_DIALOG_ID);
            Button pButton = durationDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            pButton.setBackgroundResource(R.drawable.actionbar_item_background);
            Button nButton = durationDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            nButton.setBackgroundResource(R.drawable.actionbar_item_background);
            Log.e("Time set", "************");
        }

    };

    /**
     * Builds each managed dialog the first time its id is shown. The time picker opens at mHour
     * and mMinute as they are at creation, the date picker at today's date, and the duration
     * dialog holds a NumberPicker over displayDurations with Save and Cancel both routed to
     * listener.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        AlertDialog.Builder builder;
        switch (id) {
        case TIME_DIALOG_ID:
            timePickerDialog = new GothamTimePickerDialog(this, mTimeSetListener, mHour, mMinute, false);
            dialog = timePickerDialog;
            break;
        case DATE_DIALOG_ID:
            Calendar apptDate = AttendeeCalendar.getNewCalendar();
            datePickerDialog = new GothamDatePickerDialog(this, mDateSetListener, apptDate.get(Calendar.YEAR), apptDate.get(Calendar.MONTH),
                    apptDate.get(Calendar.DAY_OF_MONTH), apptDate, null, "Request Exhibitor Appointment:");
            dialog = datePickerDialog;
            break;
        case DURATION_DIALOG_ID:
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.duration_number_picker, null);
            builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
            builder.setView(layout);
            builder.setPositiveButton("Save", listener);
            builder.setNegativeButton("Cancel", listener);
            durationDialog = builder.create();
            durationDialog.setTitle("Duration");
            durationSpinner = (NumberPicker) layout.findViewById(R.id.duration_minutes);
            durationSpinner.setDisplayedValues(displayDurations);
            // The range 0 to 3 matches the four entries of displayDurations; NumberPicker needs
            // the displayed values array to cover the whole range.
            durationSpinner.setMaxValue(3);
            durationSpinner.setMinValue(0);
            dialog = durationDialog;
            break;
        }
        return dialog;
    }

    /**
     * Last step: on Save it reads the duration, accents the appointment button, builds the start
     * from the picked fields and passes it to setAppointment; Cancel does nothing. Picker index 1
     * gives mDuration "30", and hour 14 with minute 15 gives a 14:15 start on the picked day.
     */
    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int choice) {
            if (AlertDialog.BUTTON_POSITIVE == choice) {
                mDuration = displayDurations[durationSpinner.getValue()];
                Calendar calendar = AttendeeCalendar.getNewCalendar();
                Log.e("set appoinment set", "************");
                appointmentsView.setTextColor(getResources()
                        .getColor(R.color.accent_color));
                // Only these five fields are overwritten; seconds and milliseconds keep the values
                // getNewCalendar produced.
                calendar.set(Calendar.HOUR_OF_DAY, mHour);
                calendar.set(Calendar.MINUTE, mMinute);
                calendar.set(Calendar.DAY_OF_MONTH, mDay);
                calendar.set(Calendar.MONTH, mMonth);
                calendar.set(Calendar.YEAR, mYear);
                setAppointment(calendar);
            }
        }
    };

    /**
     * Shared by every guest login prompt: tracks the tap and opens the login screen with NEW_TASK
     * and CLEAR_TOP flags.
     */
    private DialogInterface.OnClickListener loginClickListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            AppTracker.TrackEventLoginButtonExhibitors();
            Intent parentActivityIntent = new Intent(ExhibitorInfoActivity.this, LoginActivity.class);
            parentActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(parentActivityIntent);
        }
    };

    /**
     * Creates an exhibitor appointment request for the given start. When offline and the user has
     * not turned the warning off, the request is created only once the no-connection dialog
     * closes, after its do-not-show choice is stored; otherwise it is created at once. Both paths
     * build the same record and finish with a save and a DataUpdater run.
     */
    public void setAppointment(final Calendar calendar) {
        if (!AttendeeApp.isConnected() && !settings.getBoolean("doNotShowNoConnectionMessage", false)) {
            final SharedPreferences.Editor editor = settings.edit();
            new DoNotShowAgainDialog(this, R.string.no_connection_title, R.string.no_connection_message,
                    new DoNotShowAgainDialog.DoNotShowAgainDialogDismissed() {
                        public void dialogDismissedWithDoNotShowStatus(boolean doNotShowStatus) {
                            editor.putBoolean("doNotShowNoConnectionMessage", doNotShowStatus);
                            editor.commit();
                            ManagedObjectContext context = ManagedObjectContext.getInstance();
                            Date appointmentDate = calendar.getTime();
                            // Create the Appointment
                            Appointment newAppointment = Appointment.createNewAppointment(context, exhibitor);
                            // The setDateString call inside the try below runs later, so the
                            // stored text ends up in the "E, MMM dd, yyyy" form.
                            newAppointment.setDateString(AttendeeApp.formatMediumDate(appointmentDate));
                            newAppointment.setDateTime(appointmentDate);
                        
                            try {
                                newAppointment.setDateTime(appointmentDate);
                                newAppointment.setDateString(DateFormat.format("E, MMM dd, yyyy", appointmentDate).toString());
                            } catch (NumberFormatException ex) {
                            }
                            try {
                                long time = appointmentDate.getTime();
                                // The end is the start plus the duration in milliseconds: "45"
                                // adds 45 × 60 × 1000 = 2,700,000 ms, so a 10:00 start ends at
                                // 10:45. If mDuration does not parse, the end stays unset and the
                                // rest still runs.
                                time = time + 60 * 1000L * Integer.parseInt(mDuration);
                                Date endDate = AttendeeCalendar.getDate(time);
                                newAppointment.setEndDateTime(endDate);
                            } catch (NumberFormatException ex) {
                            }
                            // New requests wait on exhibitor approval, carry the exhibitor's
                            // location and type "e", and are flagged dirty; the exhibitor is also
                            // made mine with match type "S", as adding it by hand would do.
                            newAppointment.setStatus(AppointmentStatus.NEEDS_EXHIBITOR_APPROVAL);
                            newAppointment.setLocation(exhibitor.getLocation());
                            newAppointment.setType("e");
                            newAppointment.setDirty(true);
                            exhibitor.setMine(true);
                            exhibitor.setMatchType("S");
                            exhibitor.setDirty(true);
                            changesWereMade = true;
                            context.save();
                            // Runs the updater once, after the local save.
                            DataUpdater.getInstance().runOnce();
                            Log.e("Appoinment added", newAppointment.getEndTime() + "--" + newAppointment.getStartTime());
                        }
                    });
        } else {
            ManagedObjectContext context = ManagedObjectContext.getInstance();
            Date appointmentDate = calendar.getTime();
            // Create the Appointment
            Appointment newAppointment = Appointment.createNewAppointment(context, exhibitor);
            // Same record as the offline path, built right away because a connection is present or
            // the warning is turned off.
            newAppointment.setDateString(AttendeeApp.formatMediumDate(appointmentDate));
            newAppointment.setDateTime(appointmentDate);
            try {
                newAppointment.setDateTime(appointmentDate);
                newAppointment.setDateString(DateFormat.format("E, MMM dd, yyyy", appointmentDate).toString());
            } catch (NumberFormatException ex) {
            }
            try {
                long time = appointmentDate.getTime();
                // Same end-time rule as above: start plus mDuration minutes, skipped when
                // mDuration does not parse.
                time = time + 60 * 1000L * Integer.parseInt(mDuration);
                Date endDate = AttendeeCalendar.getDate(time);
                newAppointment.setEndDateTime(endDate);
            } catch (NumberFormatException ex) {
            }
            newAppointment.setStatus(AppointmentStatus.NEEDS_EXHIBITOR_APPROVAL);
            newAppointment.setLocation(exhibitor.getLocation());
            newAppointment.setType("e");
            newAppointment.setDirty(true);
            exhibitor.setMine(true);
            exhibitor.setMatchType("S");
            exhibitor.setDirty(true);
            changesWereMade = true;
            context.save();
            Log.e("apppt added", newAppointment.getID() + "---" + newAppointment.getEndTime() + "____" + newAppointment.getStartTime());
            Log.e("Exhbitor", "Creation************" + exhibitor.getID() + "**" + exhibitor.getUID());
            DataUpdater.getInstance().runOnce();
        }
    }
    /**
     * Sends the screen view before super.onStart; the screen name template gets "(org_id)" and
     * "(name)" filled in, with " unknown " for a null value.
     */
    @Override
    protected void onStart() {
        String trackScreen = getString(R.string.exhibitor_info_screen);
        trackScreen = trackScreen.replace("(org_id)", (null == exhibitor.getUID()) ? " unknown " : exhibitor.getUID());
        trackScreen = trackScreen.replace("(name)", (null == exhibitor.getName()) ? " unknown " : exhibitor.getName());
        AnalyticUtil.sendScreenView(getEasyTracker(), trackScreen, exhibitorUID);
        super.onStart();
    }

    /**
     * The two more buttons register this activity as their listener. A more tap flips the expanded
     * state, sets both arrow symbols, then redraws the row with animation; the other cases call
     * the same actions the slot listeners use.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.toolbar_first_action_btn:
            locateExhibitor();
            break;
        case R.id.toolbar_second_action_btn:
            addNote();
            break;
        case R.id.toolbar_third_action_btn:
           addToMyExhibitor(view);
            break;
        case R.id.toolbar_fourth_action_btn:
            appointmentClick();
            break;
        case R.id.toolbar_more_btn:
            isMoreClicked = !isMoreClicked;
            // enableMoreButton recomputes isMoreBtnEnabled from the action counts right after, so
            // this flip only decides which arrow symbol is set here.
            isMoreBtnEnabled = !isMoreBtnEnabled ? true : false;
            mMoreToolBarBtn.setSymbol(getResources().getString(
                    isMoreBtnEnabled ? R.string.fa_more_left : R.string.fa_more_right));
            mMoreBtn.setSymbol(getResources()
                    .getString(isMoreBtnEnabled ? R.string.fa_more_left : R.string.fa_more_right));
            enableMoreButton(true);
            break;
        }
    }

    /**
     * Queries the exhibitor's products through the Exhibitor_Product join, ordered by name. SQL
     * and runtime errors are logged and give null, which populateViews treats like an empty list;
     * the caller owns the returned cursor.
     */
    private Cursor getProductsForExhibitor(long product_exhibitor_id) {
        ManagedObjectContext context = ManagedObjectContext.getInstance();
        Cursor cursors = null;
        try {
            cursors = context.queryRelatedEntities(Exhibitor_Product.class, Exhibitor.class, product_exhibitor_id, PRODUCT_COLUMNS, null,
                    "name", true);
        } catch (SQLException se) {
            Log.e("V3", "!!!!!!!!!!!!!!!!SQLException: " + se.getLocalizedMessage());
        } catch (RuntimeException se) {
            se.printStackTrace();
            Log.e("V3", "!!!!!!!!!!!!!!!!RuntimeException: " + se.getLocalizedMessage());
        }
        return cursors;
    }

    /**
     * Returns the first image of the given product by sequence, or null if it has none.
     */
    public static Image getImageForProduct(long id) {
        ManagedObjectContext context = ManagedObjectContext.getInstance();
        // Rows come back ordered by sequence, so moveToFirst lands on the lowest; the finally
        // closes the cursor on both the null return and the found return.
        Cursor cursor = context.queryRelatedEntities(Product_Image.class, Product.class, id, IMAGE_COLUMNS, null, "sequence", true);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            final Class<Image> c = Image.class;
            final int COLUMN_ID = cursor.getColumnIndex("_id");
            // The _id of that first row is looked up as an Image entity id.
            return context.findEntityByID(c, cursor.getLong(COLUMN_ID));
        } finally {
            cursor.close();
        }
    }
    
    /**
     * Pager adapter with one page per cursor row. The activity, not the adapter, closes the
     * cursor, and productListener reads it through getCursor.
     */
    public class ProductsSlideAdapter extends PagerAdapter {
        Cursor products;
        Activity activity;
        
        public ProductsSlideAdapter(Activity activity, Cursor products) {
            this.activity = activity;
            this.products = products;
        }
        
        public Cursor getCursor() {
            return products;
        }
        
        @Override
        public int getCount() {
            return products.getCount();
        }
        
        @Override
        public View instantiateItem(ViewGroup container, int position) {
            View view = ((LayoutInflater) activity.getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.product_list_item, container, false);
            // If the cursor cannot move to the position, the inflated view is returned without
            // being added to the container.
            if (products.moveToPosition(position)) {
                view.findViewById(R.id.header).setVisibility(View.GONE);
                TextView productName = (TextView) view.findViewById(R.id.product_name);
                TextView productDesc = (TextView) view.findViewById(R.id.product_desc);
                productName.setText(Html.fromHtml(products.getString(products.getColumnIndex("name"))));
                productDesc.setText(Html.fromHtml(products.getString(products.getColumnIndex("desc"))));
                Image productImage = getImageForProduct(products.getLong(products.getColumnIndex("_id")));
                final ImageView mImageView = (ImageView) view.findViewById(R.id.productImage);
                if (null != productImage && productImage.url != null) {
                    Ion.with(AttendeeApp.getContext()).load(productImage.url).intoImageView(mImageView);
                } else {
                    mImageView.setImageResource(R.drawable.placeholder);
                }
                // The tap listener keeps only the position and reads the row again when tapped.
                view.setOnClickListener(new productListener(position));
                container.addView(view);
            }
            return view;
        }
        
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages are the views themselves, so removal and isViewFromObject treat the object as
            // a View.
            container.removeView((View) object);
        }
        
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == ((View) object);
        }
    }
    
    /**
     * Opens product detail for the row at pos, reading its uid from the current adapter's cursor
     * at tap time instead of capturing it when the page was built.
     */
    public class productListener implements OnClickListener {
        
        int pos;

        productListener(int position) {
            this.pos = position;
        }
        
        @Override
        public void onClick(View v) {    
                // The row is read only when an adapter exists and its cursor can move to pos;
                // otherwise the tap does nothing.
                if (mProductSlideAdapter != null) {
                    if (mProductSlideAdapter.getCursor().moveToPosition(pos)) {
                        String productUid = mProductSlideAdapter.getCursor()
                                .getString(mProductSlideAdapter.getCursor().getColumnIndex("uid"));
                        AppTracker.TrackEventViewProductExhibitorInfo(productUid);
                        Intent productDetail = new Intent(ExhibitorInfoActivity.this, ProductDetailActivity.class);
                        productDetail.putExtra(AttendeeAppConstants.PRODUCT_UID, productUid);
                        startActivity(productDetail);
                    }
                }
            }
    }

    /**
     * Fades the toolbar copy in over 300 ms when asked to show it, or out over 300 ms after a 1000
     * ms delay when asked to hide it. Visibility changes only on a real transition, so the many
     * scroll callbacks in one gesture do not restart the animation.
     */
    private void showToolbarActions(boolean visiblity) {
        Animation fadeIn = new AlphaAnimation(0f, 1f);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        fadeIn.setDuration(300);

        Animation fadeOut = new AlphaAnimation(1f, 0f);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setStartOffset(1000);
        fadeOut.setDuration(300);

        AnimationSet animation = new AnimationSet(false);
        animation.addAnimation(fadeIn);
        animation.addAnimation(fadeOut);
        if (visiblity && exhibitorInfoMenu.getVisibility() == View.GONE) {
            exhibitorInfoMenu.setAnimation(fadeIn);
            exhibitorInfoMenu.setVisibility(View.VISIBLE);
        } else if (!visiblity && exhibitorInfoMenu.getVisibility() == View.VISIBLE) {
            exhibitorInfoMenu.setAnimation(fadeOut);
            exhibitorInfoMenu.setVisibility(View.GONE);
        }
    }
    
    /**
     * Fills the four category badges. Each flag that holds and has a matching banner filter adds
     * that filter's name and font, in a fixed order: featured, mine, visited, note, prematched,
     * scanned, then any EXH_ADD filters whose selected values include this exhibitor.
     */
    private void generateExhibitorBadges() {
        // Banner definitions are loaded first because every test below checks bannerFields for the
        // filter type.
        getBannerItemsForExhibitor();
        boolean isFeatured = exhibitor.isFeatured();
        boolean myExhibitorIcon = exhibitor.isMine();
        Date visitedIcon = exhibitor.getVisited();
        boolean notesFlag = exhibitor.isNoteAdded();
        boolean prematched = exhibitor.isPrematched();
        String matchtype = exhibitor.getMatchType();
        // Slots follow the order of the checks below, and the padding comes last.
        Map<String, FilterFont> banners = new LinkedHashMap<>();
        // Keys are filter names, so two badges with the same name share one slot; LinkedHashMap
        // keeps the first insertion's place and stores the later font.
        if (isFeatured && bannerFields.containsFilterType("EXH_FEA")) {
            FilterItem.FilterItemData feaBanner = bannerFields.getFilterType("EXH_FEA");
            banners.put(feaBanner.getSelectedFilterName(), feaBanner.getBannerFont());
        }

        if (myExhibitorIcon && bannerFields.containsFilterType("EXH_MINE")) {
            FilterItem.FilterItemData myBanner = bannerFields.getFilterType("EXH_MINE");
            banners.put(myBanner.getSelectedFilterName(), myBanner.getBannerFont());
        }

        // A visit date at epoch zero counts as not visited, the same as null.
        if (visitedIcon != null && visitedIcon.getTime() != 0L && bannerFields.containsFilterType("EXH_VISIT")) {
            FilterItem.FilterItemData visBanner = bannerFields.getFilterType("EXH_VISIT");
            banners.put(visBanner.getSelectedFilterName(), visBanner.getBannerFont());
        }

        if (notesFlag && bannerFields.containsFilterType("EXH_NOTE")) {
            FilterItem.FilterItemData notesBanner = bannerFields.getFilterType("EXH_NOTE");
            banners.put(notesBanner.getSelectedFilterName(), notesBanner.getBannerFont());
        }

        if (prematched && bannerFields.containsFilterType("EXH_MATCH")) {
            FilterItem.FilterItemData recBanner = bannerFields.getFilterType("EXH_MATCH");
            banners.put(recBanner.getSelectedFilterName(), recBanner.getBannerFont());
        }

        if (null != matchtype && matchtype.equalsIgnoreCase("Q") && bannerFields.containsFilterType("EXH_SCAN")) {
            FilterItem.FilterItemData scanBanner = bannerFields.getFilterType("EXH_SCAN");
            banners.put(scanBanner.getSelectedFilterName(), scanBanner.getBannerFont());
        }
        
        if(bannerFields.containsFilterType("EXH_ADD")){
        // EXH_ADD filters carry the values loaded for them in getBannerItemsForExhibitor; a badge
        // is added only when those values contain exhibitorUID.
        for(FilterItem.FilterItemData filterItem : bannerFields.getFilterTypes("EXH_ADD")){
            if(filterItem.mSelectedValueIds.contains(exhibitorUID))
                banners.put(filterItem.getSelectedFilterName(), filterItem.getBannerFont());
        } }

        // Pad with empty entries so all four category slots are filled
        if (banners.size() < 4) {
            // With two badges, keys "0" and "1" are added with null fonts to make four entries;
            // when more than four badges exist, only the first four reach a slot because the
            // switch has no case past 4.
            int size = banners.size();
            for (int j = 0; j < 4 - size; j++)
                banners.put(j + "", null);
        }
        // i numbers the slots from 1; a null font gets the fixed fallback color code and no icon.
        int i = 1;
        for (String key : banners.keySet()) {
            switch (i) {
            case 1:
                mCategoryLayout.setCategoryOne(key, banners.get(key) == null ? "#0B365E" : banners.get(key).getColorCode(),
                        banners.get(key) == null ? null : banners.get(key).fontAwesomeCode);
                break;
            case 2:
                mCategoryLayout.setCategoryTwo(key, banners.get(key) == null ? "#0B365E" : banners.get(key).getColorCode(),
                        banners.get(key) == null ? null : banners.get(key).fontAwesomeCode);
                break;
            case 3:
                mCategoryLayout.setCategoryThree(key, banners.get(key) == null ? "#0B365E" : banners.get(key).getColorCode(), 
                        banners.get(key) == null ? null : banners.get(key).fontAwesomeCode);
                break;
            case 4:
                mCategoryLayout.setCategoryFour(key, banners.get(key) == null ? "#0B365E" : banners.get(key).getColorCode(), 
                        banners.get(key) == null ? null : banners.get(key).fontAwesomeCode);
                break;
            }
            i++;
        }
    }

    /**
     * Loads banner filter definitions into bannerFields. The predicate keeps banner rows whose
     * type contains "EXH_", and the exclusion list drops the personal types (mine, visit, match,
     * scan, maps) for guests and is left empty for signed-in users. Rows are added only when they
     * are banners and not drill-downs, each with its font, and EXH_ADD rows also get the exhibitor
     * ids that match their criteria.
     */
    public void getBannerItemsForExhibitor() {
        String Predicate = "a.isBanner=1 AND a.type";
        String notClause = "a.type";
        Predicate += " LIKE '%EXH_%'";
        if (AttendeeApp.isUserAuthenticated()) {
            notClause += " NOT IN (";
        } else {
            notClause += " NOT IN ('EXH_MINE','EXH_VISIT','EXH_MATCH','EXH_SCAN','EXH_MAPS'";
        }
        notClause += ")";
        Cursor cursor = ManagedObjectContext.getInstance().queryFilterRelatedEntities(Show_FilterGroup.class, FilterMaster.class,
                FilterGroup.class, notClause, FilterActivity.FILTER_COLUMNS, Predicate, "sequence", true);
        // Each row is read only if moveToPosition succeeds; a failed move skips that row.
        for (int i = 0; i < cursor.getCount(); i++) {
            if (cursor.moveToPosition(i)) {
                String filterType = cursor.getString(cursor.getColumnIndex("type"));
                int drillDown = cursor.getInt(cursor.getColumnIndex("isDrillDown"));
                int banner = cursor.getInt(cursor.getColumnIndex("isBanner"));
                String filterUid = cursor.getString(cursor.getColumnIndex("uid"));
                String filterName = cursor.getString(cursor.getColumnIndex("name"));
                String filterFontUid = cursor.getString(cursor.getColumnIndex("fontUid"));
                FilterFont filterFont = ManagedObjectContext.getInstance().findFilterFontByUID(filterFontUid);
                // Each added filter is stored under its uid, type and name, with its font kept for
                // the badge color and icon.
                if (drillDown == 0 && banner == 1) {
                        bannerFields.addFilter(filterUid, filterType, filterName);
                        bannerFields.addBannerFilterFont(filterUid, filterName, filterFont);
                        if (filterType.equals("EXH_ADD"))
                           bannerFields.addFilterSelectedValues(filterUid, filterType, filterName, ManagedObjectContext.getInstance().findExhibitorIdForFilterCriteriaByUID(filterUid));
                }
            }
        }
        // The cursor is closed once the loop is done.
        cursor.close();
    }
    
    /**
     * Lays out the in-card row and its toolbar copy. Three actions are always counted, and My
     * Exhibitors, contact me and appointments (signed in, both switches on) each add one, so
     * actionsCount exceeds 4 exactly when moreButtonCount is at least 2. Then the more arrow
     * appears and the row has an overflow view; isMoreClicked picks that view or the primary view.
     */
    private void enableMoreButton(boolean isAnimationEnabled) {
        int actionsCount = 3;
        int moreButtonCount = 0; 
        if (myExhibitorsEnabled) {
            moreButtonCount ++;
            actionsCount ++;
        }
        if (isContactMeVisible) {    
            moreButtonCount ++;   
            actionsCount ++;    
        }     
        if (AttendeeApp.isUserAuthenticated() && appointmentsEnabled && exhibitor.getAppointmentsEnabled()) {
            moreButtonCount ++;  
            actionsCount ++;     
        }
        // Example: My Exhibitors on and contact me visible with appointments off gives
        // moreButtonCount 2 and actionsCount 5, so the more arrow is enabled; with only My
        // Exhibitors on the counts are 1 and 4 and no arrow is shown.
        if (actionsCount > 4)
            isMoreBtnEnabled = true;
        else
            isMoreBtnEnabled = false;
             
        // The toolbar copies go back to white on every pass, since they sit on the app bar; the
        // in-card buttons get icon or accent colors per action below.
        mToolbarFirstActionBtn.setTextColor(getResources().getColor(R.color.white));
        mToolbarSecondActionBtn.setTextColor(getResources().getColor(R.color.white));
        mToolbarThirdActionBtn.setTextColor(getResources().getColor(R.color.white));
        mToolbarFourthActionBtn.setTextColor(getResources().getColor(R.color.white));
        mMoreToolBarBtn.setTextColor(getResources().getColor(R.color.white));
        // Overflow view, drawn after a more tap when at least two optional actions apply. It moves
        // the optional actions into the first slots and hides the others.
        if (isMoreBtnEnabled && isMoreClicked) {
            if (moreButtonCount > 0) {
                mMoreToolBarBtn.setVisibility(View.VISIBLE);
                mMoreBtn.setVisibility(View.VISIBLE);
                mMoreToolBarBtn.setSymbol(getString(R.string.fa_more_left));
                mMoreBtn.setSymbol(getString(R.string.fa_more_left));
                mSecondActionBtn.setTextColor(getResources().getColor(R.color.icon_color));
                if (moreButtonCount == 1) {
                    if (isContactMeVisible) {
                        mToolbarFirstActionBtn.setSymbol(getString(R.string.fa_contact_me_plus));
                        mFirstActionBtn.setSymbol(getString(R.string.fa_contact_me_plus));
                        mFirstActionBtn.setTextColor(getResources().getColor(R.color.icon_color));
                        mToolbarFirstActionBtn.setText("\n" + getResources().getString(R.string.contactme_label));
                        mFirstActionBtn.setText("\n" + getResources().getString(R.string.contactme_label));
                        mToolbarFirstActionBtn.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                setContactME(view);
                            }
                        });
                        mFirstActionBtn.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                setContactME(view);
                            }
                        });
                        mToolbarFirstActionBtn.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (!AttendeeApp.isUserAuthenticated()) {
                                    new AttendeeAlertDialog(ExhibitorInfoActivity.this, 0, null, R.string.guest_login_title,
                                            R.string.guest_login_message, "", 0, R.string.login, R.string.cancel_button_text,
                                            loginClickListener, null);
                                } else {
                                    if (exhibitor.getVisited() == null) {
                                        exhibitor.setVisited(AttendeeCalendar.getCurrentDate());
                                        AppTracker.TrackEventVisitedExhibitorExhibitorInfo(exhibitorUID);
                                        exhibitor.setMatchType("S");
                                        mToolbarFirstActionBtn.setText("\n" + getResources().getString(R.string.visited_label));
                                        supportInvalidateOptionsMenu();
                                    } else {
                                        mToolbarFirstActionBtn.setText("\n" + getResources().getString(R.string.visit_label));
                                        exhibitor.setVisited(null);
                                    }
                                    exhibitor.setDirty(true);
                                    changesWereMade = true;
                                    ManagedObjectContext.getInstance().save();
                                    new Handler().post(new Runnable() {
                                        public void run() {
                                            enableMoreButton(false);
                                        }
                                    });
                                    generateExhibitorBadges();
                                }
                            }
                        });
                        mFirstActionBtn.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (!AttendeeApp.isUserAuthenticated()) {
                                    new AttendeeAlertDialog(ExhibitorInfoActivity.this, 0, null, R.string.guest_login_title,
                                            R.string.guest_login_message, "", 0, R.string.login, R.string.cancel_button_text,
                                            loginClickListener, null);
                                } else {
                                    if (exhibitor.getVisited() == null) {
                                        exhibitor.setVisited(AttendeeCalendar.getCurrentDate());
                                        AppTracker.TrackEventVisitedExhibitorExhibitorInfo(exhibitorUID);
                                        exhibitor.setMatchType("S");
                                        mFirstActionBtn.setText("\n" + getResources().getString(R.string.visited_label));
                                    } else {
                                        exhibitor.setVisited(null);
                                        mFirstActionBtn.setText("\n" + getResources().getString(R.string.visit_label));
                                    }
                                    exhibitor.setDirty(true);
                                    changesWereMade = true;
                                    ManagedObjectContext.getInstance().save();
                                    generateExhibitorBadges();
                                }
                            }
                        });
                        
                    } else if (appointmentsEnabled) {
                        appointmentsView = mFirstActionBtn;
                        mToolbarFirstActionBtn.setSymbol(getString(R.string.fa_clock_off));
                        mFirstActionBtn.setSymbol(getString(R.string.fa_clock_off));
                        mToolbarFirstActionBtn.setText("\n" + getResources().getString(R.string.appointment_label));
                        mFirstActionBtn.setText("\n" + getResources().getString(R.string.appointment_label));
                        if(exhibitor.getActiveAppointment() != null)
                            mFirstActionBtn.setTextColor(getResources().getColor(R.color.accent_color));
                        else mFirstActionBtn.setTextColor(getResources().getColor(R.color.icon_color));
                        mToolbarFirstActionBtn.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                appointmentClick();
                            }
                        });
                        mFirstActionBtn.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                appointmentClick();
                            }
                        });
                    } else if (myExhibitorsEnabled) {
                        mToolbarFirstActionBtn.setSymbol(getString(R.string.fa_location));
                        mFirstActionBtn.setSymbol(getString(R.string.fa_location));
                        mFirstActionBtn.setTextColor(getResources().getColor(R.color.accent_color));
                        mToolbarFirstActionBtn.setText("\n" + getResources().getString(R.string.location_label));
                        mFirstActionBtn.setText("\n" + getResources().getString(R.string.location_label));
                        mToolbarFirstActionBtn.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                locateExhibitor();
                            }
                        });
                        mFirstActionBtn.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                locateExhibitor();
                            }
                        });
                    }
                    UIUtil.animateActionButton(mToolbarFirstActionBtn, AnimationVisibleType.VISIBLE);
                    UIUtil.animateActionButton(mFirstActionBtn, AnimationVisibleType.VISIBLE);
                    UIUtil.animateActionButton(mToolbarSecondActionBtn, AnimationVisibleType.GONE);
                    UIUtil.animateActionButton(mSecondActionBtn, AnimationVisibleType.GONE);
                    UIUtil.animateActionButton(mToolbarThirdActionBtn, AnimationVisibleType.GONE);
                    UIUtil.animateActionButton(mThirdActionBtn, AnimationVisibleType.GONE);
                    UIUtil.animateActionButton(mToolbarFourthActionBtn, AnimationVisibleType.GONE);
                    UIUtil.animateActionButton(mFourthActionBtn, AnimationVisibleType.GONE);
                    mToolbarSecondActionBtn.setOnClickListener(null);
                    mSecondActionBtn.setOnClickListener(null);
                    mToolbarThirdActionBtn.setOnClickListener(null);
                    mThirdActionBtn.setOnClickListener(null);
                } else if (moreButtonCount >= 2) {
                    // Without My Exhibitors, reaching here needs contact me and appointments both
                    // on, so the first slot offers contact me and the second the appointment; the
                    // third is hidden.
                    if (!myExhibitorsEnabled) {
                        if (isContactMeVisible) { 
                            mToolbarFirstActionBtn.setSymbol(getString(R.string.fa_contact_me));
                            mFirstActionBtn.setSymbol(getString(R.string.fa_contact_me)); 
                            mFirstActionBtn.setTextColor(getResources().getColor(R.color.accent_color)); 
                            mToolbarFirstActionBtn.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    locateExhibitor();
                                }
                            });  
                            mFirstActionBtn.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    locateExhibitor();
                                }
                            }); 
                            mToolbarFirstActionBtn.setText("\n" + getResources().getString(R.string.contactme_label));
                            mFirstActionBtn.setText("\n" + getResources().getString(R.string.contactme_label));
                            mToolbarFirstActionBtn.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    setContactME(view);
                                }
                            });
                            mFirstActionBtn.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    setContactME(view);
                                }
                            });
                        } else {
                            mToolbarFirstActionBtn.setVisibility(View.GONE);
                            mFirstActionBtn.setVisibility(View.GONE);
                        }
                        if (appointmentsEnabled && exhibitor.getAppointmentsEnabled()) {
                            appointmentsView = mSecondActionBtn;
                            mToolbarSecondActionBtn.setSymbol(getString(R.string.fa_clock_off));
                            mSecondActionBtn.setSymbol(getString(R.string.fa_clock_off));
                            mToolbarSecondActionBtn.setText("\n" + getResources().getString(R.string.appointment_label));
                            mSecondActionBtn.setText("\n" + getResources().getString(R.string.appointment_label));
                            if(exhibitor.getActiveAppointment() != null)
                                mSecondActionBtn.setTextColor(getResources().getColor(R.color.accent_color));
                            else mSecondActionBtn.setTextColor(getResources().getColor(R.color.icon_color));
                            mToolbarSecondActionBtn.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    appointmentClick();
                                }
                            });
                            mSecondActionBtn.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    appointmentClick();
                                }
                            });
                        }
                        mToolbarThirdActionBtn.setVisibility(View.GONE);
                        mThirdActionBtn.setVisibility(View.GONE);
                    } else {
                        mToolbarFirstActionBtn.setSymbol(getString(R.string.fa_location));
                        mFirstActionBtn.setSymbol(getString(R.string.fa_location));
                        mFirstActionBtn.setTextColor(getResources().getColor(R.color.accent_color));
                        mToolbarFirstActionBtn.setText("\n" + getResources().getString(R.string.location_label));
                        mFirstActionBtn.setText("\n" + getResources().getString(R.string.location_label));
                        mToolbarFirstActionBtn.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                locateExhibitor();
                            }
                        });
                        mFirstActionBtn.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                locateExhibitor();
                            }
                        });
                        if (isContactMeVisible) {
                            mToolbarSecondActionBtn.setSymbol(getString(R.string.fa_contact_me));
                            mSecondActionBtn.setSymbol(getString(R.string.fa_contact_me)); 
                            mSecondActionBtn.setTextColor(getResources().getColor(R.color.accent_color));
                            mToolbarSecondActionBtn.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    setContactME(view);
                                }
                            });
                            mSecondActionBtn.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    setContactME(view);
                                }
                            });
                            mToolbarSecondActionBtn.setText("\n" + getResources().getString(R.string.contactme_label));
                            mSecondActionBtn.setText("\n" + getResources().getString(R.string.contactme_label));
                        } else {
                            mToolbarSecondActionBtn.setVisibility(View.GONE);
                            mSecondActionBtn.setVisibility(View.GONE);
                        }
                        if (appointmentsEnabled && exhibitor.getAppointmentsEnabled()) {
                            appointmentsView = mThirdActionBtn;
                            mToolbarThirdActionBtn.setSymbol(getString(R.string.fa_clock_off));
                            mThirdActionBtn.setSymbol(getString(R.string.fa_clock_off));
                            mToolbarThirdActionBtn.setText("\n" + getResources().getString(R.string.appointment_label));
                            mThirdActionBtn.setText("\n" + getResources().getString(R.string.appointment_label));
                            if(exhibitor.getActiveAppointment() != null)
                                mThirdActionBtn.setTextColor(getResources().getColor(R.color.accent_color));
                            else mThirdActionBtn.setTextColor(getResources().getColor(R.color.icon_color));
                            mToolbarThirdActionBtn.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    appointmentClick();
                                }
                            });
                            mThirdActionBtn.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    appointmentClick();
                                }
                            });
                        } 
                    }
                    UIUtil.animateActionButton(mToolbarFirstActionBtn, AnimationVisibleType.VISIBLE);
                    UIUtil.animateActionButton(mFirstActionBtn, AnimationVisibleType.VISIBLE);
                    // The second slot stays hidden only when My Exhibitors is on without contact
                    // me, matching the GONE set for that case above.
                    AnimationVisibleType secondSlotVisibility = (myExhibitorsEnabled && !isContactMeVisible)
                            ? AnimationVisibleType.GONE : AnimationVisibleType.VISIBLE;
                    UIUtil.animateActionButton(mToolbarSecondActionBtn, secondSlotVisibility);
                    UIUtil.animateActionButton(mSecondActionBtn, secondSlotVisibility);
                    UIUtil.animateActionButton(mToolbarThirdActionBtn, AnimationVisibleType.VISIBLE);
                    UIUtil.animateActionButton(mThirdActionBtn, AnimationVisibleType.VISIBLE);
                    UIUtil.animateActionButton(mToolbarFourthActionBtn, AnimationVisibleType.GONE);
                    UIUtil.animateActionButton(mFourthActionBtn, AnimationVisibleType.GONE);
                } else {
                    mMoreToolBarBtn.setVisibility(View.GONE);
                    mMoreBtn.setVisibility(View.GONE);
                    mFirstActionBtn.setTextColor(getResources().getColor(R.color.accent_color));
                }
            } 
         } else {
             // Primary view. isMoreClicked is cleared so the next more tap opens the overflow
             // view. The first slot is always the visit toggle, shown as on when a visit date
             // exists or the exhibitor was scanned.
             isMoreClicked = false;
             if (exhibitor.getVisited() == null && !qrScanned) {
                 mToolbarFirstActionBtn.setSymbol(getString(R.string.fa_visited_off));
                 mFirstActionBtn.setSymbol(getString(R.string.fa_visited_off));
                 mFirstActionBtn.setTextColor(getResources().getColor(R.color.icon_color));
                 mToolbarFirstActionBtn.setText("\n" + getResources().getString(R.string.visit_label));
                 mFirstActionBtn.setText("\n" + getResources().getString(R.string.visit_label));
             } else {
                 mToolbarFirstActionBtn.setSymbol(getString(R.string.fa_visited_on));
                 mFirstActionBtn.setSymbol(getString(R.string.fa_visited_on));
                 mFirstActionBtn.setTextColor(getResources().getColor(R.color.accent_color));
                 mToolbarFirstActionBtn.setText("\n" + getResources().getString(R.string.visited_label));
                 mFirstActionBtn.setText("\n" + getResources().getString(R.string.visited_label));
             }
             // Toolbar visit toggle: guests get the login prompt; otherwise it sets or clears the
             // visit date, marks the exhibitor dirty, saves and redraws. The label changes after
             // 500 ms, and the redraw is posted so it runs after this click handler returns.
             mToolbarFirstActionBtn.setOnClickListener(new OnClickListener() {
                 @Override
                 public void onClick(View view) {
                     if (!AttendeeApp.isUserAuthenticated()) {
                         new AttendeeAlertDialog(ExhibitorInfoActivity.this, 0, null, R.string.guest_login_title, R.string.guest_login_message,
                                 "", 0, R.string.login, R.string.cancel_button_text, loginClickListener, null);
                     } else {
                         if (exhibitor.getVisited() == null) {
                             // Marking a visit also sets match type "S"; clearing it leaves the
                             // match type as it is.
                             exhibitor.setVisited(AttendeeCalendar.getCurrentDate());
                             AppTracker.TrackEventVisitedExhibitorExhibitorInfo(exhibitorUID);
                             exhibitor.setMatchType("S");
                             new Handler().postDelayed(new Runnable() {
                                 public void run() {
                                     mToolbarFirstActionBtn.setText("\n" + getResources().getString(R.string.visited_label));
                                 }
                             }, 500);
                         } else {
                             new Handler().postDelayed(new Runnable() {
                                 public void run() {
                                     mToolbarFirstActionBtn.setText("\n" + getResources().getString(R.string.visit_label));
                                 }
                             }, 500);
                             exhibitor.setVisited(null);
                         }
                         exhibitor.setDirty(true);
                         changesWereMade = true;
                         ManagedObjectContext.getInstance().save();
                         new Handler().post(new Runnable() {
                             public void run() {
                                 enableMoreButton(false);
                             }
                         });
                         generateExhibitorBadges();
                     }
                 }
             });
             // In-card visit toggle: the same data changes, but the label and the redraw happen at
             // once.
             mFirstActionBtn.setOnClickListener(new OnClickListener() {
                 @Override
                 public void onClick(View view) {
                     if (!AttendeeApp.isUserAuthenticated()) {
                         new AttendeeAlertDialog(ExhibitorInfoActivity.this, 0, null, R.string.guest_login_title, R.string.guest_login_message,
                                 "", 0, R.string.login, R.string.cancel_button_text, loginClickListener, null);
                     } else {
                         if (exhibitor.getVisited() == null) {
                             exhibitor.setVisited(AttendeeCalendar.getCurrentDate());
                             AppTracker.TrackEventVisitedExhibitorExhibitorInfo(exhibitorUID);
                             exhibitor.setMatchType("S");
                             mFirstActionBtn.setText("\n" + getResources().getString(R.string.visited_label));
                         } else {
                             exhibitor.setVisited(null);
                             mFirstActionBtn.setText("\n" + getResources().getString(R.string.visit_label));
                         }
                         exhibitor.setDirty(true);
                         changesWereMade = true;
                         ManagedObjectContext.getInstance().save();
                         enableMoreButton(false);
                         generateExhibitorBadges();
                     }
                 }
             });
             // With My Exhibitors on, the primary slots are visit, add or remove (remove when
             // already mine), note and locate.
             if (myExhibitorsEnabled) {
                 mToolbarSecondActionBtn.setText("\n" + getResources().getString(R.string.myExhibitors_label));
                 mSecondActionBtn.setText("\n" + getResources().getString(R.string.myExhibitors_label));
                 if (exhibitor.isMine()) {
                     mToolbarSecondActionBtn.setSymbol(getString(R.string.fa_remove));
                     mSecondActionBtn.setSymbol(getString(R.string.fa_remove)); 
                     mSecondActionBtn.setTextColor(getResources().getColor(R.color.accent_color));
                 } else {
                     mToolbarSecondActionBtn.setSymbol(getString(R.string.fa_add));
                     mSecondActionBtn.setSymbol(getString(R.string.fa_add)); 
                     mSecondActionBtn.setTextColor(getResources().getColor(R.color.icon_color));
                 }
                 mToolbarSecondActionBtn.setVisibility(View.VISIBLE);
                 mSecondActionBtn.setVisibility(View.VISIBLE);
                 mToolbarSecondActionBtn.setOnClickListener(new OnClickListener() {
                     @Override
                     public void onClick(View view) {
                         addToMyExhibitor(view);
                     }
                 });
                 mSecondActionBtn.setOnClickListener(new OnClickListener() {
                     @Override
                     public void onClick(View view) {
                         addToMyExhibitor(view);
                     }
                 });
                 
                 mToolbarThirdActionBtn.setText("\n" + getResources().getString(R.string.note_label));
                 mThirdActionBtn.setText("\n" + getResources().getString(R.string.note_label));
                 // These are the views saveNote recolors after an edit.
                 toolbarNotesView = mToolbarThirdActionBtn;
                 notesView = mThirdActionBtn;
                 if (exhibitor.isNoteAdded) {
                     mThirdActionBtn.setTextColor(getResources().getColor(R.color.accent_color));
                     mThirdActionBtn.setSymbol(getString(R.string.fa_note));
                     mToolbarThirdActionBtn.setSymbol(getString(R.string.fa_note));
                 } else {
                     mThirdActionBtn.setTextColor(getResources().getColor(R.color.icon_color));
                     mThirdActionBtn.setSymbol(getString(R.string.fa_notes_hollow));
                     mToolbarThirdActionBtn.setSymbol(getString(R.string.fa_notes_hollow));
                 }
                 mToolbarThirdActionBtn.setOnClickListener(new OnClickListener() {
                     @Override
                     public void onClick(View view) {
                         addNote();
                     }
                 });
                 mThirdActionBtn.setOnClickListener(new OnClickListener() {
                     @Override
                     public void onClick(View view) {
                         addNote();
                     }
                 });
                 // Locate takes the fourth slot here; when two or more optional actions apply, the
                 // check at the end hides it behind the more arrow.
                 mToolbarFourthActionBtn.setSymbol(getString(R.string.fa_location));
                 mFourthActionBtn.setSymbol(getString(R.string.fa_location));
                 mFourthActionBtn.setTextColor(getResources().getColor(R.color.accent_color));
                 mToolbarFourthActionBtn.setText("\n" + getResources().getString(R.string.location_label));
                 mFourthActionBtn.setText("\n" + getResources().getString(R.string.location_label));
                 mToolbarFourthActionBtn.setOnClickListener(new OnClickListener() {
                     @Override
                     public void onClick(View view) {
                         locateExhibitor();
                     }
                 });
                 mFourthActionBtn.setOnClickListener(new OnClickListener() {
                     @Override
                     public void onClick(View view) {
                         locateExhibitor();
                     }
                 });
                 mToolbarFourthActionBtn.setVisibility(View.VISIBLE);
                 mFourthActionBtn.setVisibility(View.VISIBLE);
             } else if (exhibitor.getAppointmentsEnabled() && appointmentsEnabled) {
                 toolbarNotesView = mToolbarSecondActionBtn;
                 notesView = mSecondActionBtn;
                 if (exhibitor.isNoteAdded) {
                     mSecondActionBtn.setTextColor(getResources().getColor(R.color.accent_color));
                     mSecondActionBtn.setSymbol(getString(R.string.fa_note));
                     mToolbarSecondActionBtn.setSymbol(getString(R.string.fa_note));
                 } else {
                     mSecondActionBtn.setTextColor(getResources().getColor(R.color.icon_color));
                     mSecondActionBtn.setSymbol(getString(R.string.fa_notes_hollow));
                     mToolbarSecondActionBtn.setSymbol(getString(R.string.fa_notes_hollow));
                 }
                 mToolbarSecondActionBtn.setOnClickListener(new OnClickListener() {
                     @Override
                     public void onClick(View view) {
                         addNote();
                     }
                 });
                 mSecondActionBtn.setOnClickListener(new OnClickListener() {
                     @Override
                     public void onClick(View view) {
                         addNote();
                     }
                 });
                 
                 mToolbarThirdActionBtn.setSymbol(getString(R.string.fa_location));
                 mThirdActionBtn.setSymbol(getString(R.string.fa_location));
                 mThirdActionBtn.setTextColor(getResources().getColor(R.color.accent_color));
                 mToolbarThirdActionBtn.setText("\n" + getResources().getString(R.string.location_label));
                 mThirdActionBtn.setText("\n" + getResources().getString(R.string.location_label));
                 mToolbarThirdActionBtn.setVisibility(View.VISIBLE);
                 mThirdActionBtn.setVisibility(View.VISIBLE);
                 mToolbarThirdActionBtn.setOnClickListener(new OnClickListener() {
                     @Override
                     public void onClick(View view) {
                         locateExhibitor();
                     }
                 });
                 mThirdActionBtn.setOnClickListener(new OnClickListener() {
                     @Override
                     public void onClick(View view) {
                         locateExhibitor();
                     }
                 });
 
                 // onActivityResult and the duration listener recolor this button later.
                 appointmentsView = mFourthActionBtn;
                 mToolbarFourthActionBtn.setSymbol(getString(R.string.fa_clock_off));
                 mFourthActionBtn.setSymbol(getString(R.string.fa_clock_off));
                 mToolbarFourthActionBtn.setText("\n" + getResources().getString(R.string.appointment_label));
                 mFourthActionBtn.setText("\n" + getResources().getString(R.string.appointment_label));
                 if(exhibitor.getActiveAppointment() != null)
                     mFourthActionBtn.setTextColor(getResources().getColor(R.color.accent_color));
                 else mFourthActionBtn.setTextColor(getResources().getColor(R.color.icon_color));
                 mToolbarFourthActionBtn.setOnClickListener(new OnClickListener() {
                     @Override
                     public void onClick(View view) {
                         appointmentClick();
                     }
                 });
                 mFourthActionBtn.setOnClickListener(new OnClickListener() {
                     @Override
                     public void onClick(View view) {
                         appointmentClick();
                     }
                 });
             } else {
                 // With neither My Exhibitors nor appointments: visit, note and locate; the fourth
                 // slot is hidden.
                 toolbarNotesView = mToolbarSecondActionBtn;
                 notesView = mSecondActionBtn;
                 if (exhibitor.isNoteAdded) {
                     mSecondActionBtn.setTextColor(getResources().getColor(R.color.accent_color));
                     mSecondActionBtn.setSymbol(getString(R.string.fa_note));
                     mToolbarSecondActionBtn.setSymbol(getString(R.string.fa_note));
                 } else {
                     mSecondActionBtn.setTextColor(getResources().getColor(R.color.icon_color));
                     mSecondActionBtn.setSymbol(getString(R.string.fa_notes_hollow));
                     mToolbarSecondActionBtn.setSymbol(getString(R.string.fa_notes_hollow));
                 }
                 
                 mToolbarThirdActionBtn.setSymbol(getString(R.string.fa_location));
                 mThirdActionBtn.setSymbol(getString(R.string.fa_location));
                 mThirdActionBtn.setTextColor(getResources().getColor(R.color.accent_color));
                 mToolbarThirdActionBtn.setText("\n" + getResources().getString(R.string.location_label));
                 mThirdActionBtn.setText("\n" + getResources().getString(R.string.location_label));
                 mToolbarSecondActionBtn.setOnClickListener(new OnClickListener() {
                     @Override
                     public void onClick(View view) {
                         addNote();
                     }
                 });
                 mSecondActionBtn.setOnClickListener(new OnClickListener() {
                     @Override
                     public void onClick(View view) {
                         addNote();
                     }
                 });
                 mToolbarThirdActionBtn.setOnClickListener(new OnClickListener() {
                     @Override
                     public void onClick(View view) {
                         locateExhibitor();
                     }
                 });
                 mThirdActionBtn.setOnClickListener(new OnClickListener() {
                     @Override
                     public void onClick(View view) {
                         locateExhibitor();
                     }
                 });
                 mToolbarFourthActionBtn.setVisibility(View.GONE);
                 mFourthActionBtn.setVisibility(View.GONE);
             }
             // Only the first three slots are forced visible here; the fourth keeps the visibility
             // its branch gave it.
             if (isAnimationEnabled) {
                 UIUtil.animateActionButton(mToolbarFirstActionBtn, AnimationVisibleType.VISIBLE);
                 UIUtil.animateActionButton(mFirstActionBtn, AnimationVisibleType.VISIBLE);
                 UIUtil.animateActionButton(mToolbarSecondActionBtn, AnimationVisibleType.VISIBLE);
                 UIUtil.animateActionButton(mSecondActionBtn, AnimationVisibleType.VISIBLE);
                 UIUtil.animateActionButton(mToolbarThirdActionBtn, AnimationVisibleType.VISIBLE);
                 UIUtil.animateActionButton(mThirdActionBtn, AnimationVisibleType.VISIBLE);
             } else {
                 mToolbarFirstActionBtn.setVisibility(View.VISIBLE);
                 mFirstActionBtn.setVisibility(View.VISIBLE);
                 mToolbarSecondActionBtn.setVisibility(View.VISIBLE);
                 mSecondActionBtn.setVisibility(View.VISIBLE);
                 mToolbarThirdActionBtn.setVisibility(View.VISIBLE);
                 mThirdActionBtn.setVisibility(View.VISIBLE);
             }
             // With two or more optional actions the fourth slot gives way to a more arrow
             // pointing right, and the overflow view holds the rest; otherwise the arrow is
             // hidden.
             if (moreButtonCount > 1) {
                 mToolbarFourthActionBtn.setVisibility(View.GONE);
                 mFourthActionBtn.setVisibility(View.GONE);
                 mMoreToolBarBtn.setVisibility(View.VISIBLE);
                 mMoreBtn.setVisibility(View.VISIBLE);
                 mMoreToolBarBtn.setSymbol(getString(R.string.fa_more_right));
                 mMoreBtn.setSymbol(getString(R.string.fa_more_right));
             } else {
                 mMoreToolBarBtn.setVisibility(View.GONE);
                 mMoreBtn.setVisibility(View.GONE);
             }
        }   
    }
}
