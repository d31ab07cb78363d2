/*
 * Shows the signed-in attendee's chat lists as rows in a RecyclerView, fed by a CursorLoader over
 * the chat-list content URI. Loading starts only once WRITE_EXTERNAL_STORAGE is granted, either at
 * activity creation or in the permission result, and the loader is restarted on each resume. Each
 * loaded cursor goes to the inner adapter. For every row, the adapter queries that list's newest
 * message and resolves the other participant through connections and stored profiles. It then
 * fills in the name, last message, time, unread count, and a photo or initials. Tapping a row
 * opens a conversation with that participant, and the options menu opens a friends list for
 * starting a new chat.
 */
package com.dranovio.attendee.fragments;

import android.Manifest;
import android.app.SearchManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranovio.attendee.AttendeeApp;
import com.dranovio.attendee.AttendeeAppConstants;
import com.dranovio.attendee.ChatConversationActivity;
import com.dranovio.attendee.FriendsListActivity;
import com.dranovio.attendee.R;
import com.dranovio.attendee.RecyclerViewItemClickListener;
import com.dranovio.attendee.models.AttendeeDBHelper;
import com.dranovio.attendee.models.ChatList;
import com.dranovio.attendee.models.ChatMessage;
import com.dranovio.attendee.models.MyConnections;
import com.dranovio.attendee.provider.AppContract;
import com.dranovio.attendee.ui.AttendeeAlertDialog;
import com.dranovio.attendee.util.AppTracker;
import com.dranovio.attendee.util.UIUtil;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ChatListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";

	RecyclerView chatMessagesList;
	ChatMessageListAdapter mChatMessageListAdapter;
	TextView chatMessagesInfo;
	FloatingActionButton newchatMessage;
	/**
	 * Created in onActivityCreated, before any loader is started, and used by onBindViewHolder to
	 * format every row's time.
	 */
	SimpleDateFormat sdf;

	// Searching
	String searchQuery = "";
	/**
	 * Resolver from the application context, used by the adapter for the per-row message and
	 * unread-count queries.
	 */
	private ContentResolver mContentResolver;

	/**
	 * Factory method to create the fragment
	 * 
	 * @param param1
	 *            First argument
	 * @param param2
	 *            Second argument
	 * @return ChatListFragment instance
	 */
	public static ChatListFragment newInstance(String param1, String param2) {
		// Both values go into the arguments bundle, which has to be set before the fragment is
		// attached.
		ChatListFragment fragment = new ChatListFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lets onCreateOptionsMenu and onPrepareOptionsMenu run for this fragment; they wire the
		// search view and the new-chat item.
		setHasOptionsMenu(true);

		mContentResolver = AttendeeApp.getContext().getContentResolver();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_chat_list, container, false);
		chatMessagesList = (RecyclerView) view.findViewById(R.id.chatMessagesList);
		chatMessagesInfo = (TextView) view.findViewById(R.id.chatMessagesInfo);
		newchatMessage = (FloatingActionButton) view.findViewById(R.id.newchatMessage);
		return view;
	}

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The pattern "hh:mm a" gives 12-hour times in the default locale, e.g. a message sent at
        // 14:05 shows as 02:05 PM.
        sdf = new SimpleDateFormat("hh:mm a");
        // Runtime permission checks exist only from API 23; on older devices the permission is
        // granted at install, so the list loads straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermission();
        } else {
            initializeChatList();
        }
        // The floating button stays hidden; new chats are started from the options menu item that
        // opens the friends list.
        newchatMessage.setVisibility(View.GONE);
        // track Chat view
        AppTracker.trackPageScreenForMenu(getArguments().getString("DISPLAY_NAME"));
    }

    /**
     * Both branches request the same permission with request code 111; the fragment's own request
     * brings the answer to onRequestPermissionsResult here. The list is initialised here only when
     * the permission is already granted.
     */
    private void requestPermission() {

        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                requestPermissions(
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, AttendeeAppConstants.MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);

            } else {
                // No explanation needed, we can request the permission.
                requestPermissions(
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, AttendeeAppConstants.MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
            }
        } else {
            initializeChatList();
        }
    }

	@Override
	public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
		switch (requestCode) {
			// Only the storage request code is handled; any other code returns with no action.
			case AttendeeAppConstants.MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					initializeChatList();
				} else {
					showPermissionDialog(R.string.permission_storage_msg);
				}
				return;
			}

		}
	}

	private void showPermissionDialog(int msg) {

		// Tells the user the permission is needed; the list then has no adapter until a later
		// grant, and onResume skips reloading while the permission is missing.
		new AttendeeAlertDialog(getActivity(), 0, null, R.string.permission_required, msg, "", 0, R.string.ok_button, 0, null, null);
	}

	/**
	 * Initialize the chat list interface
	 */
	public void initializeChatList() {

		// Builds a fresh layout manager and an adapter with no cursor on every call, so no rows
		// show until the loader delivers a cursor to onLoadFinished.
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
		chatMessagesList.setLayoutManager(mLayoutManager);
		mChatMessageListAdapter = new ChatMessageListAdapter(null);
		chatMessagesList.setAdapter(mChatMessageListAdapter);
		// No loader is started once the activity is finishing.
		if(!getActivity().isFinishing()) {

			// Id -1 is the only loader this fragment uses; onCreateLoader ignores both the id and
			// the args.
			Loader<Cursor> loader = getLoaderManager().getLoader(-1);
			// initLoader creates the loader, or reconnects to an existing one and redelivers its
			// last cursor; a live existing loader is restarted instead so the query runs again.
			if (loader == null || loader.isReset()) {
				getLoaderManager().initLoader(-1, null, this);
			} else {
				getLoaderManager().restartLoader(-1, null, this);
			}

		}
	}

    @Override
    public void onResume() {
        super.onResume();
		// Reloads on every return to the screen so newly stored messages appear; without the
		// permission the list was never initialised, so nothing is reloaded.
		if (ContextCompat.checkSelfPermission(getActivity(),
				Manifest.permission.WRITE_EXTERNAL_STORAGE)
				== PackageManager.PERMISSION_GRANTED) {
			reloadCursorLoader();
		}
    }

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// The activity may be gone or closing while the menu is built; in that case the search
		// view is left unconfigured.
		if(getActivity() != null && !getActivity().isFinishing()) {

			// Connects the search view to the activity's searchable configuration, taken from the
			// system SearchManager.
			SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.search_menu_item));
			SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
			searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Runs each time the menu is prepared: search is always hidden and the item that opens the
		// friends list is always shown.
		menu.findItem(R.id.search_menu_item).setVisible(false);
		menu.findItem(R.id.add_exhibitor_menu_item).setVisible(true);
		SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.search_menu_item));
		searchView.setOnSearchClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		searchView.setOnCloseListener(new SearchView.OnCloseListener() {
			@Override
			public boolean onClose() {
				// Makes the activity rebuild its menu, so onCreateOptionsMenu and
				// onPrepareOptionsMenu run again and reapply the visibilities above.
				getActivity().invalidateOptionsMenu();
				return true;
			}
		});
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// Empty text is ignored, so searchQuery keeps the last non-empty query; otherwise
				// the text is wrapped in an ACTION_SEARCH intent under SearchManager.QUERY.
				if (!TextUtils.isEmpty(newText)) {
					searchQuery = newText;
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_SEARCH);
					intent.putExtra(SearchManager.QUERY, searchQuery);
					handleSearchIntent(intent);
				}
				// Returning false leaves the SearchView's default handling in place.
				return false;
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean isHandled = false;
		switch (item.getItemId()) {
			// Open the friends list to start a new chat
			case R.id.add_exhibitor_menu_item:
				Intent chatListIntent = new Intent(getActivity(), FriendsListActivity.class);
				startActivity(chatListIntent);
				isHandled = true;
				break;
		}
		// Any item other than the new-chat one falls through to the superclass.
		return isHandled || super.onOptionsItemSelected(item);
	}

	private void handleSearchIntent(Intent intent) {
	}

	/**
	 * Loader callbacks
	 * @param id Loader Id
	 * @param args
	 * @return CursorLoader instance
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // Only chat lists with status 1 and a positive createDate are loaded; no sort order is
        // passed, so rows come in the provider's default order.
        String selection = "status=? AND createDate>0 ";
        String[] selectionArgs = new String[]{"1"};
        return new CursorLoader(getActivity(), AppContract.ChatList.CONTENT_URI,
                ChatList.PROJECTION, selection, selectionArgs, null);
    }

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

		// The adapter exists whenever initializeChatList ran first; otherwise it is built now,
		// which also restarts the loader so the next cursor reaches the new adapter.
		if (mChatMessageListAdapter != null) {
			mChatMessageListAdapter.changeCursor(data);
		} else {
			initializeChatList();
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the cursor reference so rows are no longer bound from it, and the empty-list label
		// shows again.
		mChatMessageListAdapter.changeCursor(null);
	}

	/**
	 * Restarts the chat list loader and refreshes the options menu
     */
	private void reloadCursorLoader() {
		// Same init-or-restart choice as initializeChatList, but the existing adapter is kept, so
		// rows refresh in place when onLoadFinished delivers.
		if (!getActivity().isFinishing()) {
			Loader<Cursor> loader = getLoaderManager().getLoader(-1);
			if (loader == null || loader.isReset()) {
				getLoaderManager().initLoader(-1, null, this);
			} else {
				getLoaderManager().restartLoader(-1, null, this);
			}

			// Rebuilds the menu so the item visibilities set in onPrepareOptionsMenu are applied
			// again.
			getActivity().invalidateOptionsMenu();
		}
	}

	/**
	 * Chat List Adapter class for holding all the Chat List items
     */
    public class ChatMessageListAdapter extends RecyclerView.Adapter {

		/**
		 * Current chat-list cursor; it is null before the first load and after a reset, and
		 * getItemCount reports that as zero rows.
		 */
		Cursor cMessageListCursor;

		public ChatMessageListAdapter(Cursor cursor) {

			cMessageListCursor = cursor;
		}

		public Cursor getCursor() {
			return cMessageListCursor;
		}

		public void changeCursor(Cursor c) {

			// Swaps the reference, redraws every row, then shows or hides the empty-list label
			// from the new cursor's row count.
			cMessageListCursor = c;
			notifyDataSetChanged();
			updateNotAvailableLabelVisibility(cMessageListCursor);
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_message_list_item, parent, false);
			return new ViewHolder(v);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			// A position the cursor cannot move to leaves the holder exactly as it was.
			if (cMessageListCursor.moveToPosition(position)) {
				// The listId is shown as the name until a profile name is found below.
				String chatListId = cMessageListCursor.getString(cMessageListCursor.getColumnIndex("listId"));
				((ViewHolder) holder).userName.setText(chatListId);
				// Newest message first, so position 0 gives the preview text, the send time and
				// the two participants.
				Cursor cursor = mContentResolver.query(AppContract.ChatMessage.CONTENT_URI,
						ChatMessage.PROJECTION, "listId=?", new String[]{chatListId}, "receivedDate DESC");
				Log.e("ChatCheck", "*********" + chatListId + "****" + cursor.getCount());
				// If a list has no messages, the row shows only the listId and has no click
				// listener.
				if (cursor != null && cursor.moveToPosition(0)) {
					String fromUser = UIUtil.stripUserId(cursor.getString(cursor.getColumnIndex("fromUserId")));
					String toUser = UIUtil.stripUserId(cursor.getString(cursor.getColumnIndex("toUserId")));
					// The receiver is the other participant: the sender when someone else sent the
					// last message, otherwise the recipient. For example, a message from A to me
					// gives A, and one from me to B gives B.
					String receiver = fromUser;
					if (!fromUser.equals(AttendeeApp.getAttendeeUid())) {
						receiver = fromUser;
					} else {
						receiver = toUser;
					}
					Log.e("ChatCheck", "receiver*********" + receiver + "****");
					// A connection found for this list overrides the receiver with its connection
					// uid, which also sets the target of the row's click.
					MyConnections con = MyConnections.findMyConnectionsByUid(UIUtil.stripChatListId(chatListId));
					if (con != null && !TextUtils.isEmpty(con.getConnectionUid())) {
						receiver = con.getConnectionUid();
					}
					String imageUrl = "";
					String firstName = "";
					String lastName = "";
					// Looks up the profile by receiver uid; when that finds no rows and a
					// connection exists, it falls back to a lookup by the connection's token.
					Cursor usrProfileCursor = AttendeeDBHelper.findUserProfileByUID(receiver);
					if (usrProfileCursor != null && usrProfileCursor.getCount() == 0 && con != null) {
						usrProfileCursor = AttendeeDBHelper.findUserProfileByToken(con.getToken());
					}
					if (usrProfileCursor != null && usrProfileCursor.getCount() > 0 && usrProfileCursor.moveToFirst()) {
						firstName = usrProfileCursor.getString(usrProfileCursor.getColumnIndex("name_first"));
						lastName = usrProfileCursor.getString(usrProfileCursor.getColumnIndex("name_last"));
						imageUrl = usrProfileCursor.getString(usrProfileCursor.getColumnIndex("comm_photo_url"));
						usrProfileCursor.close();
					}
					// A space is added only when a first name exists, e.g. Ann and Lee give "Ann
					// Lee", an empty first name with Lee gives "Lee", and both empty leave the
					// listId shown.
					String name = firstName;
					if (TextUtils.isEmpty(name)) {
						name += lastName;
					} else {
						name += " " + lastName;

					}
					if (!TextUtils.isEmpty(name)) {
						((ViewHolder) holder).userName.setText(name);
					}
					((ViewHolder) holder).base.setOnClickListener(new ChatListItemClickListener(((ViewHolder) holder).base, position, receiver, getCursor()));

					// To display the unread count
					Cursor unreadCursor = mContentResolver.query(AppContract.ChatMessage.CONTENT_URI,
							ChatMessage.PROJECTION, "(listId=? AND fromUserId=? AND status=?)", new String[]{chatListId, UIUtil.getUserId(receiver), AttendeeAppConstants.DELIVERY_STATUS.DELIVERED.ordinal() + ""}, "receivedDate DESC");
					String message = cursor.getString(cursor.getColumnIndex("message"));
					long sentDate = cursor.getLong(cursor.getColumnIndex("sentDate"));
					((ViewHolder) holder).userMsg.setText(message);
					// The unread count is the number of this list's messages sent by the receiver
					// that are still in DELIVERED status; the badge is hidden when there are none.
					if (unreadCursor != null && unreadCursor.getCount() > 0) {
						String count = unreadCursor.getCount() + "";
						((ViewHolder) holder).chatUnreadCount.setVisibility(View.VISIBLE);
						((ViewHolder) holder).chatUnreadCount.setText(count);
					} else {
						((ViewHolder) holder).chatUnreadCount.setVisibility(View.GONE);
					}
					// Closed right after counting, since only its row count is used.
					if (unreadCursor != null) {
						unreadCursor.close();
					}
					((ViewHolder) holder).msgTime.setText(sdf.format(new Date(sentDate)));

					if (!TextUtils.isEmpty(imageUrl)) {

						// load bitmap asynchronously; a holder rebound to another photo meanwhile
						// keeps that one
						final String photoUrl = imageUrl;
						((ViewHolder) holder).userImage.setTag(photoUrl);
						Ion.with(getContext()).load(imageUrl).asBitmap().setCallback(new FutureCallback<Bitmap>() {
							@Override
							public void onCompleted(Exception e, Bitmap result) {
								if (!photoUrl.equals(((ViewHolder) holder).userImage.getTag())) {
									return;
								}
								RoundedBitmapDrawable dr = RoundedBitmapDrawableFactory.create(((ViewHolder) holder).userImage.getResources(), result);
								// Half the shorter side makes the photo round when it is square,
								// e.g. a 120x80 bitmap gets radius 40.
								dr.setCornerRadius(Math.min(dr.getMinimumWidth(), dr.getMinimumHeight()) / 2.0f);
								((ViewHolder) holder).userImage.setImageDrawable(dr);
							}

						});
						((ViewHolder) holder).userImage.setVisibility(View.VISIBLE);
						((ViewHolder) holder).profileTxtView.setVisibility(View.GONE);
					} else {
						((ViewHolder) holder).userImage.setVisibility(View.GONE);
						((ViewHolder) holder).profileTxtView.setVisibility(View.VISIBLE);

						// Without a photo, the row shows up to two uppercase initials, e.g. ann
						// and lee give "AL", and an empty first name with Lee gives "L".
						String profileTxt = "";
						if (!TextUtils.isEmpty(firstName)) {
							profileTxt = firstName.substring(0, 1).toUpperCase();
						}

						if (!TextUtils.isEmpty(lastName)) {
							profileTxt += lastName.substring(0, 1).toUpperCase();
						}

						((ViewHolder) holder).profileTxtView.setText(profileTxt);
					}
					// The message cursor is closed only after all its fields have been read above.
					cursor.close();
				} else {
					((ViewHolder) holder).userMsg.setText("");
					((ViewHolder) holder).msgTime.setText("");
					((ViewHolder) holder).chatUnreadCount.setVisibility(View.GONE);
					((ViewHolder) holder).userImage.setVisibility(View.GONE);
					((ViewHolder) holder).profileTxtView.setVisibility(View.VISIBLE);
					((ViewHolder) holder).profileTxtView.setText("");
					((ViewHolder) holder).base.setOnClickListener(null);
				}
			}
		}

		@Override
		public int getItemCount() {
			// The row count follows the cursor, so no rows are shown before the first load.
			return getCursor() == null ? 0 : getCursor().getCount();
		}

		/**
		 * Holds the receiver chosen when the row was bound, so a tap opens the conversation with
		 * that participant.
		 */
		private class ChatListItemClickListener extends RecyclerViewItemClickListener {
			int position;
			String targetUserId;

			public ChatListItemClickListener(View view, int pos, String targetUID, Cursor cs) {
				super(view, pos);
				position = pos;
				targetUserId = targetUID;
			}

			@Override
			public void onClick(View v) {

				// Looks up the connection whose connection uid is the receiver; with no such
				// connection, or no uid on it, the tap does nothing.
				MyConnections myCons = MyConnections.findMyConnectionsByConnectionUid(targetUserId);

				if (myCons != null && myCons.getUid() != null) {
					Intent chatConversation = new Intent(getActivity(), ChatConversationActivity.class);
					// The conversation screen receives the receiver uid, the connection's uid and
					// its token under these extra keys.
					chatConversation.putExtra( "ReceiverUID", targetUserId);
					chatConversation.putExtra( "ConUID", myCons.getUid());
					chatConversation.putExtra( "token", myCons.getToken());
					startActivity(chatConversation);
				}
			}

		}


		// Using RecyclerView.ViewHolder, which are instances of a similar
		// inner class
		public class ViewHolder extends RecyclerView.ViewHolder {
			/**
			 * The whole row view, which carries the click listener.
			 */
			public final View base;
			public ImageView userImage;
			public TextView profileTxtView;
			public TextView userName;
			public TextView userMsg;
			public TextView msgTime;
			public TextView chatUnreadCount;

			public ViewHolder(View v) {

				super(v);
				base = v;
				userImage = (ImageView) v.findViewById(R.id.userImageView);
				profileTxtView = (TextView) v.findViewById(R.id.profile_txt_view);
				userName = (TextView) v.findViewById(R.id.chatUserName);
				userMsg = (TextView) v.findViewById(R.id.chatUserMsg);
				msgTime = (TextView) v.findViewById(R.id.chatTime);
				chatUnreadCount = (TextView) v.findViewById(R.id.chatUnreadCount);
			}
		}

	}

	/**
	 * Show empty list info.
	 * @param cursor cursor containing chat messages.
     */
	private void updateNotAvailableLabelVisibility(Cursor cursor) {
		// A null or empty cursor shows the info text in place of the list; any rows show the list
		// instead.
		if (cursor != null && cursor.getCount() > 0) {
			chatMessagesInfo.setVisibility(View.GONE);
			chatMessagesList.setVisibility(View.VISIBLE);
		} else {
			chatMessagesInfo.setVisibility(View.VISIBLE);
			chatMessagesList.setVisibility(View.GONE);
		}
	}

	/**
	 * Set all items of menu to the specified visibility except the ignored item
	 *
	 * @param menu        The Menu
	 * @param ignoredItem The item to be ignored
	 * @param visible     True if the specified items are to be shown and false if they
	 *                    are to be hidden
	 */
	private void setItemsVisibility(Menu menu, MenuItem ignoredItem, boolean visible) {
		for (int i = 0; i < menu.size(); ++i) {
			MenuItem item = menu.getItem(i);
			if (item != ignoredItem) {
				item.setVisible(visible);
			}
		}
	}
}
