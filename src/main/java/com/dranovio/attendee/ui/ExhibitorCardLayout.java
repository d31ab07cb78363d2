/*
 * Composes an exhibitor list card from three child layouts: a CardInfoLayout for name, booth and
 * logo, a CardActionLayout with five icon actions, and a CategoryClass for category banners.
 * initView inflates and looks up the children, then puts every action in its default off state.
 * Callers then pass exhibitor data and per-row click listeners, and each setter translates it into
 * icon strings, colors and labels on the child views. Setting a booth location also colors the
 * location action, so the info and action rows stay in step.
 */
package com.dranovio.attendee.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.Spannable;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.dranovio.attendee.R;
import com.dranovio.attendee.models.Appointment;
import com.dranovio.attendee.models.FilterFont;

import java.util.Map;

public class ExhibitorCardLayout extends RelativeLayout {


    CardInfoLayout mCardInfoLayout;
    CardActionLayout mCardActionLayout;
    CategoryClass mCardCategoryLayout;

    public ExhibitorCardLayout(Context context) {
        super(context);
        initView(context);
    }

    public ExhibitorCardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ExhibitorCardLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ExhibitorCardLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.exhibitor_list_item_card_layout, this, true);
        // These lookups must follow the inflate call; the setters below all assume the three child
        // layouts were found.
        mCardInfoLayout = (CardInfoLayout) findViewById(R.id.exhibitorDetailCardInfoLayout);

        mCardActionLayout = (CardActionLayout) findViewById(R.id.exhibitorDetailCardActionLayout);
        mCardCategoryLayout = (CategoryClass)findViewById(R.id.exhibitorDetailCardCategoryLayout);
        // Default state: not visited, no location, not in the user's list, no notes and no
        // appointment, each drawn in icon_color.
        setVisitedIcon(false);
        setLocationIcon(null);
        setMyExhibitorIcon(false);
        setNoteIcon(0);
        setAppointmentIcon(null);
    }

    public void enableAppointment(){
        mCardActionLayout.enableActionFive();
    }

    public void disableAppointment(){
        mCardActionLayout.disableActionFive();
    }

    /**
     * A single leading "*" is dropped before display, so "*Acme" shows as "Acme". Null or empty
     * names leave the title unchanged, and the rest goes through
     * CardInfoLayout.setTitleView(String), which parses HTML.
     */
    public void setExhibitorName(String exhibitorName) {
        if (exhibitorName != null && exhibitorName.length() > 0) {
            String strName = exhibitorName;
            if(strName.startsWith("*", 0)) {

                strName = exhibitorName.substring(1, exhibitorName.length());
            }
            mCardInfoLayout.setTitleView(strName);
        }
    }

    public void setExhibitorName(Spanned exhibitorName) {
        if (exhibitorName != null && exhibitorName.length() > 0) {
            mCardInfoLayout.setTitleView(exhibitorName);
        }
    }
    public void setExhibitorName(Spannable exhibitorName) {
        if (exhibitorName != null && exhibitorName.length() > 0) {
            mCardInfoLayout.setTitleView(exhibitorName);
        }
    }

    /**
     * A non-null location sets the subtitle, for example "Booth : B12", and turns the location
     * icon accent colored; null leaves both unchanged.
     */
    public void setBoothLocation(String boothLocation) {
        if (boothLocation != null) {
            mCardInfoLayout.setSubTitleView("Booth : " + boothLocation);
            setLocationIcon(boothLocation);
        }
    }

    public void setExhibitorLogo(String url) {
        if (url != null) {
            mCardInfoLayout.setImageView(url);
        }
    }

    public void setVisitedText(boolean flag){
        if(flag){
            mCardActionLayout.setTextActionOne("Visited");
        }
        else{
            mCardActionLayout.setTextActionOne("Visit");
        }
    }

    /**
     * The label is set as well, "Visited" when true and "Visit" when false, so icon and text
     * always change together.
     */
    public void setVisitedIcon(boolean flag) {
        if (flag) {
            mCardActionLayout.setIconActionOne(getResources().getString(R.string.fa_visited_on), getResources().getColor(R.color.accent_color));
        } else {
            mCardActionLayout.setIconActionOne(getResources().getString(R.string.fa_visited_off), getResources().getColor(R.color.icon_color));
        }
        setVisitedText(flag);
    }

    public void setLocationIcon(String boothLocation) {
        if (boothLocation != null) {
            mCardActionLayout.setIconActionFour(getResources().getString(R.string.fa_location), getResources().getColor(R.color.accent_color));
        } else {
            mCardActionLayout.setIconActionFour(getResources().getString(R.string.fa_location), getResources().getColor(R.color.icon_color));
        }
        mCardActionLayout.setTextActionFour(getResources().getString(R.string.location_label));
    }

    public void setMyExhibitorIcon(boolean myExhibitorIcon) {
        if (myExhibitorIcon) {
            mCardActionLayout.setIconActionTwo(getResources().getString(R.string.fa_remove), getResources().getColor(R.color.accent_color));
        } else {
            mCardActionLayout.setIconActionTwo(getResources().getString(R.string.fa_add), getResources().getColor(R.color.icon_color));
        }
        mCardActionLayout.setTextActionTwo(getResources().getString(R.string.myexhibitor_filter_txt));
    }

    /**
     * Any nonzero count, negative values included, switches to the filled note icon in the accent
     * color; only zero gives the hollow icon.
     */
    public void setNoteIcon(int notesAvailable) {
        if (notesAvailable == 0) {
            mCardActionLayout.setIconActionThree(getResources().getString(R.string.fa_notes_hollow), getResources().getColor(R.color.icon_color));
        } else {
            mCardActionLayout.setIconActionThree(getResources().getString(R.string.fa_note), getResources().getColor(R.color.accent_color));
        }
        mCardActionLayout.setTextActionThree(getResources().getString(R.string.notes));
    }

    /**
     * Both branches use the same clock icon, so only the color shows whether an appointment
     * exists.
     */
    public void setAppointmentIcon(Appointment appt)
    {
        if (appt==null) {
            mCardActionLayout.setIconActionFive(getResources().getString(R.string.fa_clock_off), getResources().getColor(R.color.icon_color));
        } else {
            mCardActionLayout.setIconActionFive(getResources().getString(R.string.fa_clock_off), getResources().getColor(R.color.accent_color));
        }
        mCardActionLayout.setTextActionFive(getResources().getString(R.string.appointment));
    }

    /**
     * The position is handed to the action layout alongside the listener so a shared listener can
     * tell which list row was tapped.
     */
    public void setNoteIconClickListener(int position, View.OnClickListener listner) {
        mCardActionLayout.setListenerActionThree(position, listner);
    }

    public void setVisitedBoothClickListener(int position, View.OnClickListener listner) {
        mCardActionLayout.setListenerActionOne(position, listner);
    }

    public void setLocationClickListener(int position, View.OnClickListener listner) {
        mCardActionLayout.setListenerActionFour(position, listner);
    }

    public void setMyExhibitorClickListener(int position, View.OnClickListener listner)
    {
        mCardActionLayout.setListenerActionTwo(position,listner);
    }
    public void setAppointmentClickListener(int position, View.OnClickListener listner)
    {
        mCardActionLayout.setListenerActionFive(position,listner);
    }

    /**
     * Keys fill slots one to four in the map's iteration order, so a HashMap gives no fixed order.
     * A fifth and later key matches no case and is ignored. A null FilterFont value falls back to
     * color "#0B365E" with no icon. For example, a LinkedHashMap with keys "Food" and "Tech" fills
     * slots one and two and leaves three and four untouched.
     */
    public void setBannerCategory(Map<String, FilterFont> featuredCategory) {
        int intdex =1;
        for(String key:featuredCategory.keySet()){
            switch(intdex){
                case 1:
                    mCardCategoryLayout.setCategoryOne(key,featuredCategory.get(key)==null?"#0B365E":featuredCategory.get(key).getColorCode(),featuredCategory.get(key)==null?null:featuredCategory.get(key).fontAwesomeCode);
                    break;
                case 2:
                    mCardCategoryLayout.setCategoryTwo(key,featuredCategory.get(key)==null?"#0B365E":featuredCategory.get(key).getColorCode(),featuredCategory.get(key)==null?null:featuredCategory.get(key).fontAwesomeCode);
                    break;
                case 3:
                    mCardCategoryLayout.setCategoryThree(key,featuredCategory.get(key)==null?"#0B365E":featuredCategory.get(key).getColorCode(),featuredCategory.get(key)==null?null:featuredCategory.get(key).fontAwesomeCode);
                    break;
                case 4:
                    mCardCategoryLayout.setCategoryFour(key, featuredCategory.get(key) == null ? "#0B365E" : featuredCategory.get(key).getColorCode(), featuredCategory.get(key) == null ? null : featuredCategory.get(key).fontAwesomeCode);
                    break;
            }
            intdex++;
        }
    }
}
