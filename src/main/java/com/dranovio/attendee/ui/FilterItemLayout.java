/*
 * Wraps a single filter row made of an icon-and-text button and a checkbox, inflated and looked up
 * once at construction. The row also carries an integer filter type that callers set and read
 * back, while the view itself never uses it. Styling and title go straight to the button.
 */
package com.dranovio.attendee.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.dranovio.attendee.R;

public class FilterItemLayout extends RelativeLayout {

    /**
     * Defaults to 0 until setFilterItemType is called.
     */
    int filterItemType;

    AttendeeButton mFilterItemButton;
    CheckBox mFilterItemCheckbox;

    public FilterItemLayout(Context context) {
        super(context);
        initView(context);
    }

    public FilterItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FilterItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FilterItemLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.filter_item_checkable_layout, this, true);
        mFilterItemButton=(AttendeeButton) findViewById(R.id.FilterItemButton);
        mFilterItemCheckbox=(CheckBox)findViewById(R.id.FilterItemCheckbox);
    }



    public int getFilterItemType() {
        return filterItemType;
    }

    public void setFilterItemType(int filterItemType) {
        this.filterItemType = filterItemType;
    }

    /**
     * Delegates to AttendeeButton.setDrawableLeft with an int color, unlike the string-color form
     * used by CategoryClass.
     */
    public void setFilterIconTextColor(String icon, int color){
        mFilterItemButton.setDrawableLeft(icon, getContext(), color);
    }

    /**
     * The title is set on the button, not the checkbox, so the checkbox itself carries no text.
     */
    public void setFilterTitle(String titleName){

        mFilterItemButton.setText(titleName);
    }

}
