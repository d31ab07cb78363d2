/*
 * Lists broadcast messages and lets the user switch between unarchived and archived ones through
 * the action bar's list navigation, with a sponsor banner shown above the list. The rows come from
 * mBroadcastMessageList, which is reloaded from ManagedObjectContext on creation, on navigation
 * and when a MESSAGES_UPDATED broadcast arrives; the adapter reads that list directly for its
 * count and rows. Pull-to-refresh starts GetDataTask, which runs the message web action off the
 * main thread and then reports the finished update. Swiping a row left collapses it, flips its
 * archived flag, saves it and drops it from the list, while a tap opens MessageViewActivity. The
 * receiver and banner timer are set up in onResume and released in onPause, which also saves the
 * scroll position that the next onResume restores.
 */
package com.dranovio.attendee;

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

import com.dranovio.attendee.models.BroadcastMessage;
import com.dranovio.attendee.models.ManagedObjectContext;
import com.dranovio.attendee.util.AnalyticUtil;
import com.dranovio.attendee.util.AppTracker;
import com.dranovio.attendee.util.AsyncTask;
import com.dranovio.attendee.webservices.BroadcastMessageListWebAction;
import com.dranovio.attendee.webservices.DataUpdater;
import com.dranovio.attendee.webservices.NativeWebAction;
import com.dranovio.webservices.WebAction;
import com.dranovio.webservices.WebActionDelegate;
import com.koushikdutta.ion.Ion;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class MessagesActivity extends CSAMenuActivity implements
		WebActionDelegate, ActionBar.OnNavigationListener, SwipeRefreshLayout.OnRefreshListener {
    private static final int BROADCAST_MESSAGES_VIEW = 0;
    private static final int ARCHIVED_MESSAGES_VIEW = 1;
    private Timer mTimer;
    private mMessagesListAdapter messagesListAdapter;
    /**
     * Static, so the selected view outlives any one instance. It picks the filter predicate, the
     * row icon and label, and whether a swipe archives or unarchives.
     */
    public static int currentView = BROADCAST_MESSAGES_VIEW;
	private ImageView adImageView = null;
	/**
	 * Passed with ORDER_ASCENDING to every query as the sort field and direction, so each reload
	 * keeps the same order.
	 */
	private static final String ORDER_FIELD = "dateTime";
	private static final Boolean ORDER_ASCENDING = false;
	private ListView mMessagesListView;
	private SwipeRefreshLayout mMessagesRefreshLayout;
	private Runnable bannerUpdater = null;
	private ProgressBar mProgressBar;
	private GetDataTask mGetDataTask;
	/**
	 * mTop (pixel offset of the first visible row) and mIndex (its position) are saved in onPause
	 * and passed to setSelectionFromTop in onResume.
	 */
	private int mTop = 0;
	private int mIndex = 0;
	/**
	 * The one backing list for the adapter, the swipe handler and the receiver. Reloads use clear
	 * and addAll on this same object.
	 */
	private ArrayList<BroadcastMessage> mBroadcastMessageList;
	/**
	 * Intent extra key holding the tapped row's index for MessageViewActivity.
	 */
	private static final String MESSAGE_NUMBER = "messageNumber";

	@Override
	public int getChildLayout() {
		return R.layout.messages;
	}

    @SuppressLint("InlinedApi")
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	   	getSupportActionBar().setHomeButtonEnabled(true);
	   	getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	   	getSupportActionBar().setDisplayShowTitleEnabled(false);
			
		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		
		ArrayList<String> itemList = new ArrayList<String>();		
		itemList.add("Messages");
		itemList.add("Archived");		
		ArrayAdapter<String> menuAdapter = new ArrayAdapter<String>(this, R.layout.text_view, R.id.text1, itemList);
		
		getSupportActionBar().setListNavigationCallbacks(menuAdapter, this);
	
		// The cast needs the query to return an ArrayList; any other List type throws
		// ClassCastException here.
		mBroadcastMessageList = (ArrayList<BroadcastMessage>) ManagedObjectContext
				.getInstance().getAllBroadcastMessagesThatMatchPredicate(
						getFilterPredicate(), ORDER_FIELD, ORDER_ASCENDING);

		mMessagesListView = (ListView) findViewById(R.id.messages_list_view);
		
		messagesListAdapter = new mMessagesListAdapter(
				MessagesActivity.this, R.layout.messages_slide_row);		
		mMessagesListView.setAdapter(messagesListAdapter);
		// Gives each SwipeDetector the list view, so it can stop the list from taking over a
		// horizontal drag.
		messagesListAdapter.setListView(mMessagesListView);
		adImageView = (ImageView)findViewById(R.id.ad_imageview);
		
		mProgressBar = (ProgressBar) findViewById(R.id.progress_messages);
		mMessagesRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.messagesRefreshLayout);
		mMessagesRefreshLayout.setOnRefreshListener(this);
		
		// Sets the scale type for the starting orientation; onConfigurationChanged handles later
		// rotations.
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			adImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		}
		
		mMessagesListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
				// A negative top means the first visible row is partly scrolled off.
				// Pull-to-refresh then stays off until that row is fully shown, e.g. top -40
				// disables it and top 0 enables it.
				int topRowVerticalPosition = (view == null || view.getChildCount() == 0) ? 0 : view.getChildAt(0).getTop();
				mMessagesRefreshLayout.setEnabled(topRowVerticalPosition >= 0);
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateSponsor();
		// Registered on every resume and removed on every pause, so updates that arrive while
		// paused are not delivered.
		AttendeeApp.addObserver(broadcastReceiver, new IntentFilter(
				"com.dranovio.attendee.MESSAGES_UPDATED"));

		messagesListAdapter.notifyDataSetChanged();
		// The waiting state is used only when all four hold: connected, list empty, user
		// authenticated, and the message action not yet run. Example: online, signed in, no
		// messages and hasExecuted() false shows the progress bar and disables refresh until the
		// receiver fires. Any other mix shows the list at once and restores the saved scroll
		// position.
		if (!AttendeeApp.isConnected() || mBroadcastMessageList.size() > 0 || !AttendeeApp.isUserAuthenticated() || !messagesAreUpdating()) {			
			displayMessagesNotAvailableLabel(mBroadcastMessageList.size());
			mMessagesListView.setSelectionFromTop(mIndex, mTop);
			mProgressBar.setVisibility(View.GONE);
			mMessagesRefreshLayout.setEnabled(true);
			setProgressBarVisibility(false);

		} else {			
			setProgressBarVisibility(true);
			mMessagesRefreshLayout.setEnabled(false);

		}
	}
	
	@Override
	protected void onPause() {
		// Cancelling the timer stops further banner posts, and nulling it lets updateSponsor
		// create a new timer on the next resume.
		bannerUpdater = null;
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		DataUpdater.getInstance().setDelegate(null);
		AttendeeApp.removeObserver(broadcastReceiver);
		// Store the current scroll position of the list
		mIndex = mMessagesListView.getFirstVisiblePosition();

		// Get the top child
		View v = mMessagesListView.getChildAt(0);
		mTop = (v == null) ? 0 : v.getTop();
		 
		super.onPause();
		
		// Clears any refresh spinner still showing when the user leaves.
		if(mMessagesRefreshLayout != null){
	        mMessagesRefreshLayout.setRefreshing(false);
	        mMessagesRefreshLayout.destroyDrawingCache();
	        mMessagesRefreshLayout.clearAnimation();	
	    }
		
	}
		
	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {		
		// Clears first so rows of the old view never mix with the new one, then reloads with the
		// predicate for the new currentView.
		mBroadcastMessageList.clear();
		MessagesActivity.currentView = itemPosition;
		if(currentView == ARCHIVED_MESSAGES_VIEW){
			AppTracker.TrackArchivedMessagesScreen();
		}
		mBroadcastMessageList.addAll(ManagedObjectContext.getInstance().getAllBroadcastMessagesThatMatchPredicate(getFilterPredicate(), ORDER_FIELD, ORDER_ASCENDING));
		messagesListAdapter.notifyDataSetChanged();
		return false;
	}
	
	@Override
	public void actionCompleted(WebAction action) {
	}
	
	@Override
	public void dataUpdateDidFinish(String notificationKey) {
		super.dataUpdateDidFinish(notificationKey);
	}

	/**
	 * View holder stored in each row's tag. subjectTextColors keeps the layout's own subject
	 * colors so unread rows can get them back after a recycled row was grayed as read.
	 */
	class MessageRowViewWrapper {
		View base;
		TextView messageDateTextView = null;
		TextView messageSubjectTextView = null;
		TextView messagePreviewTextView = null;
		TextView archiveTextView = null;
		LinearLayout messagesLayout;
		RelativeLayout archiveLayout;
		ImageView archiveIconImageView;
		ColorStateList subjectTextColors;
	}

	/**
	 * The count and rows come from mBroadcastMessageList, not from ArrayAdapter's own item
	 * storage, so the outer list alone sets what is shown.
	 */
	public class mMessagesListAdapter extends
			ArrayAdapter<MessageRowViewWrapper> {
		
		private int layoutResource;
		private LayoutInflater inflater;
		private ListView listView;

		public mMessagesListAdapter(Context con, int resource) {
			super(con, resource);
			layoutResource = resource;

			inflater = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);

		}

		@Override
		public int getCount() {

			return mBroadcastMessageList.size();
		}

		/**
		 * @see android.widget.Adapter#getView(int, android.view.View,
		 *      android.view.ViewGroup)
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			View baseView = convertView;
			if (baseView == null) {
				baseView = inflater.inflate(layoutResource, null);
			}

			MessageRowViewWrapper holder = getMessageRowViewWrapper(baseView);
			BroadcastMessage broadcastMessage = mBroadcastMessageList
					.get(position);

			// A recycled row may still hold the margins a swipe left on it. Zeroing them puts the
			// content back in place before binding.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.messagesLayout.getLayoutParams();
			params.rightMargin = 0;
			params.leftMargin = 0;
			holder.messagesLayout.setLayoutParams(params);
			
			Date messageDate = broadcastMessage.getDateTime();

			// In the US locale this yields a three-letter month, a space, a four-digit year, a
			// newline and a two-digit day, 11 characters in all. So the day is always the last two
			// characters, indices 9 to 10.
			SimpleDateFormat sdf = new SimpleDateFormat("MMM yyyy\ndd", Locale.US);
			
			String messageDayString = sdf.format(messageDate);
			
			StringBuilder dateTimeString = new StringBuilder(messageDayString);
			dateTimeString.append("\n");
			// Proximity 0 uses the app's own time formatter; any other value uses a fixed 12-hour
			// "h:mm a" format.
			if(broadcastMessage.getProximity() == 0){
				dateTimeString.append(AttendeeApp.formatTime(messageDate));
			}else{
				 SimpleDateFormat sdf1 = new SimpleDateFormat("h:mm a", Locale.US);
				dateTimeString.append(sdf1.format(messageDate));
			}
			
			SpannableString dateLabel = new SpannableString(dateTimeString);
			
	        // Both spans cover length-2 to length, e.g. 9 to 11, so only the day number is bold
	        // and drawn 3.2 times larger.
	        dateLabel.setSpan(new StyleSpan(Typeface.BOLD), messageDayString.length()-2, messageDayString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	        dateLabel.setSpan(new RelativeSizeSpan(3.2f), messageDayString.length()-2, messageDayString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	        
			holder.messageDateTextView.setText(dateLabel);

			String textWithHTMLTags = broadcastMessage.getBody();
			// Html.fromHtml drops the markup. The plain text is cut to SHOW_MESSAGE_PREVIEW_LENGTH
			// characters: with a limit of 100, a 250-character body shows its first 100, while a
			// shorter body shows in full.
			String cleanedTextFromHTMLTags = (Html.fromHtml(textWithHTMLTags)).toString();
			String previewText;
			if(cleanedTextFromHTMLTags.length() > AttendeeAppConstants.SHOW_MESSAGE_PREVIEW_LENGTH){
				previewText = cleanedTextFromHTMLTags.substring(0, AttendeeAppConstants.SHOW_MESSAGE_PREVIEW_LENGTH);
			}else{
				previewText = cleanedTextFromHTMLTags;
			}
			holder.messagePreviewTextView.setText(previewText);

			holder.messageSubjectTextView.setText(broadcastMessage.getSubject());
			
			// The label and icon name what a left swipe will do in the current view.
			holder.archiveIconImageView.setImageResource(currentView == BROADCAST_MESSAGES_VIEW ? R.drawable.icon_actionbar_delete_off : R.drawable.icon_actionbar_add_to_exhibitor_off);
			holder.archiveTextView.setText(currentView == BROADCAST_MESSAGES_VIEW ? "Archive" : "Unarchive");
			
			// Both branches set background and subject color, so a recycled row never keeps the
			// read or unread styling of its last message.
			if(broadcastMessage.getRead()){
				holder.messagesLayout.setBackgroundColor(getResources().getColor(R.color.message_read_gray));
				holder.messageSubjectTextView.setTextColor(getResources().getColor(R.color.message_text_gray));
			}else{
				holder.messagesLayout.setBackgroundColor(getResources().getColor(R.color.white));
				holder.messageSubjectTextView.setTextColor(holder.subjectTextColors);
			}
			
			// A new detector is attached on every bind, replacing the old one, so the touch logic
			// always uses this row's holder and position.
			baseView.setOnTouchListener(new SwipeDetector(holder, position));

			return baseView;
		}

		/**
		 * Returns the view holder tagged on the row, creating and tagging one if absent.
		 * @param baseView
		 * @return
		 */
		private MessageRowViewWrapper getMessageRowViewWrapper(View baseView) {
			MessageRowViewWrapper holder = null;		    
			Object tag = baseView.getTag();

			// instanceof is false for null as well. The findViewById lookups run once per inflated
			// row, and later binds reuse the tagged holder.
			if (tag == null || !(tag instanceof MessageRowViewWrapper)) {
				// holder not present: create it and tag the base view
				holder = new MessageRowViewWrapper();
				holder.base = baseView;

				holder.messagesLayout = (LinearLayout) baseView.findViewById(R.id.messagesLayout);
				holder.archiveLayout = (RelativeLayout) baseView.findViewById(R.id.archiveLayout);
				holder.messageDateTextView = (TextView) baseView.findViewById(R.id.messageDate_TextView);
				holder.messageSubjectTextView = (TextView) baseView.findViewById(R.id.messageSubject_TextView);
				holder.subjectTextColors = holder.messageSubjectTextView.getTextColors();
				holder.messagePreviewTextView = (TextView) baseView.findViewById(R.id.messagePreview_TextView);
				holder.archiveTextView = (TextView) baseView.findViewById(R.id.archiveTextView);
				holder.archiveIconImageView = (ImageView) baseView.findViewById(R.id.archiveIconImageView);
				baseView.setTag(holder);
			} else {
				holder = (MessageRowViewWrapper) tag;
			}
			return holder;
		}

		@Override
		public void notifyDataSetChanged() {
			// Every refresh, including one after a swipe removal, also updates the empty-list
			// label from the current count.
			super.notifyDataSetChanged();
			displayMessagesNotAvailableLabel(mBroadcastMessageList.size());
		}
	
		public void setListView(ListView listView) {
			this.listView = listView;
		}


		/**
		 * Swipe Detector: swiping a row to the left archives or unarchives its message,
		 * a tap opens it.
		 */
		public class SwipeDetector implements View.OnTouchListener {

			/**
			 * Distances are in pixels from MotionEvent.getX. A leftward release beyond 300
			 * archives or unarchives; a drag beyond 30 locks out the list's own interception.
			 */
			private static final int MIN_DISTANCE = 300;
			private static final int MIN_LOCK_DISTANCE = 30; // disallow motion intercept
			private MessageRowViewWrapper holder;
			private float downX, upX;
			private int position;
			 
			private boolean motionInterceptDisallowed = false;
		 
			 // constructor
			public SwipeDetector(MessageRowViewWrapper holder, int position){
				this.holder = holder;
				this.position = position;
			}
			@Override
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true on ACTION_DOWN makes the following MOVE and UP events come to
				// this listener.
				switch(event.getAction()){
					case MotionEvent.ACTION_DOWN:
						downX = event.getX();
						return true;
					case MotionEvent.ACTION_UP:
						upX = event.getX();
						// Negative deltaX means the finger moved left. Example: down at 500 and up
						// at 150 gives -350, which exceeds 300 and removes the row; up at 400
						// gives -100, so the row snaps back through swipe(0).
						float deltaX = upX - downX;
						if(Math.abs(deltaX) > MIN_DISTANCE && deltaX < 0){
							swipeRemove();
						}else{
							swipe(0);
						}
						// A release within 5 pixels of the press counts as a tap and opens the
						// message, after the snap-back above.
						if(Math.abs(deltaX) < 5){
							Intent intent = new Intent(MessagesActivity.this, MessageViewActivity.class);
							// indexOf returns the first entry equal to the one at position, which
							// is position itself unless an earlier entry is equal.
							int newPosition = mBroadcastMessageList.indexOf(mBroadcastMessageList.get(position));
							intent.putExtra(MESSAGE_NUMBER, newPosition);
							intent.putExtra("uid", mBroadcastMessageList.get(position).getUID());
							mMessagesRefreshLayout.setRefreshing(false);
							
							startActivity(intent);
						}
						
						// Hands touch interception back to the list once the gesture ends, so
						// vertical scrolling works again.
						if(listView != null){
							listView.requestDisallowInterceptTouchEvent(false);
							motionInterceptDisallowed = false;
						}
						
						return true;
					case MotionEvent.ACTION_MOVE:
						upX = event.getX();
						// Positive when the finger moved left. Example: down at 500, now at 420
						// gives 80, and swipe(-80) shifts the row 80 pixels left.
						float distanceX = downX - upX;
						
						if(Math.abs(distanceX) > MIN_LOCK_DISTANCE && listView != null && !motionInterceptDisallowed){
							listView.requestDisallowInterceptTouchEvent(true);
							motionInterceptDisallowed = true;
						}
						
						swipe((int)-distanceX);
						return true;
					case MotionEvent.ACTION_CANCEL:
						// Returns without resetting the margins; getView resets them the next time
						// the row is bound.
						return false;
				}
				return true;
			}
			 
			private void swipe(int distance){
				// Only zero or negative offsets are applied, so a rightward drag leaves the row
				// where it is.
				if(distance <= 0){
				View animationView = holder.messagesLayout;
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) animationView.getLayoutParams();
				 // Opposite margins move the content sideways without changing its width.
				 params.rightMargin = -distance;
				 params.leftMargin = distance;
				 animationView.setLayoutParams(params);
				}	
			}
			 
			private void swipeRemove(){
				final View animationView = holder.base;
				final int initialHeight = animationView.getMeasuredHeight();
				final int initialLayoutHeight = animationView.getLayoutParams().height;
				// Read from the list at swipe start, while position still matches the row being
				// collapsed.
				final BroadcastMessage swipedMessage = mBroadcastMessageList.get(position);
				
				 Animation anim = new Animation() {
					    @Override
					    protected void applyTransformation(float interpolatedTime, Transformation t) {
					        // Height shrinks in step with the animation, e.g. 120 pixels at
					        // interpolatedTime 0.5 gives 60, and at 1 it reaches 0.
					        animationView.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
					        animationView.requestLayout();
					    }
					 
					    @Override
					    public boolean willChangeBounds() {
					        // Tells the animation system that the view's bounds change, since the
					        // height changes every frame.
					        return true;
					    }
					};
					
					 anim.setAnimationListener(new Animation.AnimationListener(){

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {

							if(currentView == BROADCAST_MESSAGES_VIEW){
								AppTracker.TrackEventArchiveMessage();
							}else{
								AppTracker.TrackEventUnarchiveMessage();
							}
							
							// Uses the message resolved when the swipe started.
							BroadcastMessage messageToBeUpdated = swipedMessage;
							// Archives in the broadcast view and unarchives in the archived view.
							// The record is flagged dirty before the shared context is saved.
							messageToBeUpdated.setArchived(currentView == BROADCAST_MESSAGES_VIEW ? true : false);
							messageToBeUpdated.setRecordDirty(true);
							ManagedObjectContext.getInstance().save();
							
							// Removed by equality, not by index, so the right entry goes even if
							// positions shifted during the 200 ms animation.
							mBroadcastMessageList.remove(messageToBeUpdated);
							// Puts back the original layout height. Without it this row view, once
							// reused for another message, would stay collapsed at 0.
							animationView.getLayoutParams().height = initialLayoutHeight;

						    Toast.makeText(MessagesActivity.this, "Message " + (currentView == BROADCAST_MESSAGES_VIEW ? "archived" : "unarchived"), Toast.LENGTH_SHORT).show();
										
							// Calls the adapter's override, so the empty label appears when the
							// last message is swiped away.
							notifyDataSetChanged();
						}
					
					 });
					 
					 
					 anim.setDuration(200);
					 animationView.startAnimation(anim);
			}
		}
	}
	

	/**
	 * Reloads the message list when the messages have been updated.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// The list is reloaded only if the web action did not end in STATE_FAILED. On failure
			// the current rows stay, but the spinner still stops and refresh is re-enabled.
			if (intent.getAction().equals("com.dranovio.attendee.MESSAGES_UPDATED")) {

				if (DataUpdater.getInstance()
						.getWebActionState("broadcastMsgFromShow.jsp") != NativeWebAction.STATE_FAILED) {

					mBroadcastMessageList.clear();
					mBroadcastMessageList.addAll(ManagedObjectContext
							.getInstance()
							.getAllBroadcastMessagesThatMatchPredicate(
									getFilterPredicate(), ORDER_FIELD,
									ORDER_ASCENDING));
				}
				displayMessagesNotAvailableLabel(mBroadcastMessageList.size());
				messagesListAdapter.notifyDataSetChanged();
				mProgressBar.setVisibility(View.GONE);
				
				mMessagesListView.setVisibility(View.VISIBLE);
				mMessagesListView.invalidate();
				mMessagesRefreshLayout.setEnabled(true);
				setProgressBarVisibility(false);

			}
		}
	};

	/* (non-Javadoc)
	 * @see android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener#onRefresh()
	 */
	@Override
    public void onRefresh() {
        // Builds a new task on each pull and keeps only the newest in mGetDataTask, which
        // onSaveInstanceState may cancel.
        if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.HONEYCOMB) {
			mGetDataTask = new GetDataTask();
			mGetDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
	    } else {
	    	mGetDataTask = new GetDataTask();
	    	mGetDataTask.execute((Void[]) null);
	    }
    }
	
	/*
	 * AsyncTask that reloads the broadcast messages in the background
	 * while the user stays in the current view
	 */
	private class GetDataTask extends AsyncTask<Void, String, Boolean> {

	    @Override
	    protected Boolean doInBackground(Void... params) {
			// The web action runs synchronously on the task's worker thread with this activity as
			// its delegate, so the task returns only after the request finishes.
			BroadcastMessageListWebAction msgAction = new BroadcastMessageListWebAction();
			msgAction.setDelegate(MessagesActivity.this);
			msgAction.executeInSameThread();
			
			// Passes the same key the receiver checks with getWebActionState, so
			// dataUpdateDidFinish runs in the progress callback rather than on the worker thread.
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
	    	// Stops the pull-to-refresh spinner whatever the result; doInBackground always returns
	    	// true.
	    	mMessagesRefreshLayout.setRefreshing(false);
	    	super.onPostExecute(result);
	    }
	}
	
	private String getFilterPredicate() {
		String filterPredicate = null;
		// The archived view filters on archived=1. The broadcast view and any unknown value fall
		// to archived=0.
		switch (currentView) {
		case ARCHIVED_MESSAGES_VIEW:
			filterPredicate = "archived=1";
			break;
		case BROADCAST_MESSAGES_VIEW:
		default:
			filterPredicate = "archived=0";
			break;
		}
		return filterPredicate;
	}
	
	/**
	 * With no sponsor the banner is hidden. With one sponsor it is shown once. With more than one,
	 * a timer rotates them.
	 */
	private void updateSponsor() {
		displayedSponsor = SponsorsManager.getInstance().getNextSponsor();
		if (displayedSponsor != null) {
			bannerUpdater = new Runnable() {
				public void run() {
					displayedSponsor = SponsorsManager.getInstance()
							.getNextSponsor();
					displayBanner();
				}
			};
			TimerTask task = new TimerTask() {
				public void run() {
					// View.post runs bannerUpdater on the UI thread, because TimerTask runs on the
					// timer's own thread.
					adImageView.post(bannerUpdater);
				}
			};
			
			if (SponsorsManager.getInstance().getSponsorCount() > 1) {
				// The null check stops repeated onResume calls from stacking timers. The timer
				// first fires after banner_rotation_duration ms and repeats at that period.
				if (mTimer == null) {
					mTimer = new Timer();
					mTimer.schedule(task, getResources().getInteger(R.integer.banner_rotation_duration), getResources().getInteger(R.integer.banner_rotation_duration));
					displayBanner();
				}
			} else {
				displayBanner();
			}
		}else{
			adImageView.setVisibility(View.GONE);
		}
	}
	
	private void displayBanner() {
		// Ion loads the sponsor image from its server location into the banner view; with no
		// sponsor the view is hidden.
		if (displayedSponsor != null) {
			adImageView.setVisibility(View.VISIBLE);
			Ion.with(this).load(displayedSponsor.getServerLocation())
					.intoImageView(adImageView);
		} else {
			adImageView.setVisibility(View.GONE);
		}
	}
	
	private boolean messagesAreUpdating() 
    { 
        // True only for a signed-in user whose message web action has not yet executed, so the
        // first load is still pending.
        return AttendeeApp.isUserAuthenticated() && !BroadcastMessageListWebAction.hasExecuted();
    }
	
	private void displayMessagesNotAvailableLabel(int mBroadcastMessagesCount){
		
		TextView noMessagesLabel = (TextView) findViewById(R.id.no_messages_label);
		// The label is shown only for a count of 0 and hidden for any other count.
		if (mBroadcastMessagesCount == 0) {
			noMessagesLabel.setVisibility(View.VISIBLE);

		} else {
			noMessagesLabel.setVisibility(View.GONE);

		}
	}
	
	@Override
	protected void onStart() {
		// The screen view is sent before super.onStart on every start, including returns from
		// other activities.
		AnalyticUtil.sendScreenView(getEasyTracker(), getString(R.string.message_screen));
		super.onStart();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	    // The refresh task is cancelled only when the activity is finishing, not on a rotation or
	    // other state save.
	    if(isFinishing() && mGetDataTask != null) {
	    	mGetDataTask.cancel(true);
	    }
	}
	
	/** (non-Javadoc)
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		switch (item.getItemId()) {
		// Both home entries clear the stack back to HomeActivity and finish this activity.
		case android.R.id.home:
			intent = new Intent(this, HomeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();						
			break;
		case R.id.home_menu_item:
			intent = new Intent(this, HomeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			break;
		case R.id.settings_menu_item:
			intent = new Intent(this, SettingsActivity.class);
			startActivity(intent);
			break;
		case R.id.scan_exhibitors_menu_item:
			AppTracker.TrackEventScanExhibitorMessages();
			// The item title goes to CaptureActivity as HOME_TITLE, and the scan is started for a
			// result with request code 0.
			intent = new Intent(this, CaptureActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("HOME_TITLE", item.getTitle());		
			startActivityForResult(intent, 0);		
			break;
		default:
		}
		// Returns true for every item, including ids not handled above.
		return true;
	}
	
	/** (non-Javadoc)
	 * @see android.app.Activity#onPrepareOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Items are only ever made visible here, never hidden.
		if (AttendeeApp.isUserAuthenticated())  
		    menu.findItem(R.id.settings_menu_item).setVisible(true);
		
		menu.findItem(R.id.home_menu_item).setVisible(true);
		
		// Scanning needs a camera, the exhibitor feature turned on and a signed-in user.
		if(getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA) && AttendeeApp.isMyExhibitorEnabled() && AttendeeApp.isUserAuthenticated()){
            menu.findItem(R.id.scan_exhibitors_menu_item).setVisible(true);
		}

		return true;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	   super.onConfigurationChanged(newConfig);

	   // Orientations other than landscape and portrait leave the scale type as it was.
	   if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {	
		   adImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);  
	   }
	   else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
	   {		
		   adImageView.setScaleType(ImageView.ScaleType.FIT_XY);
	   }
	}
	
}
