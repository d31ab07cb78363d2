/*
 * Custom card view that inflates speaker_info_layout into itself and fills its title, subtitle,
 * image and speaker list through setters, hiding a child view when given empty input. Every
 * constructor runs initView, which caches the child views the setters use. setSpeakers rebuilds
 * the name list on each call from the speakers and the prefix and suffix entries looked up by
 * speaker UID. setListenerMainLayout tags the clickable area with a list position, so one shared
 * listener can tell items apart.
 */
package com.dranovio.attendee.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranovio.attendee.AttendeeApp;
import com.dranovio.attendee.R;
import com.dranovio.attendee.models.ManagedObjectContext;
import com.dranovio.attendee.models.Speaker;
import com.dranovio.attendee.models.SpeakerAdditionalInfo;
import com.dranovio.attendee.util.UIUtil;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import java.util.List;

public class SpeakerInfoLayout extends RelativeLayout{

    private LinearLayout mMainLayout;

    private ImageView mImageView;
    private TextView mTitleView;
    private TextView mSecondaryTextView;

    private LinearLayout mSpeakerLayout;
    private LinearLayout mSpeakerNameListLayout;
    private TextView mSpeakerTitleLable;
    /**
     * Kept from construction so setSpeakers can create new TextView children with the layout's
     * context.
     */
    private Context mContext;

    public SpeakerInfoLayout(Context context)
    {
        super(context);
        initView(context);
    }

    public SpeakerInfoLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView(context);
    }

    public SpeakerInfoLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * The parent's four-argument constructor exists only from API 21, hence the TargetApi
     * annotation.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SpeakerInfoLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes){
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context){
        mContext = context;

        // Inflating with attachToRoot true adds the layout's views as children of this
        // RelativeLayout, so the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.speaker_info_layout, this, true);

        mMainLayout = (LinearLayout) findViewById(R.id.mainLayout);

        mTitleView = (TextView)findViewById(R.id.cardItemTitleView);
        mSecondaryTextView = (TextView)findViewById(R.id.cardItemSubTitleView);
        mImageView = (ImageView)findViewById(R.id.cardItemImageView);

        mSpeakerLayout  = (LinearLayout)findViewById(R.id.speakersLayout);
        mSpeakerNameListLayout = (LinearLayout)findViewById(R.id.speakerNameListLayout);

        mSpeakerTitleLable = (TextView)findViewById(R.id.speakerTitleLabel);
    }

    public void setName(String name) {
        if(!TextUtils.isEmpty(name)) {
            mTitleView.setText(name);
            mTitleView.setVisibility(View.VISIBLE);
        }
        else {
            mTitleView.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike the String overload, an empty value here leaves the title's current text and
     * visibility unchanged.
     */
    public void setName(SpannableStringBuilder name) {
        if(!TextUtils.isEmpty(name)) {
            mTitleView.setText(name);
        }
    }

    public void setSecondaryTextView(String secondaryText) {
        if(!TextUtils.isEmpty(secondaryText)) {
            mSecondaryTextView.setText(secondaryText);
            mSecondaryTextView.setVisibility(View.VISIBLE);
        }
        else {
            mSecondaryTextView.setVisibility(View.GONE);
        }
    }

    public void setSecondaryTextView(SpannableStringBuilder secondaryText) {
        if(!TextUtils.isEmpty(secondaryText)) {
            mSecondaryTextView.setText(secondaryText);
            mSecondaryTextView.setVisibility(View.VISIBLE);
        }
        else {
            mSecondaryTextView.setVisibility(View.GONE);
        }
    }

    public void setImageView(String imageUrl) {
        if(!TextUtils.isEmpty(imageUrl)) {
            // Ion loads the bitmap asynchronously with the application context and shows the
            // placeholder until it arrives, while the view is made visible at once.
            Ion.with(AttendeeApp.getContext())
                    .load(imageUrl)
                    .withBitmap()
                    .placeholder(R.drawable.placeholder)
                    .intoImageView(mImageView);
            mImageView.setVisibility(View.VISIBLE);
        }
        else {
            mImageView.setVisibility(View.GONE);
        }
    }

    public void hideSpeakerLayout() {
        mSpeakerLayout.setVisibility(View.GONE);
    }

    /**
     * Null or empty hides the whole speaker section. Earlier children of speakerNameListLayout are
     * removed before the new labels are added.
     */
    public void setSpeakers(List<Speaker> speakers){
        // Clearing first stops labels from an earlier call from piling up when the view is reused;
        // it also runs in the empty case.
        mSpeakerNameListLayout.removeAllViews();
        if(speakers == null || speakers.size() == 0){
            mSpeakerLayout.setVisibility(View.GONE);
        }
        else {
            mSpeakerLayout.setVisibility(View.VISIBLE);

            // The plural label is the speaker string with "s" appended, so two or more speakers
            // get the plural and one gets the singular.
            if(speakers.size() > 1)
                mSpeakerTitleLable.setText(getResources().getString(R.string.speaker)+"s");
            else
                mSpeakerTitleLable.setText(getResources().getString(R.string.speaker));


            // Shows up to three speaker names, followed by a "More.." label
            int i=0;
            for (Speaker speaker: speakers) {
                // Indices 0 to 2 get name labels and index 3 gets More.., so exactly four speakers
                // show three names plus More..; six speakers are all iterated but only four views
                // are added.
                if(i < 4) {
                    TextView speakerLabel = new TextView(mContext);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    speakerLabel.setLayoutParams(params);

                    if(i == 3) {
                        speakerLabel.setText("More..");
                        speakerLabel.setTextColor(getResources().getColor(R.color.toolbarBackgroundColor));
                        speakerLabel.setTextSize(12);
                    }
                    else {
                        String prefixInfo = "";
                        String suffixINfo = "";
                        // Each info entry labelled with the prefix string adds its value and a
                        // space before the name, and each labelled with the suffix string adds a
                        // comma, space, value and space after it.
                        Iterable<SpeakerAdditionalInfo> speakerAdditionalInfos = ManagedObjectContext.getInstance().getAdditionalInfoBySpeakerUID(speaker.getUID());
                        for (SpeakerAdditionalInfo speakerInfo: speakerAdditionalInfos) {
                            if(speakerInfo.getLabel().equals(getResources().getString(R.string.prefix)))
                                prefixInfo += UIUtil.capitalizeFirstLetter(speakerInfo.getValue())  + " ";
                            if(speakerInfo.getLabel().equals(getResources().getString(R.string.suffix)))
                                suffixINfo += ", " + UIUtil.capitalizeFirstLetter(speakerInfo.getValue())  + " ";
                        }
                        // Example: one prefix and one suffix entry give the form "<Prefix> First
                        // Last, <Suffix> ", trailing space included.
                        speakerLabel.setText(prefixInfo + speaker.getFirstName() + " " + speaker.getLastName() + suffixINfo);
                    }

                    mSpeakerNameListLayout.addView(speakerLabel);
                }

                i++;
            }
        }
    }

    public void setListenerMainLayout(int position, View.OnClickListener listener ){
        // The position stored as the tag lets the shared listener recover the clicked item through
        // getTag.
        mMainLayout.setTag(position);
        mMainLayout.setOnClickListener(listener);
    }

}
