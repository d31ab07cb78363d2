/*
 * Runs a self-advancing ViewPager carousel of featured items, which it loads through a
 * CursorLoader from the featured-content provider, sorted by sequence. The loader result is kept
 * in a shared cursor field, which the pager adapter, the click handlers and the slide timer all
 * read and reposition. onLoadFinished swaps in the cursor, refreshes the adapter, clamps the
 * current page, starts the advance chain and reports the row count to the listener. Each advance
 * step runs on a Timer thread but posts to a Handler, so page changes and rescheduling happen on
 * the handler's thread. onPause and onDestroy cancel the timer and drop posted steps, and onResume
 * restarts the chain when a cursor is loaded.
 */
package com.dranovio.attendee.fragments;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranovio.attendee.LoginActivity;
import com.dranovio.attendee.OpenWebViewActivity;
import com.dranovio.attendee.R;
import com.dranovio.attendee.VideoPlayerActivity;
import com.dranovio.attendee.provider.AppContract;
import com.koushikdutta.ion.Ion;

import java.util.Timer;
import java.util.TimerTask;

public class FeaturedContentFragment extends Fragment  implements LoaderManager.LoaderCallbacks<Cursor> {

	private static final String LOG_TAG = FeaturedContentFragment.class.getSimpleName();
	private FeaturedContentAdapter featuredContentAdapter;
	private static final int NEXT_SLIDE = 1;
	ViewPager viewPager;
	/**
	 * Null means there is nothing to show. The adapter, the timer and the click handlers all move
	 * this one cursor's position.
	 */
	Cursor featuredContentCursor;
	TimerTask sliderTimerTask;
	/**
	 * Set to null in onPause and onDestroy. scheduleNextSwipe then creates a fresh Timer, because
	 * a cancelled Timer cannot accept new tasks.
	 */
	Timer slideTimer;	
	FeaturedContentListener featuredContentListener;
	public FeaturedContentListener getFeaturedContentListener() {
		return featuredContentListener;
	}

	public void setFeaturedContentListener(
			FeaturedContentListener featuredContentListener) {
		this.featuredContentListener = featuredContentListener;
	}

	/**
	 * The shown page index. Manual swipes update it through the page listener, and auto-advance
	 * updates it too. getNextSwipeInterval reads the duration of this row.
	 */
	int currentPage = 0; 
	
