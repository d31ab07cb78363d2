/*
 * Builds a session list card from an inflated layout with three child views: an info area, an
 * action bar with four icon slots, and a category banner. Nearly every public method forwards to
 * one of these three views. initView fills the three fields from every constructor, so the setters
 * work as soon as the view exists. The action slots map as follows: one is rating, two is my
 * schedule, three is note, and four is calendar. Each icon setter uses a flag to choose between an
 * accent-colored glyph and an icon-colored glyph from string resources. Each click setter hands an
 * item position to the child view along with the listener.
 */
package com.dranovio.attendee.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranovio.attendee.R;
import com.dranovio.attendee.models.FilterFont;
import com.dranovio.attendee.models.Session;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

public class SessionCardLayout extends LinearLayout {
    private Context mContext;
    /**
     * These child views are assigned once in initView and never reassigned. Every setter below
     * dereferences one of them, so a layout missing any of these ids would fail on the first call.
     */
    private SessionInfoLayout mSessionInfoLayout;
    private CardActionLayout mCardActionLayout;
    private CategoryClass mCardCategoryLayout;


    public SessionCardLayout(Context context) {
        super(context);
        initView(context);
    }

    public SessionCardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SessionCardLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SessionCardLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * Inflates with attachToRoot true, so the layout's views become children of this LinearLayout.
     * The findViewById lookups must come after the inflate. A cast throws ClassCastException if an
     * id refers to a view of another type.
     */
    private void initView(Context context) {
        this.mContext = context;
        LayoutInflater.from(context).inflate(R.layout.session_list_item_card_layout, this, true);
        mSessionInfoLayout = (SessionInfoLayout) findViewById(R.id.sessionDetailCardInfoLayout);
        mCardActionLayout = (CardActionLayout) findViewById(R.id.sessionDetailCardActionLayout);
        mCardCategoryLayout = (CategoryClass) findViewById(R.id.sessionCategoryLayout);

    }

    /**
     * Sets the Title for this view with a {@link SpannableStringBuilder}.
     *
     * @param title the session title
     */
    public void setTitle(SpannableStringBuilder title) {
        mSessionInfoLayout.setName(title);
    }

    /**
     * Sets the Title for this view with a {@link String}.
     *
     * @param title the session title
     */
    public void setTitle(String title) {
        mSessionInfoLayout.setName(title);
    }

    /**
     * Sets the secondary text to the given <code>String</code>
     *
     * @param secondaryText The secondary text
     */
    public void setSecondaryText(String secondaryText) {
        mSessionInfoLayout.setSecondaryTextLabel(secondaryText);
    }

    /**
     * Sets the secondary text to the given <code>String</code>
     *
     * @param secondaryText The secondary text
     * @param color         The text color
     */
    public void setSecondaryText(String secondaryText, int color) {
        mSessionInfoLayout.setSecondaryTextLabel(secondaryText, color);
    }

    /**
     * Returns the live TextView, so callers can restyle or hide it directly, outside the setters.
     */
    public TextView getSecondaryText() {
        return mSessionInfoLayout.getSecondaryTextLabel();
    }


    /**
     * Sets the image with the given {@link String} url.
     *
     * @param imageUrl the image url
     */
    public void setImage(String imageUrl) {
        mSessionInfoLayout.setSessionImage(imageUrl);
    }

    /**
     * Retrieves the image view associated to this view.
     *
     * @return the image view
     */
    public ImageView getImageView() {
        // Exposes the info area's ImageView. setImage already hides this view when the url is
        // empty.
        return mSessionInfoLayout.getImageView();


    }

    /**
     * The title is shown in bold on the first line and the content follows. If numLines is zero or
     * negative, the view keeps whatever max-line limit it already had. An empty content hides the
     * view.
     */
    public void setDescription(String descriptionTitle, String descriptionContent, int numLines) {
        mSessionInfoLayout.setSessionDescription(descriptionTitle, descriptionContent, numLines);
    }

