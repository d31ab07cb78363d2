package com.dranovio.attendee;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dranovio.attendee.models.AttendeeDBHelper;
import com.dranovio.attendee.provider.AppContract;
import com.dranovio.attendee.util.UIUtil;

/**
 * Lists the connection requests waiting for an answer (my connections with status PENDING), each
 * with Accept and Decline. Both hand the request to NotificationActionActivity, which confirms,
 * stores the answer and refreshes the connection list; the loader then drops the answered row.
 * The result is RESULT_OK once a request has been answered, so the caller reloads its count.
 */
public class NotificationActivity extends CSAMenuActivity implements LoaderManager.LoaderCallbacks<Cursor> {

	private static final String[] PENDING_CONNECTION_COLUMNS = new String[]{
			"uid",
			"connectionUid",
			"token",
			"status"
	};

	private NotificationListAdapter mAdapter;
	private TextView mInfoText;

	@Override
	public int getChildLayout() {
		return R.layout.notification_activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		setToolbarText(getString(R.string.notification_tour_title));
		mInfoText = (TextView) findViewById(R.id.notification_info_text);
		ListView listView = (ListView) findViewById(R.id.notification_list);
		mAdapter = new NotificationListAdapter();
		listView.setAdapter(mAdapter);
		getSupportLoaderManager().initLoader(-1, null, this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return new CursorLoader(this, AppContract.MyConnections.CONTENT_URI, PENDING_CONNECTION_COLUMNS,
				"status=?", new String[]{UIUtil.ConnectionStatus.PENDING.name()}, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		mAdapter.changeCursor(data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		mAdapter.changeCursor(null);
	}

	/**
	 * Opens NotificationActionActivity with the same extras a connection push notification uses.
	 * actionType 1 accepts and 2 declines. A missing token is passed as "-1", which makes that
	 * screen find the request by the requester's uid.
	 */
	private void answerRequest(String uid, String token, String connectionUid, int actionType) {
		Intent actionIntent = new Intent(this, NotificationActionActivity.class);
		actionIntent.putExtra(Intent.ACTION_VIEW, actionType);
		actionIntent.putExtra("uid", uid);
		actionIntent.putExtra("token", TextUtils.isEmpty(token) ? "-1" : token);
		actionIntent.putExtra("attendeeUid", connectionUid);
		startActivity(actionIntent);
		setResult(RESULT_OK);
	}

	/**
	 * The requester's name comes from the attendee list, by uid when the token is "-1" and by
	 * token otherwise.
	 */
	private String getRequesterName(String connectionUid, String token) {
		Cursor profile = (TextUtils.isEmpty(token) || token.equals("-1"))
				? AttendeeDBHelper.findUserProfileByUID(connectionUid)
				: AttendeeDBHelper.findUserProfileByToken(token);
		String name = "";
		if (profile != null) {
			if (profile.getCount() > 0 && profile.moveToFirst()) {
				String firstName = profile.getString(profile.getColumnIndex("name_first"));
				String lastName = profile.getString(profile.getColumnIndex("name_last"));
				name = ((firstName == null ? "" : firstName) + " " + (lastName == null ? "" : lastName)).trim();
			}
			profile.close();
		}
		return TextUtils.isEmpty(name) ? getString(R.string.add_friend_request_message_title) : name;
	}

	private class NotificationListAdapter extends BaseAdapter {
		private Cursor mCursor;

		void changeCursor(Cursor cursor) {
			mCursor = cursor;
			mInfoText.setVisibility(getCount() > 0 ? View.GONE : View.VISIBLE);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mCursor == null || mCursor.isClosed() ? 0 : mCursor.getCount();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(NotificationActivity.this).inflate(R.layout.notification_list_item, parent, false);
			}
			mCursor.moveToPosition(position);
			final String uid = mCursor.getString(mCursor.getColumnIndex("uid"));
			final String connectionUid = mCursor.getString(mCursor.getColumnIndex("connectionUid"));
			final String token = mCursor.getString(mCursor.getColumnIndex("token"));
			((TextView) convertView.findViewById(R.id.notification_name)).setText(getRequesterName(connectionUid, token));
			convertView.findViewById(R.id.notification_accept_button).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					answerRequest(uid, token, connectionUid, 1);
				}
			});
			convertView.findViewById(R.id.notification_decline_button).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					answerRequest(uid, token, connectionUid, 2);
				}
			});
			return convertView;
		}
	}
}
