package com.dranovio.attendee.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.MetricAffectingSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dranovio.attendee.R;

/**
 * A TextView that shows an icon glyph (the symbol) in front of its text. The symbol is drawn with
 * the icon font, scaled by the relative size or the symbolSize attribute; the text keeps the view's
 * own font. setText and setSymbol each rebuild the shown text from both parts.
 */
public class FontAwesomeTextView extends TextView {

    private static final String ICON_FONT = "fontawesome-webfont.ttf";

    /**
     * No field initializers: TextView's constructor calls setText before they would run, and they
     * would then wipe the text taken from the layout.
     */
    private CharSequence symbol;
    private CharSequence text;
    private float symbolRelativeSize;
    private float symbolSize;
    private int symbolColor;
    private boolean hasSymbolColor;

    public FontAwesomeTextView(Context context) {
        super(context);
        init(null);
    }

    public FontAwesomeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public FontAwesomeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        symbolRelativeSize = 1.0f;
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CustomFontAwesomeTextView);
            String symbolAttr = a.getString(R.styleable.CustomFontAwesomeTextView_symbol);
            if (a.hasValue(R.styleable.CustomFontAwesomeTextView_symbolColor)) {
                symbolColor = getResources().getColor(a.getResourceId(R.styleable.CustomFontAwesomeTextView_symbolColor, R.color.icon_color));
                hasSymbolColor = true;
            }
            // symbolSize is in sp; without it the symbol follows the text size.
            symbolSize = a.getFloat(R.styleable.CustomFontAwesomeTextView_symbolSize, 0);
            a.recycle();
            if (!TextUtils.isEmpty(symbolAttr)) {
                setSymbol(symbolAttr);
            }
        }
    }

    /**
     * The symbol may be given as a character or as an HTML entity such as "&amp;#xf017;".
     */
    public void setSymbol(String symbol) {
        this.symbol = TextUtils.isEmpty(symbol) ? null : Html.fromHtml(symbol).toString();
        super.setText(compose(text), BufferType.NORMAL);
    }

    /**
     * Size of the symbol relative to the text, for example 3.0f draws it three times as large.
     */
    public void setSymbolRelativeSize(float relativeSize) {
        symbolRelativeSize = relativeSize;
        symbolSize = 0;
        super.setText(compose(text), BufferType.NORMAL);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (text != getText()) {
            this.text = text;
        }
        super.setText(compose(this.text), type);
    }

    private CharSequence compose(CharSequence label) {
        if (TextUtils.isEmpty(symbol)) {
            return label;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(symbol);
        int end = builder.length();
        Typeface iconFont = FontUtil.getTypeface(getContext(), ICON_FONT);
        if (iconFont != null) {
            builder.setSpan(new IconFontSpan(iconFont), 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (symbolSize > 0) {
            builder.setSpan(new AbsoluteSizeSpan((int) symbolSize, true), 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            builder.setSpan(new RelativeSizeSpan(symbolRelativeSize), 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (hasSymbolColor) {
            builder.setSpan(new ForegroundColorSpan(symbolColor), 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (!TextUtils.isEmpty(label)) {
            builder.append("  ").append(label);
        }
        return builder;
    }

    /**
     * Sets the icon font on the symbol's characters only.
     */
    private static class IconFontSpan extends MetricAffectingSpan {
        private final Typeface typeface;

        IconFontSpan(Typeface typeface) {
            this.typeface = typeface;
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            paint.setTypeface(typeface);
        }

        @Override
        public void updateMeasureState(TextPaint paint) {
            paint.setTypeface(typeface);
        }
    }
}
