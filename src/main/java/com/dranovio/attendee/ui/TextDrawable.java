package com.dranovio.attendee.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.TypedValue;

/**
 * A drawable that draws a short text, by default an icon glyph in the icon font. Its intrinsic
 * size is the size of the text, so it can be used as a compound drawable of a TextView.
 */
public class TextDrawable extends Drawable {

    private static final String ICON_FONT = "fontawesome-webfont.ttf";

    private final Context mContext;
    private final TextPaint mPaint;
    private CharSequence mText = "";
    private int mIntrinsicWidth;
    private int mIntrinsicHeight;

    public TextDrawable(Context context) {
        mContext = context;
        mPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setTextAlign(Paint.Align.CENTER);
        Typeface iconFont = FontUtil.getTypeface(context, ICON_FONT);
        if (iconFont != null) {
            mPaint.setTypeface(iconFont);
        }
        setTextSize(15);
    }

    public void setText(CharSequence text) {
        mText = text == null ? "" : text;
        measure();
    }

    /**
     * The size is in sp.
     */
    public void setTextSize(float size) {
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
                mContext.getResources().getDisplayMetrics()));
        measure();
    }

    public void setTextColor(int color) {
        mPaint.setColor(color);
        invalidateSelf();
    }

    public void setTypeface(Typeface typeface) {
        mPaint.setTypeface(typeface);
        measure();
    }

    private void measure() {
        Paint.FontMetricsInt metrics = mPaint.getFontMetricsInt();
        mIntrinsicWidth = (int) Math.ceil(mPaint.measureText(mText, 0, mText.length()));
        mIntrinsicHeight = metrics.descent - metrics.ascent;
        setBounds(0, 0, mIntrinsicWidth, mIntrinsicHeight);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        Paint.FontMetricsInt metrics = mPaint.getFontMetricsInt();
        // The text is centred in the bounds; its baseline sits so that ascent and descent fit.
        float baseline = bounds.centerY() - (metrics.ascent + metrics.descent) / 2f;
        canvas.drawText(mText, 0, mText.length(), bounds.centerX(), baseline, mPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        return mIntrinsicWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return mIntrinsicHeight;
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
