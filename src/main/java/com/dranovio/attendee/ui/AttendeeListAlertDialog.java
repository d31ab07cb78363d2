/*
 * Builds an alert dialog and shows it as soon as it is constructed. A resource id of 0 leaves out
 * that button, icon or message resource. The message falls back to alertMsgString when alertMsgId
 * is 0. The buttons are restyled after show(), because AlertDialog creates its buttons only when
 * the dialog is shown.
 */
package com.dranovio.attendee.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import com.dranovio.attendee.R;

public class AttendeeListAlertDialog {
	/**
	 * The dialog is public so callers can dismiss it or check its state after the constructor has
	 * shown it.
	 */
	public final AlertDialog dialog;

	public AttendeeListAlertDialog(Context context, int iconId, View addView, int alertTitleId,
			int alertMsgId, String alertMsgString, int neutralButtonTitleId, int positiveButtonTitleId, int negativeButtonTitleId, DialogInterface.OnClickListener positiveBtnClickListener, DialogInterface.OnClickListener negativeBtnClickListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// Add the buttons
		if (neutralButtonTitleId != 0) {
			// With no listener, the neutral button only closes the dialog.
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
		// An alertMsgId of 0 selects alertMsgString, which may itself be null.
		dialog.setMessage((alertMsgId == 0) ? alertMsgString
				: context.getString(alertMsgId));
		dialog.show();
		
		// getButton returns null for any button whose title id was 0, so each button is checked
		// before it is styled.
		Button neButton = dialog.getButton(DialogInterface.BUTTON_NEUTRAL); 
		if(neButton!=null){
			neButton.setBackgroundResource(R.drawable.actionbar_item_background);
		}
		Button poButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE); 
		if(poButton!=null){
			poButton.setBackgroundResource(R.drawable.actionbar_item_background);
		}
		Button nButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE); 
		if(nButton!=null){
			nButton.setBackgroundResource(R.drawable.actionbar_item_background);
		}
	}
}
