/*
 * Builds a speaker card by inflating its own layout, then acts as a thin front for the child views
 * it finds there. These are an info section for the name, secondary text and image, a category
 * banner, and three action buttons for rating, notes and adding a session. setRatingButton,
 * setNoteButton and setAddButton each pick an icon string resource and color from a state flag,
 * and can replace the label with HTML-parsed text. Click listeners get the card's position through
 * the clicked button's tag, so one listener can serve many cards. Every setter relies on initView
 * having found these children.
 */
package com.dranovio.attendee.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.dranovio.attendee.R;
import com.dranovio.attendee.models.FilterFont;

import java.util.Map;

public class SpeakerCardLayout extends LinearLayout {


    private SpeakerInfoLayout mSpeakerInfoLayout;

    /**
     * Public so callers can reach the buttons directly; they are assigned in initView.
     */
    public AttendeeButton rateButton;
    public AttendeeButton noteButton;
    public AttendeeButton addButton;
    private CategoryClass mSpeakerCategoryClass;
    private Context mContext;

    public SpeakerCardLayout(Context context) {
        super(context);
        initView(context);
    }

    public SpeakerCardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    public SpeakerCardLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SpeakerCardLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }


    private void initView(Context context) {
        mContext = context;

        final LayoutInflater inflater = LayoutInflater.from(context);
        // Attaching to this view makes the layout's views children of the card, so the
        // findViewById calls below search among them.
        inflater.inflate(R.layout.speaker_list_item_card_layout, this, true);

        // The casts throw ClassCastException if the layout gives these ids to views of other
        // types, so the layout must declare each id with the expected type.
        mSpeakerInfoLayout = (SpeakerInfoLayout) findViewById(R.id.speakerDetailCardInfoLayout);
        mSpeakerCategoryClass = (CategoryClass) findViewById(R.id.speakerCategoryLayout);
        addButton = (AttendeeButton) findViewById(R.id.addButton);
        rateButton = (AttendeeButton) findViewById(R.id.rateButton);
        noteButton = (AttendeeButton) findViewById(R.id.noteButton);


    }



    public void setTitle(String title) {
        mSpeakerInfoLayout.setName(title);
    }
    public void setTitle(SpannableStringBuilder title) {
        mSpeakerInfoLayout.setName(title);

    }
    public void setSecondaryText(String secondaryText) {

        mSpeakerInfoLayout.setSecondaryTextView(secondaryText);
    }

    public void setSecondaryText(SpannableStringBuilder secondaryText) {

        mSpeakerInfoLayout.setSecondaryTextView(secondaryText);
    }

    public void hideSpeakerLayout(){
        mSpeakerInfoLayout.hideSpeakerLayout();
    }
    public void setImage(String imageUrl) {
        mSpeakerInfoLayout.setImageView(imageUrl);
    }

    /**
     * When rating is disabled, the button is GONE and its icon and label stay as they were. When
     * enabled, a rating already given shows the filled icon in the accent color, and otherwise the
     * hollow one in the icon color.
     */
    public void setRatingButton(boolean isRateAdded, String firstIconName, boolean isSessionRatingEnabled) {
        if (isSessionRatingEnabled) {
            if (isRateAdded) {
                rateButton.setDrawableTop(getResources().getString(R.string.fa_rate_on), getContext(), getResources().getColor(R.color.accent_color));
                rateButton.setDrawableColor(getResources().getColor(R.color.accent_color));
            } else {
                rateButton.setDrawableTop(getResources().getString(R.string.fa_rate_off), getContext(), getResources().getColor(R.color.icon_color));
                rateButton.setDrawableColor(getResources().getColor(R.color.icon_color));
            }

            // A null or empty name keeps whatever label the button already had; otherwise
            // Html.fromHtml turns markup and entities in the name into styled text.
            if (!TextUtils.isEmpty(firstIconName))
                rateButton.setText(Html.fromHtml(firstIconName));

            rateButton.setVisibility(View.VISIBLE);
        } else {
            rateButton.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike setRatingButton, this never changes the button's visibility.
     */
    public void setNoteButton(boolean isNoteAdded, String secondIconName) {
        if (isNoteAdded) {
            noteButton.setDrawableTop(getResources().getString(R.string.fa_note), getContext(), getResources().getColor(R.color.accent_color));
            noteButton.setDrawableColor(getResources().getColor(R.color.accent_color));

        } else {
            noteButton.setDrawableTop(getResources().getString(R.string.fa_notes_hollow), getContext(), getResources().getColor(R.color.icon_color));
            noteButton.setDrawableColor(getResources().getColor(R.color.icon_color));
        }
        if (!TextUtils.isEmpty(secondIconName))
            noteButton.setText(Html.fromHtml(secondIconName));
    }

    public void setAddButton(int mySession, String thirdIconName) {
        // Any positive count counts as added, while 0 or a negative value shows the not-added
        // icon; for example, 2 gives the filled icon in the accent color.
        if (mySession>0) {
            addButton.setDrawableTop(getResources().getString(R.string.fa_my_session_added), getContext(), getResources().getColor(R.color.accent_color));
            addButton.setDrawableColor(getResources().getColor(R.color.accent_color));
        } else {
            addButton.setDrawableTop(getResources().getString(R.string.fa_my_session), getContext(), getResources().getColor(R.color.icon_color));
            addButton.setDrawableColor(getResources().getColor(R.color.icon_color));
        }

        if (!TextUtils.isEmpty(thirdIconName))
            addButton.setText(Html.fromHtml(thirdIconName));
    }

    /**
     * setAddButton sets its own drawable color, so call this after it or the color is overwritten.
     */
    public void setAddButtonIconColor(int color) {
        addButton.setDrawableColor(color);

    }

    /**
     * Changes only the label color; the icon keeps the color from setAddButton or
     * setAddButtonIconColor.
     */
    public void setAddButtonTextColor(int color) {
        addButton.setTextColor(color);

    }

    /**
     * The position is boxed into the button's tag, so the listener can read it back with getTag to
     * tell which item was tapped. A later call replaces both the tag and the listener.
     */
    public void setAddButtonListener(int position, OnClickListener clickListner) {
        addButton.setTag(position);
        addButton.setOnClickListener(clickListner);
    }

    public void setNoteButtonListener(int position, OnClickListener clickListner) {
        noteButton.setTag(position);
        noteButton.setOnClickListener(clickListner);
    }

    public void setRateButtonListener(int position, OnClickListener clickListner) {
        rateButton.setTag(position);
        rateButton.setOnClickListener(clickListner);
    }
    public void setMainInfoLayoutClickListener(int position,OnClickListener listner){

        mSpeakerInfoLayout.setListenerMainLayout(position,listner);
    }
    /**
     * Fills at most four banner slots in the map's iteration order, which is insertion order for a
     * LinkedHashMap and unspecified for a HashMap. A key with a null value gets color "#0B365E"
     * and no icon code. With five entries, the fifth reaches i = 5, matches no case and is
     * dropped. With two entries, slots three and four are not touched and keep their earlier
     * values.
     */
    public void setBannerCategory(Map<String, FilterFont> mCategoryList) {
        int i = 1;
        for (String key: mCategoryList.keySet()) {
            switch (i) {
                case 1:
                    mSpeakerCategoryClass.setCategoryOne(key, mCategoryList.get(key) == null ? "#0B365E" : mCategoryList.get(key).getColorCode(), mCategoryList.get(key) == null ? null : mCategoryList.get(key).fontAwesomeCode);
                    break;
                case 2:
                    mSpeakerCategoryClass.setCategoryTwo(key, mCategoryList.get(key) == null ? "#0B365E" : mCategoryList.get(key).getColorCode(), mCategoryList.get(key) == null ? null : mCategoryList.get(key).fontAwesomeCode);
                    break;
                case 3:
                    mSpeakerCategoryClass.setCategoryThree(key, mCategoryList.get(key) == null ? "#0B365E" : mCategoryList.get(key).getColorCode(), mCategoryList.get(key) == null ? null : mCategoryList.get(key).fontAwesomeCode);
                    break;
                case 4:
                    mSpeakerCategoryClass.setCategoryFour(key, mCategoryList.get(key) == null ? "#0B365E" : mCategoryList.get(key).getColorCode(), mCategoryList.get(key) == null ? null : mCategoryList.get(key).fontAwesomeCode);
                    break;
            }
            i++;
        }
    }


}
