/*
 * Renders up to five colored category banners (four categories plus a status) in an inflated
 * layout. Each public setter passes that slot's text view and color view to createBanner, which
 * sets the text, text color, optional icon and color strip. The setter then shows or hides the
 * whole banner by text length. The layout is inflated at construction and the banner fields are
 * only assigned when their setter is first called.
 */
package com.dranovio.attendee.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.dranovio.attendee.R;

public class CategoryClass extends LinearLayout {


    /**
     * Each banner field stays null until its setter runs, so reading one earlier gives null.
     */
    AttendeeButton categoryOne;

    AttendeeButton categoryTwo;

    AttendeeButton categoryThree;

    AttendeeButton categoryFour;

    AttendeeButton categoryStatus;


    public CategoryClass(Context context) {
        super(context);
        initView(context);
    }

    public CategoryClass(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CategoryClass(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CategoryClass(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.card_category_layout, this, true);
    }

    /**
     * sb must not be null because its length is read; a name of one character or less hides the
     * banner, so "A" is hidden and "AB" is shown.
     */
    public void setCategoryOne(String sb, String colorCode, String SymbolIconString) {
        categoryOne= createBanner((AttendeeButton) findViewById(R.id.BannerCategoryOneTxt),findViewById(R.id.BannerCategoryOneCol),sb,colorCode,SymbolIconString);
        if (sb.length() > 1){
            categoryOne.setVisibility(VISIBLE);
            findViewById(R.id.BannerCategoryOne).setVisibility(VISIBLE);
        }else{
            categoryOne.setVisibility(GONE);
            findViewById(R.id.BannerCategoryOne).setVisibility(GONE);
        }
    }

    /**
     * colorCode must be a string Color.parseColor accepts, such as "#0B365E", or it throws
     * IllegalArgumentException. The icon is drawn only for a non-empty SymbolIconString, at size
     * 10. The color strip is painted only when the name has more than one character, matching the
     * visibility rule the callers apply, so a hidden banner keeps its previous strip color.
     */
    private AttendeeButton createBanner(AttendeeButton categoryTag,View categoryTagColor, String name, String colorCode, String SymbolIconString){
        categoryTag.setText(name);
        categoryTag.setTextColor(Color.parseColor(colorCode));
        // Turning off font padding keeps the text height tight against the colored strip.
        categoryTag.setIncludeFontPadding(false);
        if(!TextUtils.isEmpty(SymbolIconString)){
            categoryTag.setDrawableLeft(SymbolIconString,getContext(),colorCode,10.0F);
        }
        if (name.length() > 1){
            categoryTagColor.setBackgroundColor(Color.parseColor(colorCode));
        }
        return categoryTag;
    }

    public void setCategoryTwo(String sb, String colorCode, String SymbolIconString) {
        categoryTwo = createBanner((AttendeeButton) findViewById(R.id.BannerCategoryTwoTxt),findViewById(R.id.BannerCategoryTwoCol),sb,colorCode,SymbolIconString);
        if (sb.length() > 1){
        categoryTwo.setVisibility(VISIBLE);
        findViewById(R.id.BannerCategoryTwo).setVisibility(VISIBLE);
        }else{
            categoryTwo.setVisibility(GONE);
            findViewById(R.id.BannerCategoryTwo).setVisibility(GONE);
        }
    }

    public void setCategoryThree(String sb, String colorCode, String SymbolIconString) {
        categoryThree = createBanner((AttendeeButton) findViewById(R.id.BannerCategoryThreeTxt),findViewById(R.id.BannerCategoryThreeCol),sb,colorCode,SymbolIconString);
        if (sb.length() > 1){
        categoryThree.setVisibility(VISIBLE);
        findViewById(R.id.BannerCategoryThree).setVisibility(VISIBLE);
        }else{
            categoryThree.setVisibility(GONE);
            findViewById(R.id.BannerCategoryThree).setVisibility(GONE);
        }
    }

    public void setCategoryFour(String sb, String colorCode, String SymbolIconString) {
        categoryFour = createBanner((AttendeeButton) findViewById(R.id.BannerCategoryFourTxt),findViewById(R.id.BannerCategoryFourCol),sb,colorCode,SymbolIconString);
        if (sb.length() > 1) {
            categoryFour.setVisibility(VISIBLE);
            findViewById(R.id.BannerCategoryFour).setVisibility(VISIBLE);
        }else{
            categoryFour.setVisibility(GONE);
            findViewById(R.id.BannerCategoryFour).setVisibility(GONE);
        }
    }

    /**
     * Same rule as the category setters: text of length above one shows the status banner,
     * anything shorter hides it.
     */
    public void setCategoryStatus(String sb, String colorCode, String SymbolIconString){
         categoryStatus = createBanner((AttendeeButton) findViewById(R.id.BannerCategoryStatusTxt),findViewById(R.id.BannerCategoryStatusCol),sb,colorCode,SymbolIconString);
        if (sb.length() > 1) {
            categoryStatus.setVisibility(VISIBLE);
            findViewById(R.id.BannerCategoryStatus).setVisibility(VISIBLE);
        }else{
            categoryStatus.setVisibility(GONE);
            findViewById(R.id.BannerCategoryStatus).setVisibility(GONE);
        }
    }
}