    /**
     * Writes into the same TextView as setDescription, so the later of the two calls decides what
     * the card shows. A count above 1 appends a colored "more" line.
     */
    public void setSessionSpeakers(String descriptionTitle, String descriptionContent, int count) {
        mSessionInfoLayout.setSessionSpeakers(descriptionTitle, descriptionContent , count);
    }

    /**
     * Hides the description TextView, which is shared with setDescription, so this also hides any
     * description text.
     */
    public void hideSpeakersTextView() {
        mSessionInfoLayout.getSessionDescription().setVisibility(GONE);

    }
    /**
     * When both dates share a day of month, the range is shown on one line; otherwise a second
     * end-date line appears.
     */
    public void setSessionStartEndDate(Date startDate, Date endDate) {

        mSessionInfoLayout.setSessionStartEndDate(startDate, endDate);
    }

    /**
     * The activity is finished when the user taps a child session label, just before the child's
     * detail screen opens.
     */
    public void setChildSessions(ArrayList<Session> childSessions, Activity activity) {
        mSessionInfoLayout.setChildSessions(childSessions, activity);
    }

    public void hideChildSession(){
        mSessionInfoLayout.hideChildSessionLayout();
    }

    public void setSessionLocation(String location){
        mSessionInfoLayout.setLocation(location);
    }

    /**
     * When rating is disabled, only disableActionOne runs, so slot one keeps its previous icon and
     * text. When enabled, the icon and the slot color both switch together between accent and icon
     * color, and the slot is re-enabled.
     */
    public void setRatingIcon(boolean isRateAdded, String firstIconName, boolean isSessionRatingEnabled){
        if (isSessionRatingEnabled){
            if(isRateAdded){
                mCardActionLayout.setIconActionOne(getResources().getString(R.string.fa_rate_on), getResources().getColor(R.color.accent_color));
                mCardActionLayout.setColorActionOne(getResources().getColor(R.color.accent_color));
            }
            else{
                mCardActionLayout.setIconActionOne( getResources().getString(R.string.fa_rate_off), getResources().getColor(R.color.icon_color));
                mCardActionLayout.setColorActionOne(getResources().getColor(R.color.icon_color));
            }
            mCardActionLayout.setTextActionOne(firstIconName);
            mCardActionLayout.enableActionOne();
        }
        else
            mCardActionLayout.disableActionOne();
    }

    /**
     * The note state drives action slot three. The glyph is filled when a note exists and hollow
     * otherwise.
     */
    public void setNoteIcon( boolean isNoteAdded, String secondIconName){
        if (isNoteAdded){
            mCardActionLayout.setIconActionThree(getResources().getString(R.string.fa_note), getResources().getColor(R.color.accent_color));
            mCardActionLayout.setColorActionThree(getResources().getColor(R.color.accent_color));
        }
        else{
            mCardActionLayout.setIconActionThree(getResources().getString(R.string.fa_notes_hollow), getResources().getColor(R.color.icon_color));
            mCardActionLayout.setColorActionThree(getResources().getColor(R.color.icon_color));
        }
        mCardActionLayout.setTextActionThree( secondIconName);
    }

    /**
     * Any value above zero counts as added. Zero or a negative value shows the plain my-session
     * glyph in icon color.
     */
    public void setMyScheduleIcon(int isMyScheduleAdded, String thirdIconName){
        if (isMyScheduleAdded>0){
            mCardActionLayout.setIconActionTwo(getResources().getString(R.string.fa_my_session_added), getResources().getColor(R.color.accent_color));
            mCardActionLayout.setColorActionTwo(getResources().getColor(R.color.accent_color));
        }
        else{
            mCardActionLayout.setIconActionTwo(getResources().getString(R.string.fa_my_session), getResources().getColor(R.color.icon_color));
            mCardActionLayout.setColorActionTwo(getResources().getColor(R.color.icon_color));
        }
        mCardActionLayout.setTextActionTwo(thirdIconName);
    }

