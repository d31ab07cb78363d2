/*
 * Builds a card header that inflates a layout holding a title, a subtitle and an image, then
 * exposes setters and getters for those three child views. The constructors all run initView,
 * which inflates first and then looks up the children, so every setter works on views found once
 * at construction. String setters parse HTML, while the Spanned, Spannable and
 * SpannableStringBuilder overloads and setSubTitleStrView pass text through unchanged. The image
 * setter shows or hides the image by URL and loads it asynchronously with Ion.
 */
package com.dranovio.attendee.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranovio.attendee.AttendeeApp;
import com.dranovio.attendee.R;
import com.koushikdutta.ion.Ion;

public class CardInfoLayout extends RelativeLayout {
    TextView mTitleView;
    TextView mSubTitleView;
    ImageView mImageView;

    public CardInfoLayout(Context context) {
        super(context);
        initView(context);
    }

    public CardInfoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CardInfoLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CardInfoLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        // Inflating with attachToRoot true adds the children to this view, which the findViewById
        // lookups below need; reversing the order would leave the fields null.
        LayoutInflater.from(context).inflate(R.layout.card_info_layout, this, true);
        initTitleView();
        initSubTitleView();
        initImageView();
    }

    private void initTitleView() {
        mTitleView = (TextView) findViewById(R.id.cardItemTitleView);
    }

    private void initSubTitleView() {
        mSubTitleView = (TextView) findViewById(R.id.cardItemSubTitleView);
    }

    private void initImageView() {
        mImageView = (ImageView) findViewById(R.id.cardItemImageView);
    }

    /**
     * HTML in the string is rendered, so "<b>Acme</b>" shows bold and "&amp;" shows as "&"; a null
     * title leaves the current text unchanged.
     */
    public void setTitleView(String strTitle) {
        if (mTitleView != null && strTitle != null) {
            mTitleView.setText(Html.fromHtml(strTitle));
        }
    }

    public void setTitleView(Spanned strTitle) {
        if (mTitleView != null && strTitle != null) {
            mTitleView.setText(strTitle);
        }
    }

    public void setTitleView(Spannable strTitle) {
        if (mTitleView != null && strTitle != null) {
            mTitleView.setText(strTitle);
        }
    }
    public TextView getTitleView(){
        return mTitleView;
    }

    /**
     * HTML is parsed as in setTitleView(String); a null value keeps the existing subtitle.
     */
    public void setSubTitleView(String strTitle) {
        if (mSubTitleView != null && strTitle != null) {
            mSubTitleView.setText(Html.fromHtml(strTitle));
        }
    }

    /**
     * A null or empty URL sets the image GONE so it takes no space; otherwise the view is made
     * visible before Ion fills it asynchronously, using the context returned by
     * AttendeeApp.getContext().
     */
    public void setImageView(String url) {
        if (!TextUtils.isEmpty(url)) {
            mImageView.setVisibility(VISIBLE);
            Ion.with(AttendeeApp.getContext()).
                    load(url).intoImageView(mImageView);
        } else {
            mImageView.setVisibility(GONE);
        }
    }

    public ImageView getImageView() {
        return mImageView;
    }

    public TextView getSubTitleView() {
        return mSubTitleView;
    }

    /**
     * A SpannableStringBuilder argument resolves to this overload as the most specific type;
     * unlike the other title setters it does not skip a null value.
     */
    public void setTitleView(SpannableStringBuilder sb) {
        if (mTitleView != null) {
            mTitleView.setText(sb);
        }
    }

    public void setSubTitleView(SpannableStringBuilder sb) {
        if (mSubTitleView != null) {
            mSubTitleView.setText(sb);
        }
    }
    /**
     * Sets the string as plain text, so unlike setSubTitleView(String) any HTML tags show
     * literally.
     */
    public void setSubTitleStrView(String sb) {
        if (mSubTitleView != null) {
            mSubTitleView.setText(sb);
        }
    }

}
