/*
 * Runs ManagedObjectContext.lazyLoadEntities() off the UI thread in AsyncTask's doInBackground,
 * logging an error-level line first and returning no result.
 */
package com.dranovio.attendee;

import android.os.AsyncTask;
import android.util.Log;

import com.dranovio.attendee.models.ManagedObjectContext;

public class ContextInitializerTask extends AsyncTask<Void, Void, Void> {

	@Override
	protected Void doInBackground(Void... params) {
		Log.e("V3", "---Yes am called!!");
		ManagedObjectContext.getInstance().lazyLoadEntities();
		return null;
	}
}
