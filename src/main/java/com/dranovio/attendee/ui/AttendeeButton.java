/*
 * Shows an icon glyph as a compound drawable, on the top, left or right of a TextView label. Each
 * setter builds a TextDrawable from the HTML-parsed icon string and installs it with
 * setCompoundDrawablesWithIntrinsicBounds, passing null for the other slots, so it clears any
 * drawable set earlier. When inflated from XML, init reads the symbol, color, size and position
 * attributes and calls one of the setters. The drawableColor field is shared state: overloads that
 * take no color use it for the glyph. Overloads differ in glyph size, in whether the label color
 * or size also changes, and in whether color is a value, a resource id or a string.
 */
package com.dranovio.attendee.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.dranovio.attendee.R;

@SuppressWarnings("ALL")
public class AttendeeButton extends TextView {


    private static final String TAG = "IconView";
    String text;
    String symbol;
    float symbolRelativeSize;
    private static Typeface sTypeface;
    /**
     * Glyph color used by the overloads that take no color; only setDrawableColor and init change
     * it.
     */
    private int drawableColor;

    /**
     * Every constructor goes through init; with null attrs, as from code, only the default color
     * is applied.
     */
    public AttendeeButton(Context context) {
        super(context);
        init(context, null, 0);
    }

    public AttendeeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public AttendeeButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        // Sets both drawableColor and the label color from R.color.icon_color before any XML
        // attributes are read.
        setDrawableColor(getResources().getColor(R.color.icon_color));
        if (attrs != null) {

            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CustomFontAwesomeTextView);
            String symbol = a.getString(R.styleable.CustomFontAwesomeTextView_symbol);
            // Defaults if an attribute is absent: R.color.icon_color for color, 16 for size, and
            // position 0, which is left.
            int colorID = a.getResourceId(R.styleable.CustomFontAwesomeTextView_symbolColor, R.color.icon_color);
            float textSize = a.getFloat(R.styleable.CustomFontAwesomeTextView_symbolSize, 16);
            int type = a.getInt(R.styleable.CustomFontAwesomeTextView_symbolPosition, 0);
            // Recycled before the setters run, so every needed value is first copied into locals.
            a.recycle();

