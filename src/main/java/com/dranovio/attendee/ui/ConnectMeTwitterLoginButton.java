/*
 * Restyles the Twitter SDK login button to look like a plain left-aligned gray text label. Every
 * constructor calls init after the superclass has built the button, so these settings replace the
 * SDK's own icon, background, text and padding.
 */
package com.dranovio.attendee.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.dranovio.attendee.R;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;

public class ConnectMeTwitterLoginButton extends TwitterLoginButton {

    public ConnectMeTwitterLoginButton(Context context) {
        super(context);
        init();
    }

    public ConnectMeTwitterLoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ConnectMeTwitterLoginButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // isInEditMode is true inside the layout editor, so styling is applied only at run time.
        if ( !isInEditMode() ) {

            Resources res = getResources();

            // pull out  string and style it
            setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            setBackgroundColor(res.getColor(R.color.transparent));
            setText(getResources().getString(R.string.connect_with_twitter));
            setTextColor(getResources().getColor(R.color.grayfont));
            setTextSize(14);
            setTypeface(Typeface.DEFAULT);

            setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            setPadding(0, 0, 0, 0);

            // Sets margins programatically
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, 0);
            setLayoutParams(params);

            setCompoundDrawablePadding(0);
            // Run after setBackgroundColor, this clears the background entirely, so the final
            // button has no background drawable.
            setBackgroundResource(0);
        }
    }

}
