/*
 * Builds an alert that shows a message together with a check box inflated from a layout. When OK
 * is pressed, the dialog is cancelled and an optional listener is told whether the box was
 * checked.
 */
package com.dranovio.attendee;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.dranovio.attendee.ui.AttendeeAlertDialog;

/**
 * A customized dialog that shows a "DO NOT SHOW AGAIN" check box 
 * along with a message.
 *
 */
public class DoNotShowAgainDialog {
	
	public static interface DoNotShowAgainDialogDismissed {
		/**
		 * Called only from the OK handler, with the check box state at that moment.
		 */
		public void dialogDismissedWithDoNotShowStatus(boolean doNotShowAgain);
	}

	public DoNotShowAgainDialog(Context context, int title, int messageID, DoNotShowAgainDialogDismissed notice) {
        LayoutInflater li = LayoutInflater.from(context);
        View v = li.inflate(R.layout.checkbox_layout, null);
        final CheckBox checkbox = (CheckBox) v.findViewById(R.id.checkbox);
        checkbox.setText(R.string.do_not_show_again_label);

		// Final copy so the anonymous click listener can capture it.
		final DoNotShowAgainDialogDismissed notice1 = notice;
		new AttendeeAlertDialog(context,
				R.drawable.ic_dialog_alert,
				checkbox,
				title,
				messageID,
				"",
				0,
				R.string.ok_button,
				0,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					// A null listener is allowed; the dialog is still cancelled.
					if (notice1 != null) {
						notice1.dialogDismissedWithDoNotShowStatus(checkbox.isChecked());
					}
				}
			}, null);
	}
}
