/*
 * Shows the activity feed as a list drawn from a shared feed manager singleton, with a local
 * placeholder web page that fades out once items exist and fades back in during a pull-to-refresh.
 * The fragment becomes the manager's delegate in onResume and stops being it in onPause. While it
 * is the delegate, notifyFeedsUpdated rebuilds the adapter's snapshot on the UI thread, and a
 * feeds-updated broadcast asks the manager to reload. Results from Facebook, Twitter, Google
 * account picking and the filter screen all arrive through onActivityResult. Social logins write
 * usernames into the attendee's provider row, and the filter result narrows the list to the chosen
 * feed ids.
 */
package com.dranovio.attendee.fragments;

import android.accounts.AccountManager;
import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dranovio.attendee.AttendeeApp;
import com.dranovio.attendee.AttendeeAppConstants;
import com.dranovio.attendee.FilterActivity;
import com.dranovio.attendee.HomeActivity;
import com.dranovio.attendee.R;
import com.dranovio.attendee.models.FeedItem;
import com.dranovio.attendee.models.UserProfile;
import com.dranovio.attendee.provider.AppContract;
import com.dranovio.attendee.util.AppTracker;
import com.dranovio.attendee.util.FeedUtils;
import com.dranovio.attendee.util.FeedViewFactory;
import com.dranovio.attendee.util.FeedsManager;
import com.dranovio.attendee.util.GCMUtils;
import com.dranovio.attendee.util.GoogleAuthenticationManager;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.twitter.sdk.android.Twitter;

import java.util.ArrayList;

import org.json.JSONObject;

