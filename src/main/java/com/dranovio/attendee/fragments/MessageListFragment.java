/*
 * Shows the event's broadcast messages in a list that the action bar navigation switches between
 * an inbox and an archived view. It also rotates a sponsor banner. Every query reads from
 * ManagedObjectContext with the archived predicate from getFilterPredicate, sorted on dateTime
 * with the ascending flag false, into the single mBroadcastMessageList that the adapter reads for
 * both count and rows. A pull-to-refresh runs a background web action. The list is reloaded from
 * the store when a MESSAGES_UPDATED broadcast reaches the receiver, which is registered only
 * between onResume and onPause. Each row handles its own touches: a long left swipe archives or
 * unarchives the message after a collapse animation, and a near-zero movement opens it. The static
 * currentView is shared state read by the predicate, the row rendering and the swipe handler.
 */
package com.dranovio.attendee.fragments;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranovio.attendee.AttendeeApp;
import com.dranovio.attendee.CaptureActivity;
import com.dranovio.attendee.HomeActivity;
import com.dranovio.attendee.MessageViewActivity;
import com.dranovio.attendee.R;
import com.dranovio.attendee.SettingsActivity;
import com.dranovio.attendee.Sponsor;
import com.dranovio.attendee.SponsorsManager;
import com.dranovio.attendee.models.BroadcastMessage;
import com.dranovio.attendee.models.ManagedObjectContext;
import com.dranovio.attendee.util.AppTracker;
import com.dranovio.attendee.util.AsyncTask;
import com.dranovio.attendee.webservices.BroadcastMessageListWebAction;
import com.dranovio.attendee.webservices.DataUpdater;
import com.dranovio.attendee.webservices.NativeWebAction;
import com.dranovio.webservices.WebAction;
import com.dranovio.webservices.WebActionDelegate;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class MessageListFragment extends Fragment implements WebActionDelegate, ActionBar.OnNavigationListener, SwipeRefreshLayout.OnRefreshListener {

	// the fragment initialization parameters
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";
	/**
	 * Passed together with ORDER_FIELD to every message query, so all three loading paths sort the
	 * same way.
	 */
	private static final Boolean ORDER_ASCENDING = false;
    private static final String ORDER_FIELD = "dateTime";
    /**
     * Intent extra key under which the tapped message's list index is handed to
     * MessageViewActivity.
     */
    private static final String MESSAGE_NUMBER = "messageNumber";
    /**
     * Backing list shared by the receiver, the navigation handler and the adapter. It is assigned
     * in onActivityCreated and afterwards only cleared and refilled, so the adapter keeps reading
     * the same instance.
     */
    private ArrayList<BroadcastMessage> mBroadcastMessageList;
	/**
	 * These two values equal the positions of "Messages" and "Archived" in the navigation item
	 * list built in onActivityCreated.
	 */
	private static final int BROADCAST_MESSAGES_VIEW = 0;
    private static final int ARCHIVED_MESSAGES_VIEW = 1;
	private ImageView adImageView = null;
	protected Sponsor displayedSponsor;
	private Runnable bannerUpdater = null;
	private Timer mTimer;
	private ListView mMessagesListView;
	private SwipeRefreshLayout mMessagesRefreshLayout;
	private mMessagesListAdapter messagesListAdapter;
	/**
	 * Static, so the selected view is shared by every instance of this fragment and outlives a
	 * recreated one. Its default of 0 selects the inbox view.
	 */
	public static int currentView;
	private BroadcastReceiver broadcastReceiver;

	private String mParam1;
	private String mParam2;

	/**
	 * mTop and mIndex hold the scroll position saved in onPause: the pixel offset and adapter
	 * index of the first visible row. onResume restores them.
	 */
	private int mTop = 0;
	private int mIndex = 0;
	private ProgressBar mProgressBar;
	private GetDataTask mGetDataTask;

	public MessageListFragment() {
		// Required empty public constructor

		broadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, android.content.Intent intent) {
				if (intent.getAction().equals("com.dranovio.attendee.MESSAGES_UPDATED")) {
					// The list is reloaded only when the message web action has not failed. On
					// failure the old contents stay, but the label, spinner and refresh state
					// below are still reset.
					if (DataUpdater.getInstance().getWebActionState("broadcastMsgFromShow.jsp") != NativeWebAction.STATE_FAILED) {
						mBroadcastMessageList.clear();
						mBroadcastMessageList.addAll(ManagedObjectContext.getInstance().getAllBroadcastMessagesThatMatchPredicate(getFilterPredicate(), ORDER_FIELD, ORDER_ASCENDING));
					}
					displayMessagesNotAvailableLabel(mBroadcastMessageList.size());
					messagesListAdapter.notifyDataSetChanged();
					mProgressBar.setVisibility(View.GONE);
					mMessagesListView.setVisibility(View.VISIBLE);
					mMessagesListView.invalidate();
					mMessagesRefreshLayout.setEnabled(true);
					getActivity().setProgressBarVisibility(false);
				}
			}
		};
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mParam1 = getArguments().getString(ARG_PARAM1);
			mParam2 = getArguments().getString(ARG_PARAM2);
		}
		// Without this call, onPrepareOptionsMenu and onOptionsItemSelected would not be called
		// for this fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.messages, container, false);
		mMessagesListView = (ListView) view.findViewById(R.id.messages_list_view);
		adImageView = (ImageView)view.findViewById(R.id.ad_imageview);
		mProgressBar = (ProgressBar) view.findViewById(R.id.progress_messages);
	    mMessagesRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.messagesRefreshLayout);
		return view;
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((HomeActivity)getActivity()).getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		((HomeActivity)getActivity()).hideToolbarText();
		// The order of these labels must match BROADCAST_MESSAGES_VIEW and ARCHIVED_MESSAGES_VIEW,
		// because onNavigationItemSelected stores the selected position directly as currentView.
		final ArrayList<String> itemList = new ArrayList<>();
		itemList.add("Messages");
		itemList.add("Archived");
		final ArrayAdapter<String> menuAdapter = new ArrayAdapter<>(getContext(), R.layout.text_view, R.id.text1,  itemList);
		((HomeActivity)getActivity()).getSupportActionBar().setListNavigationCallbacks(menuAdapter, this);
		//	set data for display
		mBroadcastMessageList = (ArrayList<BroadcastMessage>) ManagedObjectContext.getInstance()
				.getAllBroadcastMessagesThatMatchPredicate(getFilterPredicate(),
						ORDER_FIELD,
						ORDER_ASCENDING);
		// The list is loaded just above before the adapter exists, because getCount and getView
		// read mBroadcastMessageList rather than the adapter's own items.
		messagesListAdapter = new mMessagesListAdapter(getContext(), R.layout.messages_slide_row);
		mMessagesListView.setAdapter(messagesListAdapter);
		// Gives SwipeDetector the list so it can stop the list from intercepting touches during a
		// horizontal drag.
		messagesListAdapter.setListView(mMessagesListView);
		mMessagesRefreshLayout.setOnRefreshListener(this);
		// Only landscape is handled at creation. The portrait FIT_XY scale type is set only in
		// onConfigurationChanged.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			adImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);        			     
		}

		mMessagesListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				int topRowVerticalPosition = 0;
				// Pull-to-refresh is enabled only when the first attached child's top is at or
				// below the list's top edge. An empty list leaves the value at 0, so refresh stays
				// enabled.
				if (view != null && view.getChildCount() != 0) {
					topRowVerticalPosition = view.getChildAt(0).getTop();
				}
				mMessagesRefreshLayout.setEnabled((topRowVerticalPosition >= 0));
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Starts or refreshes the banner and, with more than one sponsor, the rotation timer that
		// onPause cancels.
		updateSponsor();
	
	    AttendeeApp.addObserver(broadcastReceiver, new IntentFilter("com.dranovio.attendee.MESSAGES_UPDATED"));
		messagesListAdapter.notifyDataSetChanged();
		// The fragment waits for the broadcast, with the activity progress bar shown and refresh
		// disabled, only when online, authenticated, holding no messages and the message web
		// action has not run yet. In every other case the list is shown straight away.
		if (AttendeeApp.isConnected() && mBroadcastMessageList.size() == 0 && AttendeeApp.isUserAuthenticated() && messagesAreUpdating()) {
		    getActivity().setProgressBarVisibility(true);
		    mMessagesRefreshLayout.setEnabled(false);
        } else {
			displayMessagesNotAvailableLabel(mBroadcastMessageList.size());
			// Restores the scroll position saved by the previous onPause. Both values are 0 the
			// first time.
			mMessagesListView.setSelectionFromTop(mIndex, mTop);
			mProgressBar.setVisibility(View.GONE);
			mMessagesRefreshLayout.setEnabled(true);
			getActivity().setProgressBarVisibility(false);
		}

	}

	@Override
	public void onPause() {
		bannerUpdater = null;
		// Cancelling and clearing the timer lets the next updateSponsor call schedule a new one,
		// since it schedules only when mTimer is null.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		DataUpdater.getInstance().setDelegate(null);
		AttendeeApp.removeObserver(broadcastReceiver);

        // Saves the first visible index and its child's top offset. With no attached child, the
        // offset falls back to 0.
        mIndex = mMessagesListView.getFirstVisiblePosition();
        View v = mMessagesListView.getChildAt(0);
        mTop = (v == null) ? 0 : v.getTop();
		super.onPause();

        if (mMessagesRefreshLayout != null) {
            mMessagesRefreshLayout.setRefreshing(false);
            mMessagesRefreshLayout.destroyDrawingCache();
            mMessagesRefreshLayout.clearAnimation();
        }
	}
	
	@Override
	public void onDetach() {
		// Puts the shared action bar back into standard navigation. The activity null check skips
		// this when the fragment is detached without one.
		if(getActivity()!= null){
			((HomeActivity)getActivity()).getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
			((HomeActivity)getActivity()).showToolbarText();
		}
		super.onDetach();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
	}
	
	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		// Switching views empties the list, stores the chosen position as currentView so
		// getFilterPredicate and getView pick it up, then reloads with the new predicate.
		mBroadcastMessageList.clear();

        currentView = itemPosition;

        if (currentView == ARCHIVED_MESSAGES_VIEW)
            AppTracker.TrackArchivedMessagesScreen();

		mBroadcastMessageList.addAll(ManagedObjectContext.getInstance()
				.getAllBroadcastMessagesThatMatchPredicate(getFilterPredicate(),
						ORDER_FIELD,
						ORDER_ASCENDING));
		messagesListAdapter.notifyDataSetChanged();
		return false;
	}
	
	@Override
	public void actionCompleted(WebAction action) {
	}
	
	/**
	 * Reached on the UI thread through GetDataTask.onProgressUpdate with the finished action's
	 * key. It currently has an empty body.
	 */
	public void dataUpdateDidFinish(String notificationKey) {
	}

    @Override
    public void onRefresh() {
        // On API 11 and above the task runs on the thread pool executor. Older releases use plain
        // execute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            GetDataTask mDownloadListTask = new GetDataTask();
            mDownloadListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
        } else {
            GetDataTask mDownloadListTask = new GetDataTask();
            mDownloadListTask.execute((Void[]) null);
        }
    }

    /**
     * Runs the message web action synchronously on the background thread with this fragment as its
     * delegate. The task does not touch mBroadcastMessageList itself; it only stops the refresh
     * spinner when it finishes.
     */
    private class GetDataTask extends AsyncTask<Void, String, Boolean> {

        @Override
        protected Boolean doInBackground(Void... unused) {
            BroadcastMessageListWebAction msgAction = new BroadcastMessageListWebAction();
            msgAction.setDelegate(MessageListFragment.this);
            msgAction.executeInSameThread();

            // Hands the action key to onProgressUpdate so dataUpdateDidFinish runs on the UI
            // thread.
            publishProgress("broadcastMsgFromShow.jsp");

            return true;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            String key = progress[0];
            dataUpdateDidFinish(key);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            mMessagesRefreshLayout.setRefreshing(false);
            super.onPostExecute(result);
        }

    }
	
	/**
	 * Caches a row's subviews in the row's tag so findViewById runs only once per inflated row.
	 */
	class MessageRowViewWrapper extends Object{
		View base;
		TextView messageDateTextView = null;
		TextView messageSubjectTextView = null;
		/**
		 * The subject's original color list, captured at lookup, so unread rows can get back the
		 * layout's colors after a recycled row was shown gray.
		 */
		ColorStateList subjectTextColors = null;
		TextView messagePreviewTextView = null;
		TextView archiveTextView = null;
		LinearLayout messagesLayout = null;
		ImageView archiveIconImageView = null;
		RelativeLayout archiveLayout = null;
		
	}
	
	/**
	 * Item count and row data both come from the fragment's mBroadcastMessageList. No items are
	 * added to the ArrayAdapter itself.
	 */
	public class mMessagesListAdapter extends ArrayAdapter<MessageRowViewWrapper> {

		private int layoutResource;
		private LayoutInflater inflater;
		private ListView listView;

		public mMessagesListAdapter(Context con, int resource) {
			super(con, resource);
			layoutResource = resource;
			inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return mBroadcastMessageList.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = convertView;

			// A recycled row gets its height reset to WRAP_CONTENT. swipeRemove collapses a row's
			// height toward 0, and without this reset a reused row could stay collapsed.
			if(rowView == null)
			{
				rowView = inflater.inflate(layoutResource, null);
			}
			else {
				ViewGroup.LayoutParams rowParams = rowView.getLayoutParams();
				rowParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				rowView.setLayoutParams(rowParams);
			}

			MessageRowViewWrapper holder = getMessageRowViewWrapper(rowView);

			BroadcastMessage broadcastMessage = mBroadcastMessageList.get(position);

			// Clears any margin offset left by a partial swipe on this recycled row.
			RelativeLayout.LayoutParams params = ((RelativeLayout.LayoutParams)holder.messagesLayout.getLayoutParams());
			params.rightMargin = 0;
			params.leftMargin = 0;
			holder.messagesLayout.setLayoutParams(params);

			Date messageDate = broadcastMessage.getDateTime();
			// The pattern always ends in a two-digit day, so the spans below cover the last two
			// characters. In US locale a three-letter month, a space, a four-digit year, a newline
			// and the day make 11 characters, so the day is styled from index 9 to 11, bold and
			// 3.2 times larger.
			SimpleDateFormat sdf = new SimpleDateFormat("MMM yyyy\ndd", Locale.US);
			String messageDayString = sdf.format(messageDate);
			StringBuilder dateTimeString = new StringBuilder(messageDayString);
			dateTimeString.append("\n");
			// A proximity of 0 uses the app's own time format. Any other value uses a fixed "h:mm
			// a" format.
			if (broadcastMessage.getProximity() == 0) {
				dateTimeString.append(AttendeeApp.formatTime(messageDate));
			} else {
				SimpleDateFormat rssDateFormatter = new SimpleDateFormat("h:mm a", Locale.US);
				String timeString = rssDateFormatter.format(messageDate);
				dateTimeString.append(timeString);
			}

			SpannableString dateLabel = new SpannableString(dateTimeString);
			dateLabel.setSpan(new StyleSpan(Typeface.BOLD), messageDayString.length() - 2, messageDayString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			dateLabel.setSpan(new RelativeSizeSpan(3.2f), messageDayString.length() - 2, messageDayString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.messageDateTextView.setText(dateLabel);

			String body = broadcastMessage.getBody();
			// Non-ASCII characters are dropped before HTML parsing, and the resulting plain text
			// is cut to at most 100 characters for the preview.
			String cleanedTextFromHTMLTags = Html.fromHtml(body.replaceAll("[^\\p{ASCII}]", "")).toString();
			String previewText;
			if (cleanedTextFromHTMLTags.length() > 100) {
				previewText = cleanedTextFromHTMLTags.substring(0, 100);
			}
			else{
				previewText = cleanedTextFromHTMLTags;
			}
			holder.messagePreviewTextView.setText(previewText);

			String sub = broadcastMessage.getSubject();
			sub = sub.replaceAll("[^\\p{ASCII}]", "");
			holder.messageSubjectTextView.setText(Html.fromHtml(sub));

            // The action icon and label depend on the current view, because a swipe in the inbox
            // archives and a swipe in the archived view unarchives.
            holder.archiveIconImageView.setImageResource((currentView == BROADCAST_MESSAGES_VIEW) ? R.drawable.icon_actionbar_delete_off : R.drawable.icon_actionbar_add_to_exhibitor_off);
            holder.archiveTextView.setText(currentView == BROADCAST_MESSAGES_VIEW ? "Archive" : "Unarchive");


			// Read messages get a gray background and subject color. Unread ones get white and the
			// subject's original colors.
			if (broadcastMessage.getRead()) {
				holder.messagesLayout.setBackgroundColor(getResources().getColor(R.color.message_read_gray));
				holder.messageSubjectTextView.setTextColor(getResources().getColor(R.color.message_text_gray));
			}
			else{
				holder.messagesLayout.setBackgroundColor(getResources().getColor(R.color.white));
				holder.messageSubjectTextView.setTextColor(holder.subjectTextColors);
			}
            // A new detector is attached on every bind, so it always holds the holder and position
            // currently shown by this row.
            rowView.setOnTouchListener(new SwipeDetector(holder, position));
			return rowView;
		}

		private MessageRowViewWrapper getMessageRowViewWrapper(
				View rowView) {
			MessageRowViewWrapper holder;
			Object tagsObject = rowView.getTag();
			// A missing tag, or a tag of another type, makes a new holder and stores it in the
			// tag.
			if(tagsObject == null || (!(tagsObject instanceof MessageRowViewWrapper)))
			{
				holder = new MessageRowViewWrapper();
				holder.base = rowView;
				holder.messagesLayout = (LinearLayout)rowView.findViewById(R.id.messagesLayout);
				holder.archiveLayout = (RelativeLayout)rowView.findViewById(R.id.archiveLayout);
				holder.messageDateTextView = (TextView)rowView.findViewById(R.id.messageDate_TextView);
				holder.messageSubjectTextView = (TextView)rowView.findViewById(R.id.messageSubject_TextView);
				holder.subjectTextColors = holder.messageSubjectTextView.getTextColors();
				holder.messagePreviewTextView = (TextView)rowView.findViewById(R.id.messagePreview_TextView);
				holder.archiveTextView = (TextView)rowView.findViewById(R.id.archiveTextView);
                holder.archiveIconImageView = (ImageView)rowView.findViewById(R.id.archiveIconImageView);
				rowView.setTag(holder);
			}
			else{
				holder = (MessageRowViewWrapper)tagsObject;
			}
			return holder;
		}

		/**
		 * Every refresh through this adapter also updates the "no messages" label, including the
		 * one after a swipe removes the last row.
		 */
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			displayMessagesNotAvailableLabel(mBroadcastMessageList.size());
		}

        public class SwipeDetector implements View.OnTouchListener {
            /**
             * Both thresholds are compared against MotionEvent x coordinates, so they are in
             * pixels.
             */
            private static final int MIN_DISTANCE = 300;
            private static final int MIN_LOCK_DISTANCE = 30;
            private boolean motionInterceptDisallowed = false;
            private float downX, upX;
            private MessageRowViewWrapper holder;
            private int position;

            public SwipeDetector(MessageRowViewWrapper h, int pos) {
                super();
                holder = h;
                position = pos;
            }

            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()) {
                    // Returning true on down is needed to receive the move and up events that
                    // follow.
                    case MotionEvent.ACTION_DOWN: {
                        downX = event.getX();
                        return true;
                    }
                    case MotionEvent.ACTION_UP: {
                        upX = event.getX();
                        float deltaX = upX - downX;

                        // a long swipe to the left removes the row, anything else snaps it back
                        if (Math.abs(deltaX) > MIN_DISTANCE && deltaX < 0) {
                            swipeRemove();
                        }
                        else {
                            swipe(0);
                        }

                        // This check runs after the swipe branch above, so a tap first snaps the
                        // row back through swipe(0) and then opens the message.
                        if (Math.abs(deltaX) < 5) {

                            // treat as a tap: open the message
                            Intent intent = new Intent(getContext(), MessageViewActivity.class);
                            // indexOf returns the first element equal to the one at position,
                            // which equals position unless an equal message appears earlier.
                            int newPosition = mBroadcastMessageList.indexOf(mBroadcastMessageList.get(position));
                            intent.putExtra(MESSAGE_NUMBER, newPosition);
                            intent.putExtra("uid", mBroadcastMessageList.get(position).getUID());
                            mMessagesRefreshLayout.setRefreshing(false);
                            startActivity(intent);
                        }
                        // Releases the intercept lock taken during the move, so the list can
                        // scroll again.
                        if (listView != null) {
                            listView.requestDisallowInterceptTouchEvent(false);
                            motionInterceptDisallowed = false;
                        }

                        return true;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        upX = event.getX();
                        // The sign here is the reverse of the up case: a drag to the left gives a
                        // positive deltaX, which swipe then receives negated.
                        float deltaX = downX - upX;

                        // once the row moves horizontally, keep the list from scrolling
                        if (Math.abs(deltaX) > MIN_LOCK_DISTANCE && listView != null && !motionInterceptDisallowed) {
                            listView.requestDisallowInterceptTouchEvent(true);
                            motionInterceptDisallowed = true;
                        }

                        swipe(-(int) deltaX);
                        break;
                    }
                    case MotionEvent.ACTION_CANCEL:
                        return false;

                    default:
                        break;
                }

                return true;
            }

            /**
             * Only zero or negative distances move the row, so right drags are ignored. For
             * example, a 50 px left drag gives -50, which sets leftMargin to -50 and rightMargin
             * to 50 and shifts the content left.
             */
            private void swipe ( int distance ) {

                if ( distance <= 0 ) {
                    final View animationView = holder.messagesLayout;
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) animationView.getLayoutParams();
                    params.rightMargin = -distance;
                    params.leftMargin = distance;
                    animationView.setLayoutParams(params);
                }
            }

            private void swipeRemove() {

                final View animationView = holder.base;
                // The height is captured before animating, because the animation rewrites the
                // layout height on every frame.
                final int initialHeight = animationView.getMeasuredHeight();
                final BroadcastMessage swipedMessage = mBroadcastMessageList.get(position);

                Animation animation = new Animation() {
                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t) {
                        // The row shrinks linearly over the duration. With a starting height of
                        // 120 px and an interpolated time of 0.5, the height becomes 60 px, and it
                        // reaches 0 at the end.
                        animationView.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                        animationView.requestLayout();
                    }

                    @Override
                    public boolean willChangeBounds() {
                        return true;
                    }
                };

                animation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {}

                    @Override
                    public void onAnimationRepeat(Animation animation) {}

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (currentView == BROADCAST_MESSAGES_VIEW)
                            AppTracker.TrackEventArchiveMessage();
                        else
                            AppTracker.TrackEventUnarchiveMessage();
                        // Uses the message resolved when the swipe started. The list is mutated
                        // only after the collapse animation finishes.
                        BroadcastMessage messageToBeUpdated = swipedMessage;
                        // A swipe in the inbox sets archived to true, and a swipe in the archived
                        // view sets it to false. The dirty flag and save persist the change.
                        messageToBeUpdated.setArchived(currentView == BROADCAST_MESSAGES_VIEW);
                        messageToBeUpdated.setRecordDirty(true);
                        ManagedObjectContext.getInstance().save();
                        // Removes the message by equality. The notifyDataSetChanged call below
                        // then redraws the list and updates the empty label.
                        mBroadcastMessageList.remove(messageToBeUpdated);
                        Toast.makeText(getContext(), "Message " + ((currentView == BROADCAST_MESSAGES_VIEW) ? "archived" : "unarchived"), Toast.LENGTH_SHORT).show();
                        notifyDataSetChanged();
                    }
                });

                animation.setDuration(200L);
                animationView.startAnimation(animation);
            }

        }

		/**
		 * Must be called before swipes need the intercept lock. While listView is null,
		 * SwipeDetector skips every requestDisallowInterceptTouchEvent call.
		 */
		public void setListView(ListView view) {
			listView = view;
		}
	}

	/**
	 * Any currentView value other than ARCHIVED_MESSAGES_VIEW falls back to the inbox predicate.
	 */
	private String getFilterPredicate(){
		String s;
		switch (currentView) {
		case ARCHIVED_MESSAGES_VIEW:
			s = "archived=1";
			break;
		default:
			s = "archived=0";
			break;
		}
		return s;
	}

	/**
	 * With no sponsor the banner is hidden. With one, it is shown once. With more than one, a
	 * repeating timer is scheduled only if none is running, and the first banner is shown
	 * immediately.
	 */
	private void updateSponsor() {
		displayedSponsor = SponsorsManager.getInstance().getNextSponsor();
		if (displayedSponsor != null) {
			bannerUpdater = new Runnable() {
			    public void run() {
			    	displayedSponsor = SponsorsManager.getInstance().getNextSponsor();
			    	displayBanner();
			    }
			};
	
			final TimerTask showSponsorsTask = new TimerTask() {
			    public void run() {
			    	// Timer tasks run on the timer's own thread, so the update is posted to the
			    	// ImageView to run displayBanner on the UI thread.
			    	adImageView.post(bannerUpdater);
			    }
			};
		
			if (SponsorsManager.getInstance().getSponsorCount() > 1) {
				
				if (mTimer == null) {
					mTimer = new Timer();						
					// The first rotation tick runs after banner_rotation_duration milliseconds and
					// then repeats at that period.
					mTimer.schedule(showSponsorsTask, getResources().getInteger(R.integer.banner_rotation_duration), getResources().getInteger(R.integer.banner_rotation_duration));
					displayBanner();
				}
			}
			else {
				displayBanner();
			}
		}
		else {
			adImageView.setVisibility(View.GONE);
		}
	}
	
	  private void displayBanner() {
		  // Loading through Ion needs the activity, so a detached fragment hides the banner
		  // instead.
		  if((displayedSponsor != null) && (getActivity() != null)){
              adImageView.setVisibility(View.VISIBLE);
			  Builders.Any.B loader = Ion.with(getActivity())
					  .load(displayedSponsor.getServerLocation());
			  
			  loader.intoImageView(adImageView);
			  
		  }else{
			  adImageView.setVisibility(View.GONE);
		  }
	  }

    /**
     * True only for an authenticated user while the message web action has not yet run. onResume
     * uses this to decide whether to wait for the broadcast.
     */
    private boolean messagesAreUpdating() {
        return (AttendeeApp.isUserAuthenticated() &&
                (!BroadcastMessageListWebAction.hasExecuted()));
    }

    private void displayMessagesNotAvailableLabel(int total) {
        // The label is found through the activity, so this call needs the fragment to be attached.
        TextView noMessagesLabel = (TextView) getActivity().findViewById(R.id.no_messages_label);
        if (total == 0) {
            noMessagesLabel.setVisibility(View.VISIBLE);
        } else {
            noMessagesLabel.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onStart() {

        // Unlike onCreate, this reads the arguments without a null check, so the fragment must be
        // created with an arguments bundle.
        AppTracker.trackPageScreenForMenu(getArguments().getString("DISPLAY_NAME"));
		
		super.onStart();
	}

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Cancels the task stored in mGetDataTask while state is being saved, if one is set.
        if (mGetDataTask != null)
            mGetDataTask.cancel(true);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for every item, including ones not matched below.
		switch (item.getItemId()) {
		case R.id.settings_menu_item:
			Intent SettingsIntent = new Intent(getContext(), SettingsActivity.class);
			startActivity(SettingsIntent);
			break;
		case R.id.scan_exhibitors_menu_item:
			  AppTracker.TrackEventScanExhibitorMessages();
			  // use this to start and trigger a QR Scan
			  
			  Intent intent = new Intent(getContext(), CaptureActivity.class);
			  // Launches the QR capture activity for a result, passing the menu item's title as
			  // HOME_TITLE.
			  intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			  intent.putExtra("HOME_TITLE", item.getTitle());
			  startActivityForResult(intent, 0);
			  
			  break;
		default:
			break;
		}
		return true;
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
	    // These checks only make items visible. An item is left in its current visibility when its
	    // condition fails.
	    if (AttendeeApp.isUserAuthenticated())
            menu.findItem(R.id.settings_menu_item).setVisible(true);
		// Check if device has camera
		if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)&& AttendeeApp.isMyExhibitorEnabled() && AttendeeApp.isUserAuthenticated())
			menu.findItem(R.id.scan_exhibitors_menu_item).setVisible(true);
	}

	@Override  
	public void onConfigurationChanged(Configuration newConfig) {  
	   super.onConfigurationChanged(newConfig);  
		// Landscape keeps the banner's proportions with CENTER_INSIDE. Portrait stretches it to
		// fill with FIT_XY.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			adImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);        			     
		}
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
			adImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		}
	}  


}
