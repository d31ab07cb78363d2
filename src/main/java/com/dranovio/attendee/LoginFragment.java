/*
 * Drives the login screen. A four-page icon tour advances every four seconds with its caption
 * following the shown page, buttons hand the chosen login mode or a skip to the host activity, and
 * a register link opens a web view. Once the activity exists, the fragment loads user
 * configuration rows through a CursorLoader. It turns the rows active today into profile and
 * community flags on AttendeeApp, and fetches the attendee list database when community is on and
 * its table is absent. The slide timer is created in onResume and cancelled in onPause, so the
 * tour moves only while the fragment is resumed.
 */
package com.dranovio.attendee;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dranovio.attendee.models.AttendeeDBHelper;
import com.dranovio.attendee.provider.AppContract;
import com.dranovio.attendee.ui.FontAwesomeTextView;
import com.dranovio.attendee.util.DownloadUtil;
import com.dranovio.attendee.util.UIUtil;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This Fragment shows the login menu view including
 * 1. a sliding tour of icons with captions at the top of the screen.
 * 2. Login buttons at the bottom panel
 * 3. Links to skip login or to register.
 *
 */
public class LoginFragment extends Fragment implements View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Comes from the securelogin boolean resource: true offers both login buttons, while false
     * hides the email button and turns the last-name button into a plain sign-in button.
     */
    boolean secure;
    /**
     * Page index the timer steps through; only the timer changes it, so a manual swipe leaves it
     * where it was and the next tick goes on from there.
     */
    int tourSliderPosition = 0;
    TextView skipLoginButtonLink, loginByLastNameButton, loginByEmailButton, registerNowLink, tourCaptionTitleTextView;
    ViewPager tourViewPager;
    TourPagerAdapter tourPagerAdapter;
    Timer slideTimer;
    TimerTask sliderTimerTask;
    /**
     * Page count and wrap point come from this array's length; captionTitleTextArray is read by
     * the same page index, so both arrays need the same length.
     */
    private int[] fontAwesomeImagesArray = {
            R.string.fa_devices,
            R.string.fa_add_to_calendar,
            R.string.fa_scan,
            R.string.fa_ticket
    };
    private int[] captionTitleTextArray = {
            R.string.login_tour_title_1,
            R.string.login_tour_title_2,
            R.string.login_tour_title_3,
            R.string.login_tour_title_4
    };
    LoginButtonListener loginButtonListener;

    /**
     * setUserConfig reads name, status, startDate and endDate from these columns by name.
     */
    private final String[] USER_CONFIG_PROJECTION = {
            "uid",
            "name",
            "status",
            "fieldName",
            "fieldValue",
            "startDate",
            "endDate"
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the interface fails here, with its own name in the
            // message, instead of later on a click.
            this.loginButtonListener = (LoginButtonListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement LoginButtonListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.loginButtonListener = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.tourCaptionTitleTextView = (TextView) view.findViewById(R.id.tour_text);

        loginByLastNameButton = (TextView) view.findViewById(R.id.login_by_lastname_button);
        loginByEmailButton = (TextView) view.findViewById(R.id.login_by_email_button);
        skipLoginButtonLink = (TextView) view.findViewById(R.id.skip_login_button);
        registerNowLink = (TextView) view.findViewById(R.id.register_now_link);

        tourViewPager = (ViewPager) view.findViewById(R.id.featured_content_viewpager);

        tourPagerAdapter = new TourPagerAdapter();
        tourViewPager.setAdapter(tourPagerAdapter);

        secure = getResources().getBoolean(R.bool.securelogin);

        tourViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                // getString needs an attached fragment, so page changes after detaching leave the
                // caption alone.
                if (isAdded()) {
                    tourCaptionTitleTextView.setText(getString(captionTitleTextArray[position]));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });

        loginByLastNameButton.setOnClickListener(this);

        // The link appears only when a register URL is known; INVISIBLE keeps its space in the
        // layout.
        if (!TextUtils.isEmpty(DashboardItemsManager.registerNowUrl)) {
            String registerNowLabel = getString(R.string.register_now_label);
            registerNowLink.setText(UIUtil.getColorText(getActivity(), R.color.toolbarBackgroundColor, registerNowLabel, true));
            registerNowLink.setOnClickListener(this);
        } else {
            registerNowLink.setVisibility(View.INVISIBLE);
        }

        if (secure) {
            loginByEmailButton.setOnClickListener(this);
        } else {
            loginByEmailButton.setVisibility(View.GONE);
            loginByLastNameButton.setText(getString(R.string.sign_in_label));
            // This is 200 dp in pixels: at density 2.0 the button is 400 px wide.
            loginByLastNameButton.setWidth((int) (200 * getResources().getDisplayMetrics().density));

            TextView loginUsingLabel = (TextView) view.findViewById(R.id.login_using_label);
            loginUsingLabel.setText(getString(R.string.get_started_using_label));
        }

        skipLoginButtonLink.setOnClickListener(this);
    }

    //Here Calling Cursor loader
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loader id -1 is the only id used here; invokeCursorLoader restarts that loader if it is
        // already present.
        invokeCursorLoader(-1);

        Intent intent = getActivity().getIntent();
        // performClick goes through onClick, so the host is told to open last-name login straight
        // away.
        if (intent.getBooleanExtra("loginVersionUpdated", false)) {
            loginByLastNameButton.performClick();
        }
    }

    @Override
    public void onPause() {
        // Cancelling the timer and task stops slide changes while the fragment is paused. onResume
        // builds a new timer and task.
        sliderTimerTask.cancel();
        sliderTimerTask = null;
        if (slideTimer != null) {
            slideTimer.cancel();
            slideTimer = null;
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (slideTimer != null) {
            slideTimer.cancel();
            slideTimer = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setUpSlider();
    }

    private void setUpSlider() {
        // The handler is created on the thread running onResume, so the posted Runnable touches
        // the ViewPager there and not on the Timer's own thread.
        final Handler handler = new Handler();
        slideTimer = new Timer();
        sliderTimerTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // With four pages, index 3 steps to 4, which equals the length and wraps
                        // to 0.
                        tourSliderPosition++;
                        if (tourSliderPosition == fontAwesomeImagesArray.length) {
                            tourSliderPosition = 0;
                        }
                        tourViewPager.setCurrentItem(tourSliderPosition);
                    }
                });
            }
        };
        // Zero delay moves the pager one page right on resume, then every 4000 ms: from page 0 it
        // shows 1 at once, 2 after 4 s, 3 after 8 s and 0 after 12 s.
        slideTimer.schedule(sliderTimerTask, 0, 4000);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.skip_login_button:
                // Skip is marked allowed only when the attendee profile is enabled and no attendee
                // uid is stored; the flag goes to the host either way.
                boolean isSkipAllowed = false;
                if (AttendeeApp.isAttendeeProfileEnabled() && TextUtils.isEmpty(AttendeeApp.getAttendeeUid())) {
                    isSkipAllowed = true;
                }
                loginButtonListener.openHomeActivity(isSkipAllowed);
                break;
            case R.id.register_now_link:
                if (!TextUtils.isEmpty(DashboardItemsManager.registerNowUrl)) {
                    Intent intent = new Intent(getActivity(), OpenWebViewActivity.class);
                    intent.putExtra("URL", DashboardItemsManager.registerNowUrl);
                    intent.putExtra("TITLE", getString(R.string.enter_register_now));
                    startActivity(intent);
                }
                break;
            case R.id.login_by_email_button:
                // false asks the host for email login; the last-name case below passes true.
                loginButtonListener.toggleLogin(false);
                break;
            case R.id.login_by_lastname_button:
                loginButtonListener.toggleLogin(true);
                break;
            default:
                break;
        }
    }

    /**
     * Callbacks the host activity provides: which login form to show, and opening the home screen
     * with the skip flag.
     */
    public interface LoginButtonListener {
        void toggleLogin(boolean isLoginByLastName);
        void openHomeActivity(boolean isSkipAllowed);
    }

    /**
     * Pages are built on demand from fontAwesomeImagesArray, and each page view is also the key
     * the pager keeps for it.
     */
    class TourPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return fontAwesomeImagesArray.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The key returned by instantiateItem is the view itself, so an identity check is
            // enough.
            return view == ((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Builds an icon-only page: the symbol comes from the string resource for this
            // position and the text stays empty.
            FontAwesomeTextView fontAwesomeTextView = new FontAwesomeTextView(getActivity());
            fontAwesomeTextView.setSymbolRelativeSize(3.0f);
            fontAwesomeTextView.setTextSize(18);
            fontAwesomeTextView.setAlpha(0.9f);
            fontAwesomeTextView.setTextColor(Color.WHITE);
            fontAwesomeTextView.setGravity(Gravity.CENTER);
            fontAwesomeTextView.setSymbol(getString(fontAwesomeImagesArray[position]));
            fontAwesomeTextView.setText("");
            container.addView(fontAwesomeTextView);
            return fontAwesomeTextView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view the pager lets go of.
            container.removeView((View) object);
        }
    }

    /**
     * Does nothing when the fragment is not added. A live, non-reset loader with this id is
     * restarted to query again; otherwise one is created, with this fragment receiving the
     * callbacks.
     */
    public void invokeCursorLoader(int CURSOR_LOAD_ID) {
        if (isAdded()) {
            Loader<Cursor> loader = getLoaderManager().getLoader(CURSOR_LOAD_ID);
            if (loader != null && !loader.isReset()) {
                getLoaderManager().restartLoader(CURSOR_LOAD_ID, null, this);
            } else {
                getLoaderManager().initLoader(CURSOR_LOAD_ID, null, this);
            }
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Rows named "PROFILE", "COMMUNITY" and "ENABLE_ALL" are selected for setUserConfig.
        String whereClause = "name IN (?,?,?)";
        // The three values fill the three placeholders in order; rows come in no set order, since
        // no sort is given.
        String[] whereArgs = {"PROFILE", "COMMUNITY", "ENABLE_ALL"};

        return new CursorLoader(getActivity(), AppContract.UserConfigs.CONTENT_URI,
                USER_CONFIG_PROJECTION, whereClause, whereArgs, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        setUserConfig(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {}

    /**
     * Works in two passes over rows whose date range contains the current date. The first pass
     * only notes whether an active PROFILE or COMMUNITY row exists, and the second sets the flags.
     * This lets ENABLE_ALL tell whether a PROFILE row exists no matter where it sits in the
     * cursor. A null or empty cursor changes nothing.
     */
    private void setUserConfig(Cursor cursor) {
        boolean hasProfileConfig = false;
        boolean hasCommunityModule = false;
        Boolean profileConfig = null;
        Boolean communityConfig = null;
        if (cursor != null && cursor.getCount() > 0) {
            Date currentDate = AttendeeCalendar.getCurrentDate();
            String moduleName;
            cursor.moveToFirst();

            do {
                moduleName = cursor.getString(cursor.getColumnIndex("name"));
                boolean isModuleEnable = false;
                // A status above zero means enabled; zero or below means disabled.
                if (cursor.getInt(cursor.getColumnIndex("status")) > 0) {
                    isModuleEnable = true;
                }
                Date startDate = new Date(cursor.getLong(cursor.getColumnIndex("startDate")));
                Date endDate = new Date(cursor.getLong(cursor.getColumnIndex("endDate")));
                // The range is inclusive at both ends, with dates taken as epoch milliseconds:
                // with start 1000 and end 2000, a current time of 2000 counts as active and 2001
                // does not.
                if ((currentDate.after(startDate) || currentDate.equals(startDate)) &&
                        (currentDate.before(endDate) || currentDate.equals(endDate))) {
                    //checking valid profile config data
                    if (!TextUtils.isEmpty(moduleName)) {
                        switch (moduleName) {
                            case "PROFILE":
                                hasProfileConfig = true;
                                break;
                            case "COMMUNITY":
                                hasCommunityModule = true;
                                break;
                        }
                    }
                }
            } while (cursor.moveToNext());

            cursor.moveToFirst();
            do {
                moduleName = cursor.getString(cursor.getColumnIndex("name"));
                boolean isModuleEnable = false;
                if (cursor.getInt(cursor.getColumnIndex("status")) > 0) {
                    isModuleEnable = true;
                }
                Date startDate = new Date(cursor.getLong(cursor.getColumnIndex("startDate")));
                Date endDate = new Date(cursor.getLong(cursor.getColumnIndex("endDate")));

                if ((currentDate.after(startDate) || currentDate.equals(startDate)) &&
                        (currentDate.before(endDate) || currentDate.equals(endDate))) {
                    //checking valid profile configurations data
                    if (!TextUtils.isEmpty(moduleName)) {
                        switch (moduleName) {
                            case "PROFILE":
                                // Several active PROFILE rows must agree. For rows enabled then
                                // disabled, the first sets true and the second hits the mismatch
                                // and sets false. After that profileConfig stays false, so the
                                // final flag is true only when every active PROFILE row is
                                // enabled.
                                if (profileConfig != null && profileConfig != isModuleEnable) {
                                    isModuleEnable = false;
                                    profileConfig = false;
                                } else {
                                    profileConfig = isModuleEnable;
                                }

                                AttendeeApp.setAttendeeProfileEnable(isModuleEnable);

                                // Any active PROFILE row turns app community on, whatever its
                                // status.
                                AttendeeApp.setAppCommunityEnable(true);
                                break;
                            case "COMMUNITY":
                                // COMMUNITY rows follow the same agreement rule: the flag ends
                                // true only when every active one is enabled.
                                if (communityConfig != null && communityConfig != isModuleEnable) {
                                    isModuleEnable = false;
                                    communityConfig = false;
                                } else {
                                    communityConfig = isModuleEnable;
                                }
                                AttendeeApp.setCommunityModuleEnable(isModuleEnable);
                                break;
                            case "ENABLE_ALL":
                                // ENABLE_ALL decides the profile flag only when the first pass
                                // found no active PROFILE row.
                                if (!hasProfileConfig)  AttendeeApp.setAttendeeProfileEnable(isModuleEnable);
                                break;
                        }
                    }
                }
            } while (cursor.moveToNext());
            // With no active COMMUNITY row, the community module defaults to enabled.
            if (!hasCommunityModule){
                AttendeeApp.setCommunityModuleEnable(true);
            }
            // The attendee list is downloaded only when community is enabled and the attendee
            // table does not exist yet.
            if (AttendeeApp.isCommunityModuleEnabled() && !AttendeeDBHelper.isTableExist("attendee")) {
                DownloadUtil.downloadAttendeeListDB();
            }
        }
    }
}