public class FeedFragment extends Fragment
        implements FeedsManager.FeedManagerDelegate, SwipeRefreshLayout.OnRefreshListener,
        FeaturedContentFragment.FeaturedContentListener {

    private static final String LOG_TAG = FeedFragment.class.getSimpleName();
    private RecyclerView mFeedRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private FeedAdapter mFeedAdapter;
    private SwipeRefreshLayout mSessionRefreshLayout;
    /**
     * Feed ids to narrow the list to, some with a "_hashtag" suffix. The menu handler rebuilds it
     * from the feed table, the filter screen's result replaces it, and onDestroy sets it to null.
     */
    private ArrayList<String> selectedFeeds = new ArrayList<>();
    private FrameLayout featuredContentFragmentLayout;
    private FeaturedContentFragment featuredContentFragment;
    /**
     * Taken from the application context when the fragment is constructed, so it does not depend
     * on the fragment being attached.
     */
    private final ContentResolver mContentResolver = AttendeeApp.getContext().getContentResolver();
    /**
     * Reused by updateUserProfile, which adds one operation, applies it and clears the list, so it
     * is empty between calls.
     */
    private ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
    private CallbackManager callbackManager;
    /**
     * Non-null only after the featured child fragment has been added, and
     * notifyFeaturedContentUpdated uses that as its precondition. Each later show or hide replaces
     * it with a fresh transaction.
     */
    FragmentTransaction fragmentTransaction;
    private WebView webView;

    /**
     * Only the receiver below synchronizes on this object, so it serializes that receiver's own
     * reload requests and nothing else.
     */
    final private Object lock = new Object();
    /**
     * Registered in onResume for the feeds-updated action and removed in onPause. Each broadcast
     * asks the manager to reload, and the results come back through notifyFeedsUpdated.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            synchronized (lock) {
                FeedsManager.getInstance().getData();
            }
        }
    };

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // getResources needs the fragment attached to an activity, so the icon is only changed
        // while attached.
        if(isAdded()) {
            menu.findItem(R.id.filter_menu_item).setVisible(true);
            // Uses the reset-style icon when FeedUtils reports an active feed filter, and the
            // plain filter icon otherwise.
            menu.findItem(R.id.filter_menu_item).setIcon(FeedUtils.isFeedFiltered() ? getResources().getDrawable(R.drawable.icon_actionbar_filter_reset_off) : getResources().getDrawable(R.drawable.icon_actionbar_filter_off));
        }
    }

    /**
     * The framework re-creates fragments through this no-argument constructor. Enabling the
     * options menu here makes onPrepareOptionsMenu and onOptionsItemSelected run for this
     * fragment.
     */
    public FeedFragment() {
        // Required empty public constructor
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_feed, container, false);

        setHasOptionsMenu(true);
        mFeedRecyclerView = (RecyclerView) rootView.findViewById(R.id.feed_recycler_view);
        mSessionRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.sessionRefreshLayout);
        featuredContentFragmentLayout = (FrameLayout) rootView.findViewById(R.id.featured_content_fragment_layout);
        mSessionRefreshLayout.setOnRefreshListener(this);

        webView = (WebView) rootView.findViewById(R.id.placeholder_webview);
        // Placeholder page bundled in the app's assets. It stays visible until the list has items.
        webView.loadUrl("file:///android_asset/placeholder.html");
        webView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true only for ACTION_MOVE consumes drags so the page cannot scroll,
                // while taps and other events still reach the web view.
                return (event.getAction() == MotionEvent.ACTION_MOVE);
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @SuppressLint("NewApi")
            public void onPageFinished(WebView view, String url) {
                if(getActivity() != null) {
                    // Pushes the toolbar color into the page's setBackgroundColor script once the
                    // page has loaded. For an opaque color, toHexString gives eight digits such as
                    // "ff3366cc", and substring(2) drops the alpha to send "#3366cc". The activity
                    // check is there because getResources needs an attached fragment.
                    webView.loadUrl("javascript:setBackgroundColor(\"#" + Integer.toHexString(getResources().getColor(R.color.toolbarBackgroundColor)).substring(2) + "\")");
                }
            }
        });

        mFeedRecyclerView.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(getActivity());
        mFeedRecyclerView.setLayoutManager(mLayoutManager);

        // The adapter takes its snapshot of the feeds when it is constructed, here while the view
        // is built.
        mFeedAdapter = new FeedAdapter();
        mFeedRecyclerView.setAdapter(mFeedAdapter);

        ((HomeActivity) getActivity()).setTitle("Activity Feed");

        callbackManager = CallbackManager.Factory.create();
        // Facebook delivers its login result only when the result is forwarded through
        // callbackManager.onActivityResult, which happens in onActivityResult below.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        if(loginResult != null) {
                            // After a successful login, a Graph "me" request fetches the user's id
                            // and name fields asynchronously with the new access token.
                            GraphRequest request = GraphRequest.newMeRequest(
                                    loginResult.getAccessToken(),
                                    new GraphRequest.GraphJSONObjectCallback() {
                                        @Override
                                        public void onCompleted(JSONObject object, GraphResponse response) {
                                            FacebookRequestError error = response.getError();
                                            if (error == null) {
                                                String firstName = object.optString("first_name");
                                                String lastName = object.optString("last_name");
                                                // The empty checks keep each part a plain string
                                                // before they are joined with a space. When both
                                                // parts are empty, the stored username is a single "
                                                // ".
                                                firstName = TextUtils.isEmpty(firstName) ? "" : firstName;
                                                lastName = TextUtils.isEmpty(lastName) ? "" : lastName;
                                                ContentValues facebookValues = new ContentValues();
                                                facebookValues.put("facebook_username", firstName + " " + lastName);
                                                updateUserProfile(facebookValues);
                                                AttendeeApp.setAttendeeFacebookId(object.optString("id"));
                                                // Redraws the bound rows after the Facebook id is
                                                // stored. The adapter can be null here because
                                                // onDestroy clears it before the request completes.
                                                if(mFeedAdapter != null)
                                                   mFeedAdapter.notifyDataSetChanged();
                                            }
                                        }
                                    });
                            request.executeAsync();
                        }
                        // This toast runs as soon as login succeeds, even when loginResult is null
                        // and before the profile request has finished.
                        Toast.makeText(getActivity(), "Successfully logged into Facebook", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Toast.makeText(getActivity(), exception.getMessage(),
                                Toast.LENGTH_LONG).show();
                    }
                }
        );

        // Starts loading feeds. The results reach this fragment through notifyFeedsUpdated only
        // once onResume has made it the manager's delegate.
        FeedsManager.getInstance().getData();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The featured cursor is used only for its row count and is closed on both branches.
        Cursor cursor = FeedUtils.getFeaturedContentCursor();

        if(cursor != null) {
            if(cursor.getCount() > 0) {
                featuredContentFragmentLayout.setVisibility(View.VISIBLE);
                featuredContentFragment = new FeaturedContentFragment();
                fragmentTransaction = getChildFragmentManager().beginTransaction();
                // Adds the child under the tag "featuredContentFragment". Keeping the transaction
                // in the field marks the child as added for notifyFeaturedContentUpdated.
                fragmentTransaction.add(featuredContentFragmentLayout.getId(), featuredContentFragment, "featuredContentFragment");
                fragmentTransaction.commit();
            } else {
                featuredContentFragmentLayout.setVisibility(View.GONE);
            }

            cursor.close();
        } else {
            featuredContentFragmentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Holds the row's placeholder layout, into which each bound feed item's view is inserted.
     */
    private class FeedViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout mViewPlaceHolderLayout;

        public FeedViewHolder(View itemView) {
            super(itemView);

            mViewPlaceHolderLayout = (LinearLayout) itemView.findViewById(R.id.view_placeholder);
        }
    }

    private class FeedAdapter extends RecyclerView.Adapter<FeedViewHolder> {

        /**
         * Snapshot of the sorted feeds, taken when the adapter is constructed. An empty selection
         * is passed as null and a non-empty one as the list of ids, so the count and positions
         * reflect this array until updateList replaces it.
         */
        Object[] feedsList = FeedsManager.getInstance().getSortedFeeds(selectedFeeds.size() > 0 ? selectedFeeds : null).toArray();

        public FeedAdapter() {

        }

        @Override
        public FeedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // create a new view
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.feed_view_placeholder, parent, false);

            return new FeedViewHolder(v);
        }

        @Override
        public void onBindViewHolder(FeedViewHolder holder, int position) {

            // Holders are recycled, so the previous item's view must be removed first. Otherwise
            // it would stay next to the new one.
            holder.mViewPlaceHolderLayout.removeAllViews();
            // A new view is built on every bind from the item's type. The cast relies on the
            // manager's sorted feeds holding FeedItem objects.
            holder.mViewPlaceHolderLayout.addView(FeedViewFactory.getViewForType(getActivity(), (FeedItem) feedsList[position]));
        }

        @Override
        public int getItemCount() {
            return feedsList.length;
        }

        /**
         * The parameter shadows the fragment's selectedFeeds field. notifyFeedsUpdated passes
         * null, which rebuilds without the chosen filter even though the field keeps it.
         */
        private void updateList(ArrayList<String> selectedFeeds) {
            feedsList = FeedsManager.getInstance().getSortedFeeds(selectedFeeds).toArray();
            // The fade starts only when there are items and the placeholder is still showing, so
            // repeated updates do not restart it.
            if(feedsList.length > 0 && webView.getVisibility() == View.VISIBLE) {



                webView.animate().alpha(0).setDuration(600).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Alpha 0 alone would leave the web view taking space and touches, so it
                        // is set to GONE once the fade ends.
                        webView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });

            }

            // RecyclerView throws if notified while it is computing layout, so the notify is
            // skipped in that case.
            if (!mFeedRecyclerView.isComputingLayout()) {
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public void notifyFeedsUpdated(final boolean shouldUpdateData) {

        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mFeedAdapter != null) {

                        if (shouldUpdateData) {
                            mFeedAdapter.updateList(null);
                            mSessionRefreshLayout.setRefreshing(FeedsManager.getInstance().isLoading());
                            mSessionRefreshLayout.setOnRefreshListener(FeedFragment.this);
                        } else {
                            mFeedAdapter.notifyDataSetChanged();
                        }
                    }
                }
            });

        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Requires arguments that carry DISPLAY_NAME, or getArguments returns null and this line
        // throws.
        AppTracker.trackPageScreenForMenu(getArguments().getString("DISPLAY_NAME"));

        // Paired with setFeedManagerDelegate(null) in onPause, so manager callbacks arrive only
        // while the fragment is resumed.
        FeedsManager.getInstance().setFeedManagerDelegate(this);

        if(featuredContentFragment != null) {
            // The child's lifecycle hooks are called directly, and its listener is set here and
            // cleared in onPause.
            featuredContentFragment.onResume();
            featuredContentFragment.setFeaturedContentListener(this);
        }

        IntentFilter intentFilter = new IntentFilter("com.dranovio.attendee.FEEDS_UPDATED");
        // Paired with removeObserver in onPause, so broadcasts only trigger reloads while the
        // fragment is resumed.
        AttendeeApp.addObserver(broadcastReceiver, intentFilter);

        if(mFeedAdapter != null)
        mFeedAdapter.notifyDataSetChanged();

        // After 1200 ms, if the adapter already has items, the placeholder fades out over 600 ms
        // and is then set to GONE. This covers lists that were loaded before the fragment resumed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mFeedAdapter != null && mFeedAdapter.getItemCount() > 0) {

                    webView.animate().alpha(0).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            webView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    }).setDuration(600);


                }
            }
        }, 1200);

        // Registration is requested once. The flag is set right after the call, whatever the
        // registration's outcome.
        if (!AttendeeApp.isGCMRegistered()) {
            GCMUtils.GCMRegistration(this.getActivity());
            AttendeeApp.setIsGCMRegistered(true);
        }
    }

    /**
     * Pull-to-refresh shows the placeholder and fades it in over 600 ms. Only when that fade ends
     * is the server update requested, and its results come back through notifyFeedsUpdated, whose
     * updateList fades the placeholder out again.
     */
    @Override
    public void onRefresh() {
        webView.setVisibility(View.VISIBLE);
        webView.animate().setDuration(600).alpha(1).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

                FeedsManager.getInstance().updateServerFeedData();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    @Override
    public void notifyFeaturedContentUpdated(int size) {
        // A report of zero items hides the featured child and any other size shows it. Both need
        // the child to have been added, which a non-null transaction field marks.
        if(featuredContentFragment != null && fragmentTransaction != null && size == 0) {
            // A committed transaction cannot be committed again
            fragmentTransaction = getChildFragmentManager().beginTransaction();
            fragmentTransaction.hide(featuredContentFragment);
            fragmentTransaction.commit();
        } else if(featuredContentFragment != null && fragmentTransaction != null) {
            fragmentTransaction = getChildFragmentManager().beginTransaction();
            fragmentTransaction.show(featuredContentFragment);
            fragmentTransaction.commit();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Twitter result is forwarded only when the request code matches its auth client. If a
        // session then exists, its username is stored.
        if (AttendeeApp.getTwitterAuthClient() != null && requestCode == AttendeeApp.getTwitterAuthClient().getRequestCode()) {
        AttendeeApp.getTwitterAuthClient().onActivityResult(requestCode, resultCode, data);

            if (Twitter.getSessionManager().getActiveSession() != null) {
                ContentValues twitterValues = new ContentValues();
                twitterValues.put("twitter_username", Twitter.getSessionManager().getActiveSession().getUserName());
                updateUserProfile(twitterValues);
            }
        }

        if (requestCode == GoogleAuthenticationManager.REQUEST_CODE_PICK_ACCOUNT) {
            // Receiving a result from the AccountPicker
            if (resultCode == Activity.RESULT_OK) {
                // On RESULT_OK, data is assumed to carry the chosen account name.
                String mEmail = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                Log.d("Google---", "email : " + mEmail);
                // With the account name acquired, go get the auth token.
                GoogleAuthenticationManager.getInstance().setName(mEmail);
                // Passes the chosen account name to the authentication manager, then asks it to
                // fetch the token.
                GoogleAuthenticationManager.getInstance().refreshToken(getActivity());
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // The account picker dialog closed without selecting an account.
                // Notify users that they must pick an account to proceed.
                Toast.makeText(getActivity(), "Cancelled", Toast.LENGTH_SHORT).show();
            }
        }

        // A retried account pick gets the same handling as the first pick.
        if (requestCode == GoogleAuthenticationManager.RETRY_PICK_ACCOUNT) {
            // Receiving a result from a retried account pick, try auth again
            if (resultCode == Activity.RESULT_OK) {
                String mEmail = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                Log.d("Google---", "email : " + mEmail);
                GoogleAuthenticationManager.getInstance().setName(mEmail);
                GoogleAuthenticationManager.getInstance().refreshToken(getActivity());
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // The account picker dialog closed without selecting an account.
                // Notify users that they must pick an account to proceed.
                Toast.makeText(getActivity(), "Cancelled", Toast.LENGTH_SHORT).show();
            }
        }

        // The result is forwarded to Facebook before this callback is registered, so the callback
        // serves later logins and not the one just delivered. It stores the profile's full name
        // instead of first and last names.
        if(callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
            LoginManager.getInstance().registerCallback(callbackManager,
                    new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            if (loginResult != null) {
                                GraphRequest request = GraphRequest.newMeRequest(
                                        loginResult.getAccessToken(),
                                        new GraphRequest.GraphJSONObjectCallback() {
                                            @Override
                                            public void onCompleted(JSONObject object, GraphResponse response) {
                                                Log.d("FacebookProfile", "" + response.getJSONObject());
                                                FacebookRequestError error = response.getError();
                                                if (error == null) {
                                                    String id = object.optString("id");
                                                    String userName = object.optString("name");
                                                    ContentValues facebookValues = new ContentValues();
                                                    facebookValues.put("facebook_username", userName);
                                                    updateUserProfile(facebookValues);
                                                    AttendeeApp.setAttendeeFacebookId(id);
                                                    Log.d("FacebookProfile", "id: " + id + "||name : " + userName);
                                                    // Unlike the first callback, this one shows its
                                                    // toast only after the profile has been fetched and
                                                    // stored.
                                                    Toast.makeText(getActivity(), "Successfully logged into Facebook", Toast.LENGTH_LONG).show();
                                                }
                                            }
                                        });
                                request.executeAsync();
                            }
                        }

                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onError(FacebookException exception) {
                            Toast.makeText(getActivity(), exception.getMessage(),
                                    Toast.LENGTH_LONG).show();
                        }
            });

        }

        switch (requestCode) {
            case AttendeeAppConstants.FEED_FILTER_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    // The filter screen's result replaces the selection entirely. data is assumed
                    // non-null on RESULT_OK.
                    selectedFeeds = data.getStringArrayListExtra("selectedFilters");
                    for (String uid : selectedFeeds) {
                        Log.e("onActivityRes:", uid + "");
                    }
                    // onActivityResult already runs on the main thread, so runOnUiThread executes
                    // the runnable immediately.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mFeedAdapter.updateList(selectedFeeds);
                            mFeedAdapter.notifyDataSetChanged();
                        }
                    });
                }
                break;
        }
        // Redraws after every result, which requires the adapter, and so the view, to exist.
        mFeedAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        switch (item.getItemId()) {
            case R.id.filter_menu_item:
                // Rebuilds the selection from the stored feed table, so the filter screen opens
                // with the current filter state.
                Cursor cursor = FeedUtils.getFeedCursor();
                selectedFeeds.clear();
                if(cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        String uid = cursor.getString(cursor.getColumnIndex("uid"));
                        String hashtag = cursor.getString(cursor.getColumnIndex("hashtag"));
                        if (!TextUtils.isEmpty(uid)) {
                            boolean feedFiltered = cursor.getInt(cursor.getColumnIndex("feedFiltered")) > 0 ? true : false;
                            boolean hashTagFiltered = cursor.getInt(cursor.getColumnIndex("hashTagFiltered")) > 0 ? true : false;

                            // When the hashtag filter is on, the id gets the hashtag appended. For
                            // example, uid "42" with hashtag "news" becomes "42_news".
                            if(!TextUtils.isEmpty(hashtag) && hashTagFiltered)
                                uid = uid + "_" + hashtag;

                            // Rows with neither flag set are left out, and the contains check
                            // keeps an id from being added twice when several rows share it.
                            if(!selectedFeeds.contains(uid) && (feedFiltered || hashTagFiltered))
                                selectedFeeds.add(uid);
                        }
                    } while (cursor.moveToNext());
                }
                // Closed outside the loop's guard, so the cursor is also closed when it has no
                // rows.
                if(cursor != null)
                    cursor.close();
                Intent filterIntent  = new Intent(getActivity(), FilterActivity.class);
                filterIntent.putStringArrayListExtra("selectedFilters", selectedFeeds);
                filterIntent.putExtra("filterPageType", AttendeeAppConstants.FEEDS_FILTERS);
                // The chosen filters come back in onActivityResult under the same request code and
                // extra name.
                startActivityForResult(filterIntent, AttendeeAppConstants.FEED_FILTER_REQUEST_CODE);
                break;
        }

        // Returns true for every item, not only the filter item.
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Undoes the registrations made in onResume, so feed reloads and featured callbacks stop
        // while paused.
        AttendeeApp.removeObserver(broadcastReceiver);

        FeedsManager.getInstance().setFeedManagerDelegate(null);
        if(featuredContentFragment != null) {
            featuredContentFragment.onPause();
            featuredContentFragment.setFeaturedContentListener(null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the manager's shared feeds and drops the adapter, selection and child references.
        // After this, the adapter null checks above skip their work.
        FeedsManager.getInstance().clearFeeds();
        mFeedAdapter = null;
        selectedFeeds = null;
        featuredContentFragment = null;
    }

    /**
     * Stores social usernames in the current user's attendee row. The profile with uid "-1" is
     * used when getMyUserProfile returns null. No update is made when neither profile is found or
     * the one found is a new record.
     */
    private void updateUserProfile(ContentValues values) {
        UserProfile userProfile = UserProfile.getMyUserProfile();
        if (userProfile == null) {
            userProfile = UserProfile.findUserProfileByUid("-1");
        }

        if (userProfile != null && !userProfile.isNewRecord()) {
            //Add to batch
            batch.add(
                    ContentProviderOperation
                            .newUpdate(AppContract.addCallerIsSyncAdapterParameter(AppContract.Attendee.buildAttendeeUri(userProfile.getUid())))
                            .withValues(values)
                            .build()
            );
            try {
                // A failed batch is only printed. The batch is still cleared and the change
                // notification still sent.
                mContentResolver.applyBatch("com.dranovio.csattendee.e837a", batch);
            } catch (RemoteException | OperationApplicationException e) {
                e.printStackTrace();
            }

            batch.clear();
            // Passing false for syncToNetwork lets observers of the attendee URI reload without
            // asking for a network sync.
            mContentResolver.notifyChange(AppContract.Attendee.CONTENT_URI, null, false);
        }
    }
}