	/**
	 * This Handler is bound to the Looper of the thread that constructs the fragment. Timer
	 * callbacks post here so that ViewPager calls happen on that thread.
	 */
	final Handler slideHandler = new Handler();		
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		
		// Loader id -1. An existing, non-reset loader is restarted so the query runs again;
		// otherwise a new one is initialised.
		if (!getActivity().isFinishing()) {
			Loader<Cursor> loader = getLoaderManager().getLoader(-1);
			if (loader != null && !loader.isReset()) {
				getLoaderManager().restartLoader(-1, null, this);
			} else {
				getLoaderManager().initLoader(-1, null, this);
			}
		}
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.featured_content_fragment, null);
		
        return view;
    }
		
	/**
	 * Called when {@code onCreateView} has returned, but before any saved
	 * state has been restored in to the view. This gives subclasses a chance
	 * to initialize themselves once they know their view hierarchy has been
	 * completely created.
	 *
	 * @param view               The View returned by {@link #onCreateView(android.view.LayoutInflater,
	 *                           android.view.ViewGroup, android.os.Bundle)}.
	 * @param savedInstanceState If non-null, this fragment is being re-constructed
	 */
	@Override
	public void onViewCreated (View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		viewPager = (ViewPager)view.findViewById(R.id.featured_content_viewpager);
		featuredContentAdapter = new FeaturedContentAdapter(getActivity()); 
		
		viewPager.setAdapter(featuredContentAdapter);
		// Keeps currentPage in step with user swipes, so auto-advance continues from the page the
		// user left on.
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int pageNumber) {
				currentPage = pageNumber;
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	class FeaturedContentAdapter extends PagerAdapter {

		Context mContext;
	    LayoutInflater mLayoutInflater;

	    public FeaturedContentAdapter(Context context) {
	        mContext = context;
	        mLayoutInflater = (LayoutInflater) mContext
	                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    }

	    @Override
	    public int getCount() {
	        // A null cursor reports 0 pages, so instantiateItem is not reached for any position.
	        return featuredContentCursor != null?featuredContentCursor.getCount():0;
	    }

	    @Override
	    public boolean isViewFromObject(View view, Object object) {
	        // Pages are keyed by their own root view, which instantiateItem returns after adding
	        // it to the container.
	        return view == ((ViewGroup) object);
	    }

	    @Override
	    public Object instantiateItem(ViewGroup container, int position) {
	    	
	    	View view = null;
	        if (featuredContentCursor != null) {
	        	view = mLayoutInflater.inflate(R.layout.featured_content_layout, container, false);

	            // The cursor is shared, so every read must first move it to this position. The
	            // click handlers move it again because the timer or other pages may have moved it
	            // by then.
	            featuredContentCursor.moveToPosition(position);
	            ImageView imageView = (ImageView)view.findViewById(R.id.featured_image);
	            TextView featuredTitle =  (TextView)view.findViewById(R.id.featured_content_title);
	            TextView featuredSubTitle =  (TextView)view.findViewById(R.id.featured_content_subtitle);
	            ImageView youtubeIcon =  (ImageView)view.findViewById(R.id.youtube_icon);
	            LinearLayout featuredTextContentLayout = (LinearLayout) view.findViewById(R.id.featured_content_text_layout);
	            // The text panel is made visible only when the title or htmlText is non-empty.
	            boolean showTextflag = false;	            
	            Log.d("FeaturedContentFragment", "Loading : " +  featuredContentCursor.getString(featuredContentCursor.getColumnIndex("type")));

	            if (!TextUtils.isEmpty(featuredContentCursor.getString(featuredContentCursor.getColumnIndex("title")))) {
		            featuredTitle.setText(featuredContentCursor.getString(featuredContentCursor.getColumnIndex("title")));
		            featuredTitle.setVisibility(View.VISIBLE);
		            showTextflag = true;		            
	            }

	            if (!TextUtils.isEmpty(featuredContentCursor.getString(featuredContentCursor.getColumnIndex("htmlText")))) {
		            featuredSubTitle.setText(featuredContentCursor.getString(featuredContentCursor.getColumnIndex("htmlText")));
		            featuredSubTitle.setVisibility(View.VISIBLE);
		            showTextflag = true;		            
	            }
	            
	            if (showTextflag) {
		            featuredTextContentLayout.setVisibility(View.VISIBLE);
	            }	            	            

	            
	            
	            String featuredContentType = featuredContentCursor.getString(featuredContentCursor.getColumnIndex("type"));
	            final String featuredURL = featuredContentCursor.getString(featuredContentCursor.getColumnIndex("url"));
	            
	            // The type must be non-null, because a switch on a null String throws
	            // NullPointerException. Unlisted types get no image and no click action.
	            switch (featuredContentType) {
				case "TEXT":
					Ion.with(getActivity())
					.load(featuredContentCursor.getString(featuredContentCursor.getColumnIndex("image")))
					.intoImageView(imageView);

					// Opens the item's htmlText and title in the web view screen.
					view.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							featuredContentCursor.moveToPosition(position);
							Intent webIntent = new Intent(getActivity(), OpenWebViewActivity.class);
							webIntent.putExtra("HTML", featuredContentCursor.getString(featuredContentCursor.getColumnIndex("htmlText")));
							webIntent.putExtra("TITLE", featuredContentCursor.getString(featuredContentCursor.getColumnIndex("title")));
							getActivity().startActivity(webIntent);
						}
					});

					break;
				case "SHOWLOGO":
					Ion.with(getActivity())
					.load(featuredContentCursor.getString(featuredContentCursor.getColumnIndex("image")))
					.intoImageView(imageView);
					
					// With a non-empty url, a tap opens the login screen; the url itself is not
					// passed.
					if (!TextUtils.isEmpty(featuredURL)) {
						view.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent webIntent = new Intent(getActivity(), LoginActivity.class);
								getActivity().startActivity(webIntent);
							}
						});						
					}
					break;
				case "VIDEO":
					if (!TextUtils.isEmpty(featuredURL)) {
						Uri uri = Uri.parse(featuredURL);
						youtubeIcon.setVisibility(View.VISIBLE);
						// The thumbnail and player key come from the v query parameter. For
						// example, ...watch?v=abc123 gives abc123 and a thumbnail at
						// .../vi/abc123/sddefault.jpg. A VIDEO item without a url gets no image,
						// but the play icon stays hidden.
						final String youtubeVideoKey = uri.getQueryParameter("v");
						Ion.with(getActivity())
						.load("http://img.youtube.com/vi/" + youtubeVideoKey + "/sddefault.jpg")
						.intoImageView(imageView);
						imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
						view.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent youtubeIntent = new Intent(getActivity(), VideoPlayerActivity.class);
								youtubeIntent.putExtra("YOUTUBE_VIDEO_KEY", youtubeVideoKey);
								startActivity(youtubeIntent);
							}
						});						
					}
					
					break;
				case "SPONSOR":
				case "IMAGE":
					Ion.with(getActivity())
					.load(featuredContentCursor.getString(featuredContentCursor.getColumnIndex("image")))
					.intoImageView(imageView);
					
					// The tap opens the url in the web view with a fade transition. featuredURL is
					// captured when the page is built, while the title is read from the cursor at
					// tap time.
					if (!TextUtils.isEmpty(featuredURL)) {
						view.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								featuredContentCursor.moveToPosition(position);
								Intent webIntent = new Intent(getActivity(), OpenWebViewActivity.class);
								webIntent.putExtra("URL", featuredURL);
								webIntent.putExtra("TITLE", featuredContentCursor.getString(featuredContentCursor.getColumnIndex("title")));
								getActivity().startActivity(webIntent);
								getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
								
							}
						});						
					}
					
					break;

				default:
					break;
				}	       

	            // The page is added before it is returned as the key. When the cursor is null,
	            // nothing is added and null is returned.
	            container.addView(view);

	        }
	        return view;
	    }

	    @Override
	    public void notifyDataSetChanged() {
	    	super.notifyDataSetChanged();
	    }
	    
	    @Override
	    public void destroyItem(ViewGroup container, int position, Object object) {
	        // The page root must be a ViewGroup, or this cast fails.
	        container.removeView((ViewGroup) object);
	    }
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The rows are ordered by the sequence column, so the pager shows items in ascending
        // sequence.
        return new CursorLoader(getActivity(), AppContract.FeaturedContent.CONTENT_URI,
                FeaturedContentQuery.PROJECTION, null, null,
                "sequence");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// Collects the quoted uids only for logging. For example, rows a and b give 'a','b', with
		// the trailing comma removed.
		String uid = "";
		// Only a non-empty result replaces the cursor and starts advancing. A null or empty result
		// clears the cursor, stops advancing and reports a count of 0.
		if(data != null && data.getCount() > 0){
    		int rowsAffected = data.getCount();
    		data.moveToFirst();
			for(String c : data.getColumnNames())
				Log.e(LOG_TAG, "column:"+ c + ":" + data.getCount());
    		do{
    			uid += "'" + data.getString(data.getColumnIndex("uid"))+"',";
    		}while(data.moveToNext());
    		if(uid.length()>0){
    			uid = uid.substring(0, uid.length()-1);
    		}else{
    			uid = "";
    		}
    		Log.e(LOG_TAG, "onLoadFinished:"+uid);
    		featuredContentCursor = data;		
    		featuredContentAdapter.notifyDataSetChanged();
			// A smaller result set can leave the index past the end. For example, page 5 with 3
			// rows resets to 0, which keeps getNextSwipeInterval's moveToPosition in range.
			if (currentPage >= data.getCount()) {
				currentPage = 0;
			}
			// Replaces any pending step, so a reload does not start a second advance chain.
			scheduleNextSwipe();
			
			if (featuredContentListener != null) {
				featuredContentListener.notifyFeaturedContentUpdated(data.getCount());
			}			

    	}else {
			// Stops the chain: the pending timer task and any already-posted step are dropped. The
			// Timer object itself is kept.
			if (sliderTimerTask != null) {
				sliderTimerTask.cancel();
			}
			slideHandler.removeCallbacksAndMessages(null);
			featuredContentCursor = null;
			featuredContentAdapter.notifyDataSetChanged();
			if (featuredContentListener != null) {
				featuredContentListener.notifyFeaturedContentUpdated(0);
			}			
		}
		Log.d(LOG_TAG, "onLoadFinished");
		
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		
	}

	/**
	 * Each step advances the page with wraparound, then schedules the next step from the new
	 * page's duration, so every page stays up for its own duration. For example, with durations 5
	 * and 3, page 0 shows for 5 s, page 1 for 3 s, and then it wraps back to 0.
	 */
	private void scheduleNextSwipe() {
		if (sliderTimerTask != null) {
			sliderTimerTask.cancel();
		}
	    sliderTimerTask = new TimerTask() {
			
			@Override
			public void run() {
				slideHandler.post(new Runnable() {
					
					@Override
					public void run() {
						
			            if (featuredContentCursor != null) {
			            	
			            	currentPage++;

				            if (currentPage >= featuredContentCursor.getCount()) {
				            	currentPage = 0;
			            	}
			            	if (viewPager != null) {
			            		viewPager.setCurrentItem(currentPage);
			            	}
			            }
						scheduleNextSwipe();
					}
				});
				
				
			}
		};
		
		if (slideTimer == null) {
			slideTimer = new Timer();
		}
		
		// Durations are in seconds. A duration of 0, or a closed cursor, gives a delay of 0, and
		// the step runs at once.
		slideTimer.schedule(sliderTimerTask, getNextSwipeInterval() * 1000);
	}

	private int getNextSwipeInterval() {
		int interval = 0;
		
	    if (featuredContentCursor != null && !featuredContentCursor.isClosed()) {
	    	// Moves the shared cursor to currentPage before reading its duration.
	    	featuredContentCursor.moveToPosition(currentPage);
	    	interval = featuredContentCursor.getInt(featuredContentCursor.getColumnIndex("duration"));
	    }
	    return interval;
	}
	
	/**
	 * The timer is cancelled and dropped here. onResume creates a new Timer and restarts advancing.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (slideTimer != null) {
			slideTimer.cancel();
		}
		// Drops a step that was posted before the cancel, so it cannot reschedule while the
		// fragment is paused.
		slideHandler.removeCallbacksAndMessages(null);
		
		if (slideTimer != null) {
			slideTimer = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// scheduleNextSwipe creates the Timer when it is needed. The check below covers the case
		// where no cursor is loaded yet.
		if (featuredContentCursor != null && !featuredContentCursor.isClosed()) {
			scheduleNextSwipe();
		}
		
		if (slideTimer == null) {
			slideTimer = new Timer();
		}		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	    
		if (slideTimer != null) {
			slideTimer.cancel();
			slideTimer = null;
		}
		// Nulling the adapter means a load that finishes after destruction has no adapter to
		// notify.
		slideHandler.removeCallbacksAndMessages(null);
		
		featuredContentAdapter = null;
	}
		
	/**
	 * Called after every load with the row count, which is 0 for a null or empty result.
	 */
	public interface FeaturedContentListener {
		void notifyFeaturedContentUpdated(int featuredContentCount);	
	}

	/**
	 * Builds a black page with a full-size embedded player iframe for the key, with autoplay,
	 * video info and controls turned off through query parameters.
	 */
	public String getHTMLForVideoPlayer(String youtubeVideoKey) {
		return "<body style=\"background-color:#000000;\"><iframe style=\"background-color:#000000;border: 0; width: 100%; height: 100%; padding:0px; margin:0px\" type=\"text/html\" src=\"http://www.youtube.com/embed/"+youtubeVideoKey+"?autoplay=0&showinfo=0&controls=0\" frameborder=\"0\"></body></iframe>";
	}
	
	/**
	 * These are the columns read by name in the adapter, the timer and onLoadFinished. A name
	 * missing here gives getColumnIndex -1 for that read.
	 */
	public interface FeaturedContentQuery {
		String[] PROJECTION = {
				"uid", 
				"duration",
				"image",
				"sequence",
				"htmlText",
				"title",
				"type",
				"url"
			
		};
	}
	
}
