/*
 * Builds an AlertDialog, shows it at once from the constructor and keeps it in the public dialog
 * field. The two constructors do the same steps and differ only in how the title is given: a
 * string resource id or a literal string. Buttons, icon and custom view are added only when their
 * id or view is non-zero or non-null. After showing, each button that exists gets the action bar
 * item background.
 */
package com.dranovio.attendee.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import com.dranovio.attendee.R;

public class AttendeeAlertDialog {
    /**
     * Holds the created dialog, which is already on screen by the time the constructor returns.
     */
    public final AlertDialog dialog;

    /**
     * Title comes from a string resource id; a zero title id for any button leaves that button
     * out.
     */
    public AttendeeAlertDialog(Context context, int iconId, View addView,
                               int alertTitleId, int alertMsgId, String alertMsgString,
                               int neutralButtonTitleId, int positiveButtonTitleId, int negativeButtonTitleId,
                               DialogInterface.OnClickListener positiveBtnClickListener,
                               DialogInterface.OnClickListener negativeBtnClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The neutral button gets no listener, so clicking it only dismisses the dialog by
        // AlertDialog's default behavior.
        if (neutralButtonTitleId != 0) {
            builder.setNeutralButton(neutralButtonTitleId, null);
        }
        if (positiveButtonTitleId != 0) {
            builder.setPositiveButton(positiveButtonTitleId, positiveBtnClickListener);
        }
        if (negativeButtonTitleId != 0) {
            builder.setNegativeButton(negativeButtonTitleId, negativeBtnClickListener);
        }

        if (addView != null) {
            builder.setView(addView);
        }

        dialog = builder.create();
        if (iconId != 0) {
            dialog.setIcon(iconId);
        }
        dialog.setTitle(alertTitleId);
        // A non-zero message id wins over alertMsgString; with alertMsgId 0 and alertMsgString
        // "Saved" the dialog shows "Saved".
        dialog.setMessage(alertMsgId != 0 ? context.getString(alertMsgId) : alertMsgString);
        // show must come before getButton, because AlertDialog creates its button views only when
        // shown; called earlier, getButton returns null and every button would be left unstyled.
        dialog.show();

        // getButton returns null for a button that was never added, hence the null checks.
        Button neButton = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
        if (neButton != null) {
            neButton.setBackgroundResource(R.drawable.actionbar_item_background);
        }
        Button poButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (poButton != null) {
            poButton.setBackgroundResource(R.drawable.actionbar_item_background);
        }
        Button nButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        if (nButton != null) {
            nButton.setBackgroundResource(R.drawable.actionbar_item_background);
        }
    }

    /**
     * Same as the other constructor except that the title is a literal string rather than a
     * resource id.
     */
    public AttendeeAlertDialog(Context context, int iconId, View addView,
                               String alertTitle, int alertMsgId, String alertMsgString,
                               int neutralButtonTitleId, int positiveButtonTitleId, int negativeButtonTitleId,
                               DialogInterface.OnClickListener positiveBtnClickListener,
                               DialogInterface.OnClickListener negativeBtnClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (neutralButtonTitleId != 0) {
            builder.setNeutralButton(neutralButtonTitleId, null);
        }
        if (positiveButtonTitleId != 0) {
            builder.setPositiveButton(positiveButtonTitleId, positiveBtnClickListener);
        }
        if (negativeButtonTitleId != 0) {
            builder.setNegativeButton(negativeButtonTitleId, negativeBtnClickListener);
        }

        if (addView != null) {
            builder.setView(addView);
        }

        dialog = builder.create();
        if (iconId != 0) {
            dialog.setIcon(iconId);
        }
        dialog.setTitle(alertTitle);
        dialog.setMessage(alertMsgId != 0 ? context.getString(alertMsgId) : alertMsgString);
        dialog.show();

        // Null checks are needed because buttons with a zero title id were never added.
        Button neButton = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
        if (neButton != null) {
            neButton.setBackgroundResource(R.drawable.actionbar_item_background);
        }
        Button poButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (poButton != null) {
            poButton.setBackgroundResource(R.drawable.actionbar_item_background);
        }
        Button nButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        if (nButton != null) {
            nButton.setBackgroundResource(R.drawable.actionbar_item_background);
        }
    }
}