            // A null or empty symbol adds no drawable, and so does a position value other than 0,
            // 1 or 2.
            if (!TextUtils.isEmpty(symbol)) {
                if (type == 0) {
                    // Calls the float overload, which colors only the glyph and leaves the label
                    // color at icon_color.
                    setDrawableLeft(symbol, context, getResources().getColor(colorID), textSize);
                } else if (type == 1) {
                    // For top placement the size reaches both label and glyph: symbolSize 20
                    // passes through the four- and five-argument overloads to give a 20 glyph and
                    // a 20sp label, and the label takes the color.
                    setDrawableTop(symbol, context, getResources().getColor(colorID), textSize);
                } else if (type == 2) {
                    // Passes the raw resource id, not a resolved color, because this
                    // setDrawableRight overload resolves the id itself with getColor.
                    setDrawableRight(symbol, context, colorID, textSize);
                }
            }


        }
    }

    /**
     * Uses drawableColor and glyph size 16, and shrinks the label to 12sp without changing its
     * color.
     */
    public void setDrawableTop(String fontAwesomeIcon, Context context) {

        TextDrawable mTextDrawable = new TextDrawable(context);
        // Html.fromHtml turns an HTML character entity in the icon string into its character
        // before it is drawn.
        mTextDrawable.setText(Html.fromHtml(fontAwesomeIcon));
        mTextDrawable.setTextSize(16);
        mTextDrawable.setTextColor(drawableColor);
        this.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        this.setCompoundDrawablesWithIntrinsicBounds(null, mTextDrawable, null, null);
    }


    /**
     * Takes a ready drawable; the left, right and bottom slots are cleared because null is passed
     * for them.
     */
    public void setDrawableTop(Drawable mTextDrawable) {
        this.setCompoundDrawablesWithIntrinsicBounds(null, mTextDrawable, null, null);
    }


    /**
     * Same as the two-argument version, but the given color tints both the glyph and the label.
     */
    public void setDrawableTop(String fontAwesomeIcon, Context context, int color) {

        TextDrawable mTextDrawable = new TextDrawable(context);
        mTextDrawable.setText(Html.fromHtml(fontAwesomeIcon));
        mTextDrawable.setTextSize(16);
        mTextDrawable.setTextColor(color);
        this.setTextColor(color);
        this.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        this.setCompoundDrawablesWithIntrinsicBounds(null, mTextDrawable, null, null);
    }

    /**
     * The other float and typeface top overloads end here; relativeSize sets the label in sp,
     * iconSize goes to TextDrawable.setTextSize, and a null typeface keeps TextDrawable's default
     * font.
     */
    public void setDrawableTop(String fontAwesomeIcon, Context context, int color, float relativeSize, float iconSize, Typeface typeface) {

        // Use specific icon font if provided
        TextDrawable mTextDrawable = new TextDrawable(context);
        mTextDrawable.setText(Html.fromHtml(fontAwesomeIcon));
        mTextDrawable.setTextColor(color);
        mTextDrawable.setTextSize(iconSize);
        if (typeface != null) {
            mTextDrawable.setTypeface(typeface);
        }

        if (typeface != null) {
            mTextDrawable.setTypeface(typeface);
        }
        this.setTextColor(color);
        this.setTextSize(TypedValue.COMPLEX_UNIT_SP, relativeSize);
        this.setCompoundDrawablesWithIntrinsicBounds(null, mTextDrawable, null, null);
        this.invalidate();
    }

    /**
     * relativeSize is used for both the label size and the glyph size.
     */
    public void setDrawableTop(String fontAwesomeIcon, Context context, int color, float relativeSize, Typeface typeface) {
        setDrawableTop(fontAwesomeIcon, context, color, relativeSize, relativeSize, typeface);
    }

    /**
     * Passes a null typeface, so the glyph keeps TextDrawable's default font.
     */
    public void setDrawableTop(String fontAwesomeIcon, Context context, int color, float relativeSize) {
        setDrawableTop(fontAwesomeIcon, context, color, relativeSize, null);
    }

    public void setDrawableTop(String fontAwesomeIcon, Context context, int color, float relativeSize, float iconSize) {
        setDrawableTop(fontAwesomeIcon, context, color, relativeSize, iconSize, null);
    }

    /**
     * No size is set here, so the glyph keeps TextDrawable's default size; the label is left
     * untouched.
     */
    public void setDrawableLeft(String fontAwesomeIcon, Context context) {

        TextDrawable mTextDrawable = new TextDrawable(context);
        mTextDrawable.setText(Html.fromHtml(fontAwesomeIcon));
        mTextDrawable.setTextColor(drawableColor);
        this.setCompoundDrawablesWithIntrinsicBounds(mTextDrawable, null, null, null);
    }

    /**
     * The glyph is fixed at size 18, and the label text also takes the color.
     */
    public void setDrawableLeft(String fontAwesomeIcon, Context context, int color, Typeface typeface) {

        // Use specific icon font if provided
        TextDrawable mTextDrawable = new TextDrawable(context);
        mTextDrawable.setText(Html.fromHtml(fontAwesomeIcon));
        mTextDrawable.setTextSize(18);
        mTextDrawable.setTextColor(color);
        if (typeface != null) {
            mTextDrawable.setTypeface(typeface);
        }
        this.setTextColor(color);
        this.setCompoundDrawablesWithIntrinsicBounds(mTextDrawable, null, null, null);
        this.invalidate();
    }

    /**
     * Delegates with a null typeface, so the default glyph font is kept.
     */
    public void setDrawableLeft(String fontAwesomeIcon, Context context, int color) {

        setDrawableLeft(fontAwesomeIcon, context, color, null);
    }

    /**
     * Same glyph as the three-argument setDrawableLeft, but the label color is left unchanged.
     */
    public void setDrawableLeftIcon(String fontAwesomeIcon, Context context, int color) {

        TextDrawable mTextDrawable = new TextDrawable(context);
        mTextDrawable.setText(Html.fromHtml(fontAwesomeIcon));
        mTextDrawable.setTextSize(18);
        mTextDrawable.setTextColor(color);
        this.setCompoundDrawablesWithIntrinsicBounds(mTextDrawable, null, null, null);
    }

    /**
     * Only the glyph gets the color and size, and the label is left unchanged; init uses this
     * overload for position 0.
     */
    public void setDrawableLeft(String fontAwesomeIcon, Context context, int color, float relativeSize) {

        TextDrawable mTextDrawable = new TextDrawable(context);
        mTextDrawable.setText(Html.fromHtml(fontAwesomeIcon));
        mTextDrawable.setTextColor(color);
        mTextDrawable.setTextSize(relativeSize);
        this.setCompoundDrawablesWithIntrinsicBounds(mTextDrawable, null, null, null);
    }

    /**
     * Color.parseColor takes strings such as "#FF0000" and throws IllegalArgumentException on a
     * format it does not know.
     */
    public void setDrawableLeft(String fontAwesomeIcon, Context context, String color, float relativeSize) {

        TextDrawable mTextDrawable = new TextDrawable(context);
        mTextDrawable.setText(Html.fromHtml(fontAwesomeIcon));
        mTextDrawable.setTextColor(Color.parseColor(color));
        mTextDrawable.setTextSize(relativeSize);
        this.setCompoundDrawablesWithIntrinsicBounds(mTextDrawable, null, null, null);
    }

    public void setDrawableRight(String fontAwesomeIcon, Context context) {

        TextDrawable mTextDrawable = new TextDrawable(context);
        mTextDrawable.setText(Html.fromHtml(fontAwesomeIcon));
        mTextDrawable.setTextColor(drawableColor);
        this.setCompoundDrawablesWithIntrinsicBounds(null, null, mTextDrawable, null);
    }

    /**
     * The glyph is fixed at size 18, and the label takes the color too.
     */
    public void setDrawableRight(String fontAwesomeIcon, Context context, int color) {

        TextDrawable mTextDrawable = new TextDrawable(context);
        mTextDrawable.setText(Html.fromHtml(fontAwesomeIcon));
        mTextDrawable.setTextSize(18);
        mTextDrawable.setTextColor(color);
        this.setTextColor(color);
        this.setCompoundDrawablesWithIntrinsicBounds(null, null, mTextDrawable, null);
    }

    /**
     * Here color is a color resource id, not an ARGB value: getColor resolves it and throws
     * Resources.NotFoundException if no such resource exists.
     */
    public void setDrawableRight(String fontAwesomeIcon, Context context, int color, float relativeSize) {

        TextDrawable mTextDrawable = new TextDrawable(context);
        mTextDrawable.setText(Html.fromHtml(fontAwesomeIcon));
        mTextDrawable.setTextColor(getResources().getColor(color));
        mTextDrawable.setTextSize(relativeSize);
        this.setCompoundDrawablesWithIntrinsicBounds(null, null, mTextDrawable, null);
    }

    /**
     * The string color is parsed with Color.parseColor, as in the string overload of
     * setDrawableLeft.
     */
    public void setDrawableRight(String fontAwesomeIcon, Context context, String color, float relativeSize) {

        TextDrawable mTextDrawable = new TextDrawable(context);
        mTextDrawable.setText(Html.fromHtml(fontAwesomeIcon));
        mTextDrawable.setTextColor(Color.parseColor(color));
        mTextDrawable.setTextSize(relativeSize);
        this.setCompoundDrawablesWithIntrinsicBounds(null, null, mTextDrawable, null);
    }

    /**
     * Same glyph as the three-argument setDrawableRight, but the label color is left unchanged.
     */
    public void setDrawableRightIcon(String fontAwesomeIcon, Context context, int color) {

        TextDrawable mTextDrawable = new TextDrawable(context);
        mTextDrawable.setText(Html.fromHtml(fontAwesomeIcon));
        mTextDrawable.setTextSize(18);
        mTextDrawable.setTextColor(color);
        this.setCompoundDrawablesWithIntrinsicBounds(null, null, mTextDrawable, null);
    }


    /**
     * The label recolors at once, but glyphs already installed keep their color; only later calls
     * to setters that use drawableColor pick up the new value.
     */
    public void setDrawableColor(int color) {
        drawableColor = color;
        this.setTextColor(color);
        this.invalidate();
    }
}
