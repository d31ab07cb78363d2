package com.dranovio.attendee.ui;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads fonts from the assets by file name, once each: creating a Typeface is costly and list
 * rows ask for the same font again and again.
 */
public class FontUtil {

    private static final Map<String, Typeface> typefaces = new HashMap<String, Typeface>();

    private FontUtil() {
    }

    public static synchronized Typeface getTypeface(Context context, String fontName) {
        Typeface typeface = typefaces.get(fontName);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), fontName);
            typefaces.put(fontName, typeface);
        }
        return typeface;
    }
}
