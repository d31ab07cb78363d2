/*
 * Fills the info section of a session card by inflating its layout once and populating the child
 * views from setters. Most setters hide their view when the input is empty. setSessionDescription
 * and setSessionSpeakers write into the same TextView, so the later call decides the text, the
 * line limit and the ellipsizing. Dates are formatted in the show's time zone and collapse onto
 * one line when both ends fall on the same day of month. Child sessions fill up to two clickable
 * labels plus a count label, and a tap finishes the given activity and opens EventInfoActivity for
 * that child.
 */
package com.dranovio.attendee.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranovio.attendee.AttendeeApp;
import com.dranovio.attendee.AttendeeCalendar;
import com.dranovio.attendee.EventInfoActivity;
import com.dranovio.attendee.R;
import com.dranovio.attendee.models.Session;
import com.koushikdutta.ion.Ion;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class SessionInfoLayout extends RelativeLayout {
    private TextView mTitleView;
    private Context mContext;
    private TextView mPartOfSession;
    private ImageView mImageView;

    private TextView mSessionDescription;
    private FontAwesomeTextView mSessionStartDateTextView;
    private FontAwesomeTextView mSessionEndDateTextView;
    private FontAwesomeTextView sessionLocation;
    private LinearLayout mChildSessionLayout;
    private TextView mSession1Label;
    private TextView mSession2Label;
    private TextView mSessionXLabel;
    private LinearLayout mMainLayout;
    private TextView mSubTitleView;

    public SessionInfoLayout(Context context) {
        super(context);
        initView(context);
    }

    public SessionInfoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SessionInfoLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SessionInfoLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * Inflates the layout into this RelativeLayout and caches each child view. The lookups must
     * follow the inflate, because the ids exist only after the layout is attached.
     */
    private void initView(Context context) {
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.session_info_layout, this, true);
        mMainLayout = (LinearLayout) findViewById(R.id.mainLayout);
        mTitleView = (TextView) findViewById(R.id.primary_session_title_textview);
        mPartOfSession = (TextView) findViewById(R.id.session_detail_part_session);
        mSessionDescription = (TextView) findViewById(R.id.secondary_session_title_textview);
        mImageView = (ImageView) findViewById(R.id.session_imageview);
        mSessionStartDateTextView = (FontAwesomeTextView) findViewById(R.id.session_date_label);
        mSessionEndDateTextView = (FontAwesomeTextView) findViewById(R.id.session_end_date_label);
        sessionLocation = (FontAwesomeTextView) findViewById(R.id.session_location_label);
        mChildSessionLayout = findViewById(R.id.child_session_layout);
        mSession1Label = findViewById(R.id.session_1_label);
        mSession2Label = findViewById(R.id.session_2_label);
        mSessionXLabel = findViewById(R.id.session_x_label);

    }

    /**
     * Sets the session name for this item.
     *
     * @param name the name
     */
    public void setName(SpannableStringBuilder name) {
        // A null or empty name is ignored rather than cleared, so the title keeps its previous
        // text.
        if (!TextUtils.isEmpty(name)) {
            mTitleView.setText(name);
        }
    }


    public void setName(String name) {
        if (!TextUtils.isEmpty(name)) {
            mTitleView.setText(name);

        }
    }


    /**
     * With text, the label uses the dark_gray resource color and becomes visible. With an empty or
     * null value, the label is hidden and its old text stays set.
     */
    public void setSecondaryTextLabel(String sessionName) {
        if (!TextUtils.isEmpty(sessionName)) {
            mPartOfSession.setText(sessionName);
            mPartOfSession.setTextColor(getResources().getColor(R.color.dark_gray));
            mPartOfSession.setVisibility(VISIBLE);
        } else {
            mPartOfSession.setVisibility(GONE);
        }
    }

    /**
     * Same as the single-argument form, except that the caller supplies the color as a resolved
     * color int rather than a resource id.
     */
    public void setSecondaryTextLabel(String sessionName, int color) {
        if (!TextUtils.isEmpty(sessionName)) {
            mPartOfSession.setText(sessionName);
            mPartOfSession.setTextColor(color);
            mPartOfSession.setVisibility(VISIBLE);
        } else {
            mPartOfSession.setVisibility(GONE);
        }
    }


    public TextView getSecondaryTextLabel() {
        return mPartOfSession;
    }

    /**
     * Sets the image url for this item.
     *
     * @param imageUrl the image url
     */
    public void setSessionImage(String imageUrl) {
        // Ion loads the image asynchronously using the application context. Visibility is set
        // immediately, so the view is shown before the image arrives.
        if (!TextUtils.isEmpty(imageUrl)) {

            Ion.with(AttendeeApp.getContext())
                    .load(imageUrl)
                    .intoImageView(mImageView);
            mImageView.setVisibility(VISIBLE);
        } else {
            mImageView.setVisibility(GONE);
        }
    }

    public ImageView getImageView() {
        return mImageView;
    }


    public void setSessionDescription(String descriptionTitle, String descriptionContent, int numLines) {
        // Example: with title "About" and content "Intro", the text is "About\nIntro". The bold
        // span covers indexes 0 to 5, which is the title only. The newline and content stay
        // regular weight.
        SpannableStringBuilder descriptionSpanText = new SpannableStringBuilder(descriptionTitle + "\n" + descriptionContent);
        if (!TextUtils.isEmpty(descriptionContent)) {
            StyleSpan bss = new StyleSpan(Typeface.BOLD);
            descriptionSpanText.setSpan(bss, 0, descriptionTitle.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            mSessionDescription.setText(descriptionSpanText);
            // If numLines is zero or negative, the line limit set by an earlier call stays in
            // effect. The END ellipsize then truncates whatever does not fit.
            if (numLines > 0)
                mSessionDescription.setMaxLines(numLines);
            mSessionDescription.setEllipsize(TextUtils.TruncateAt.END);
            mSessionDescription.setVisibility(VISIBLE);
        } else {
            // Setting the max lines to zero as well as GONE leaves no line room if another call
            // later makes the view visible without setting a limit.
            mSessionDescription.setMaxLines(0);
            mSessionDescription.setVisibility(GONE);
        }
    }

    /**
     * Sets the session location for this item.
     *
     * @param location the location
     */
    public void setLocation(String location) {
        // An empty or null location hides the label, and its old text stays set.
        if (!TextUtils.isEmpty(location)) {
            sessionLocation.setText(location);
            sessionLocation.setVisibility(VISIBLE);
        } else {
            sessionLocation.setVisibility(GONE);
        }
    }


    public void setSessionSpeakers(String descriptionTitle, String descriptionContent, int count) {
        String moreMsg = getResources().getString(R.string.more);
        SpannableStringBuilder descriptionSpanText;
        // Example: with title "Speakers" (8 characters), content "Ann" (3) and a four-character
        // "more" string, the text has length 8+1+3+1+4=17. The color span then runs from 12, the
        // second newline, to 17, the end of the text.
        if (count > 1) {
            descriptionSpanText = new SpannableStringBuilder(descriptionTitle + "\n" + descriptionContent + "\n" + moreMsg);
            // colour the trailing "more" hint, including the newline before it
            descriptionSpanText.setSpan(
                    new ForegroundColorSpan(getResources().getColor(R.color.toolbarBackgroundColor)),
                    descriptionTitle.length() + 1 + descriptionContent.length(),
                    descriptionTitle.length() + descriptionContent.length() + moreMsg.length() + 2,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        } else {
            descriptionSpanText = new SpannableStringBuilder(descriptionTitle + "\n" + descriptionContent);
        }

        if (!TextUtils.isEmpty(descriptionSpanText)) {

            StyleSpan bss = new StyleSpan(Typeface.BOLD);
            descriptionSpanText.setSpan(bss, 0, descriptionTitle.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            // The ellipsize is cleared because this TextView is shared with setSessionDescription,
            // which sets END truncation.
            mSessionDescription.setEllipsize(null);
            mSessionDescription.setText(descriptionSpanText);
            mSessionDescription.setVisibility(View.VISIBLE);
        } else {
            mSessionDescription.setVisibility(GONE);
        }
    }


    public TextView getSessionDescription() {
        return mSessionDescription;
    }


    /**
     * The calendar reads the start date's day of month before being reused for the end date. The
     * day label is formatted with the show's time zone. Example: a same-day session gives a start
     * line like "Tue, Mar 05, <start>-<end>" and hides the end line.
     */
    public void setSessionStartEndDate(Date startDate, Date endDate) {
        Calendar sessionCalendar = AttendeeCalendar.getNewCalendar();
        sessionCalendar.setTime(startDate);
        String startTime = AttendeeApp.formatTime(sessionCalendar.getTime());
        int startDay = sessionCalendar.get(Calendar.DAY_OF_MONTH);

        // The pattern gives weekday, month and day with a trailing comma, and Locale.US keeps the
        // names in English whatever the device language.
        SimpleDateFormat sdf = new SimpleDateFormat("E, MMM dd,", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone(AttendeeApp.getShowTimeZone()));
        String startDayString = sdf.format(sessionCalendar.getTime());
        sessionCalendar.setTime(endDate);
        String endTime = AttendeeApp.formatTime(sessionCalendar.getTime());
        // Only the day of month is compared, so a different day of month gives separate start and
        // end lines, each with its own day label.
        if (startDay != sessionCalendar.get(Calendar.DAY_OF_MONTH)) {
            String endDayString = sdf.format(endDate);
            mSessionStartDateTextView.setText(startDayString + " " + startTime);
            mSessionEndDateTextView.setText(endDayString + " " + endTime);
            mSessionEndDateTextView.setVisibility(View.VISIBLE);
        } else {
            mSessionStartDateTextView.setText(startDayString + " " + startTime + "-" + endTime);
            mSessionEndDateTextView.setVisibility(View.GONE);
        }
    }

    public void setChildSessions(ArrayList<Session> childSessions, Activity activity) {
        // The second label and the count label are hidden first, so a list smaller than an earlier
        // one leaves no stale labels. An empty list hides the whole section.
        if (childSessions.size() > 0) {
            mChildSessionLayout.setVisibility(VISIBLE);
            mSession2Label.setVisibility(GONE);
            mSessionXLabel.setVisibility(GONE);
            // Index 0 fills the first label, 1 fills the second, and 2 fills the count label.
            // Indexes from 3 on match no case and do nothing.
            for (int i = 0; i < childSessions.size(); i++) {
                switch (i) {
                    case 0:
                        mSession1Label.setText(childSessions.get(i).getName());
                        mSession1Label.setVisibility(VISIBLE);
                        mSession1Label.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The activity passed in is finished before the new one starts, so
                                // the current screen is replaced rather than stacked. The child's
                                // UID goes in the "session_uid" extra.
                                activity.finish();
                                Intent intent = new Intent(mContext, EventInfoActivity.class);
                                intent.putExtra("session_uid", childSessions.get(0).getUID());
                                mContext.startActivity(intent);
                            }
                        });
                        break;
                    case 1:
                        mSession2Label.setText(childSessions.get(i).getName());
                        mSession2Label.setVisibility(VISIBLE);
                        mSession2Label.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                activity.finish();
                                Intent intent = new Intent(mContext, EventInfoActivity.class);
                                intent.putExtra("session_uid", childSessions.get(1).getUID());
                                mContext.startActivity(intent);
                            }
                        });
                        break;
                    case 2:
                        // The count excludes the two named sessions. Example: five children give
                        // "+3 sessions".
                        mSessionXLabel.setText("+" + (childSessions.size() - 2) + " sessions");
                        mSessionXLabel.setVisibility(VISIBLE);
                        break;
                }
            }
        } else {
            mChildSessionLayout.setVisibility(GONE);
        }
    }

    public void hideChildSessionLayout() {
        mChildSessionLayout.setVisibility(GONE);
    }

    /**
     * The position is stored as the tag so that a single listener can tell which card was tapped
     * from the view it receives.
     */
    public void setListenerMainLayout(int position, OnClickListener listner) {
        mMainLayout.setTag(position);
        mMainLayout.setOnClickListener(listner);
    }
}