    /**
     * True means the session is already in the calendar, so the slot shows the remove glyph in
     * accent color. False shows the add glyph.
     */
    public void setCalendarIcon(boolean isCalendar, String fourthIconName){
        if (isCalendar) {
            mCardActionLayout.setIconActionFour(getResources().getString(R.string.fa_remove_from_calendar), getResources().getColor(R.color.accent_color));
            mCardActionLayout.setColorActionFour(getResources().getColor(R.color.accent_color));
        }
        else{
            mCardActionLayout.setIconActionFour( getResources().getString(R.string.fa_add_to_calendar), getResources().getColor(R.color.icon_color));
            mCardActionLayout.setColorActionFour(getResources().getColor(R.color.icon_color));

        }

        mCardActionLayout.setTextActionFour(fourthIconName);

    }

    /**
     * Each listener setter passes the position along with the listener to its action slot. Slot
     * three is note, one is rating, two is my schedule, and four is calendar.
     */
    public void setNoteIconClickListener(int position, OnClickListener listner){
        mCardActionLayout.setListenerActionThree(position,listner);
    }

    public void setRatingClickListener(int position, OnClickListener listner){
        mCardActionLayout.setListenerActionOne(position,listner);
    }

    public void setMyScheduleClickListener(int position, OnClickListener listner){
        mCardActionLayout.setListenerActionTwo(position,listner);
    }
    public void setCalendarClickListener(int position, OnClickListener listner){
        mCardActionLayout.setListenerActionFour(position,listner);
    }
    /**
     * The main info area stores the position as the view's tag, so a listener shared between cards
     * can read it back from the clicked view.
     */
    public void setMainInfoLayoutClickListener(int position, OnClickListener listner){
        mSessionInfoLayout.setListenerMainLayout(position,listner);
    }

    /**
     * Sets the Banner for this session list item
     *
     * @param mapFeaturedCategory the featured categories, up to four of which are shown
     */

    public void setBannerCategory(Map<String, FilterFont> mapFeaturedCategory) {
        // The counter i follows the map's key iteration order, so the map implementation decides
        // which key fills which banner slot. Keys after the fourth reach no case and are ignored.
        // With an empty map, no slot is touched and earlier banner contents remain.
        int i = 1;
        for (String key : mapFeaturedCategory.keySet()) {
            switch (i) {
                case 1:
                    // A key mapped to null still appears, using the fixed fallback color string
                    // and a null icon code. Otherwise the FilterFont supplies both the color and
                    // the icon code.
                    this.mCardCategoryLayout.setCategoryOne(key, mapFeaturedCategory.get(key) == null  ? "#0B365E" : mapFeaturedCategory.get(key).getColorCode() , mapFeaturedCategory.get(key) == null ? null : mapFeaturedCategory.get(key).fontAwesomeCode);
                    break;
                case 2:
                    this.mCardCategoryLayout.setCategoryTwo(key, mapFeaturedCategory.get(key) == null  ? "#0B365E" : mapFeaturedCategory.get(key).getColorCode() , mapFeaturedCategory.get(key) == null ? null : mapFeaturedCategory.get(key).fontAwesomeCode);
                    break;
                case 3:
                    this.mCardCategoryLayout.setCategoryThree(key, mapFeaturedCategory.get(key) == null  ? "#0B365E" : mapFeaturedCategory.get(key).getColorCode() , mapFeaturedCategory.get(key) == null ? null : mapFeaturedCategory.get(key).fontAwesomeCode);
                    break;
                case 4:
                    this.mCardCategoryLayout.setCategoryFour(key, mapFeaturedCategory.get(key) == null  ? "#0B365E" : mapFeaturedCategory.get(key).getColorCode(), mapFeaturedCategory.get(key) == null ? null : mapFeaturedCategory.get(key).fontAwesomeCode);
                    break;
            }
            i++;
        }

    }

    /**
     * GONE removes the banner from layout entirely instead of leaving blank space.
     */
    public void enableCategoryView(boolean isEnabled) {
        if(isEnabled){
            mCardCategoryLayout.setVisibility(View.VISIBLE);
        }  else {
            mCardCategoryLayout.setVisibility(View.GONE);
        }
    }

}
