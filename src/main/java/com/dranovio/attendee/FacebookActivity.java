/*
 * Shows one Facebook post with its comments and lets the user add a comment. onCreate reads the
 * post id, author image URL and author name from intent extras, then starts two asynchronous Graph
 * API requests. One fetches the post fields and adds a view built by FeedViewFactory to the
 * container; the other fills commentsList, which backs CommentsAdapter. postComment sends a POST
 * to the post's comments edge and on success appends a local entry to that same list. Once
 * comments exist, the comments label toggles the screen between the post and the comment list
 * through showComments.
 */
package com.dranovio.attendee;

import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dranovio.attendee.ui.SpeakerCardLayout;
import com.dranovio.attendee.ui.WrapContentLinearLayoutManager;
import com.dranovio.attendee.util.FacebookUtils;
import com.dranovio.attendee.util.FeedViewFactory;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;

import java.util.ArrayList;

import org.json.JSONObject;

public class FacebookActivity extends CSAMenuActivity {

    private LinearLayout facebookContainer;
    private TextView likeButton;
    private TextView commentButton;
    private TextView shareButton;
    private TextView commentsLabel;
    private RecyclerView commentsRecyclerView;
    private String facebookPostId;
    private TextView viewButton;
    private WrapContentLinearLayoutManager mLayoutManager;
    private String facebookUserImageUrl;
    private String facebookUserName;
    private boolean showComments;
    private NestedScrollView nestedScrollView;
    private LinearLayout commentsLayout;
    private ArrayList<FacebookUtils.Comment> commentsList;
    private EditText commentBox;
    private ProgressBar progressBar;

    private CommentsAdapter commentsAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (getIntent().getExtras().containsKey("FACEBOOK_POST_ID")) {
            facebookPostId = getIntent().getStringExtra("FACEBOOK_POST_ID");
            facebookUserImageUrl = getIntent().getStringExtra("FACEBOOK_USER_IMAGE_URL");
            facebookUserName = getIntent().getStringExtra("FacebookUsername");
        } else finish();
        facebookContainer = (LinearLayout) findViewById(R.id.facebook_container);
        likeButton = (TextView) findViewById(R.id.like_button);
        commentButton = (TextView) findViewById(R.id.bottom_comment_button);
        shareButton = (TextView) findViewById(R.id.share_button);
        commentsRecyclerView = (RecyclerView) findViewById(R.id.comments_recyclerview);
        nestedScrollView = (NestedScrollView) findViewById(R.id.facebook_nested_scrollview);
        commentsLayout = (LinearLayout) findViewById(R.id.comments_layout);
        mLayoutManager = new WrapContentLinearLayoutManager(this);
        commentsRecyclerView.setLayoutManager(mLayoutManager);
        commentsLabel = (TextView) findViewById(R.id.comments_label);
        commentBox = (EditText) findViewById(R.id.comment_edittext);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        nestedScrollView.setNestedScrollingEnabled(false);
        // The post and comment requests run at the same time and may finish in either order; each
        // fills its own views and then scrolls to the bottom.
        initiateFacebookPost();
        initiateComments();
    }

    private void initiateFacebookPost() {
        AccessToken accessToken;
        // With no logged-in user, an app-level token is built from string resources so the post
        // itself can still load; comments are requested only with a current user token.
        if (AccessToken.getCurrentAccessToken() == null) {
            accessToken = new AccessToken(AttendeeApp.getContext().getResources().getString(R.string.facebook_app_id) + "|" + AttendeeApp.getContext().getResources().getString(R.string.facebook_app_secret),
                    AttendeeApp.getContext().getResources().getString(R.string.facebook_app_id), AttendeeApp.getContext().getResources().getString(R.string.facebook_app_id),
                    null, null, null, null,
                    null);
        } else accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null) {
            GraphRequest request = GraphRequest.newGraphPathRequest(
                    accessToken, "/" + facebookPostId, new GraphRequest.Callback() {
                        @Override
                        public void onCompleted(GraphResponse response) {
                            // The progress bar is hidden as soon as any response arrives, before
                            // the post view is built from its JSON and added to the container.
                            progressBar.setVisibility(View.GONE);
                            facebookContainer.addView(FeedViewFactory.getViewForType(FacebookActivity.this, FacebookUtils.getFacebookPostForJsonObject(response.getJSONObject(), facebookUserImageUrl, facebookUserName)));
                            nestedScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    });
            Bundle parameters = new Bundle();
            // The fields parameter limits the Graph response to these post attributes and caps the
            // embedded likes at 50.
            parameters.putString("fields", "actions,caption,created_time,story,description,link,name,full_picture,picture,message,admin_creator,message_tags,status_type,story_tags,likes.limit(50)");
            request.setParameters(parameters);
            request.executeAsync();
        }
    }

    private void initiateComments() {
        Log.d("responsefacebook--","comments id :facebookPostId");
        // Without a logged-in user no comments are fetched and the comments layout is not made
        // visible here, though the send button still gets its listener below.
        if (AccessToken.getCurrentAccessToken() != null) {
            GraphRequest request = GraphRequest.newGraphPathRequest(
                    AccessToken.getCurrentAccessToken(), "/" + facebookPostId + "/comments", new GraphRequest.Callback() {
                        @Override
                        public void onCompleted(GraphResponse response) {
                            Log.d("responsefacebook--","comments id :"+response);
                            if (response != null) {
                                commentsList = FacebookUtils.getFacebookCommentsForJsonObject(response.getJSONObject());
                                // A null list from the parser means no comments to show, so the
                                // label is hidden and no adapter is created.
                                if (commentsList != null) {
                                    commentsLabel.setVisibility(View.VISIBLE);
                                    commentsAdapter = new CommentsAdapter();
                                    commentsRecyclerView.setAdapter(commentsAdapter);
                                    // The toggle listener is only attached once a comment list
                                    // exists, either here or after a comment is posted.
                                    setCommentsClickListener();
                                    nestedScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                                } else commentsLabel.setVisibility(View.GONE);
                            } else
                                Toast.makeText(FacebookActivity.this, R.string.no_connection_message, Toast.LENGTH_SHORT).show();
                        }
                    });
            request.executeAsync();
            // The comments area is shown right away, before the comment request returns.
            commentsLayout.setVisibility(View.VISIBLE);
        }
        commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                postComment(commentBox.getText().toString().trim());
            }
        });
    }

    /**
     * showComments starts false, so the first tap hides the post, shows the comment list and
     * switches the label to the show-posts text; the next tap reverses all three.
     */
    private void setCommentsClickListener() {
        commentsLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showComments = !showComments;
                if (showComments) {
                    facebookContainer.setVisibility(View.GONE);
                    commentsLabel.setText(R.string.show_posts_label);
                    commentsRecyclerView.setVisibility(View.VISIBLE);
                } else {
                    facebookContainer.setVisibility(View.VISIBLE);
                    commentsLabel.setText(R.string.show_comments_label);
                    commentsRecyclerView.setVisibility(View.GONE);
                }
            }
        });
    }

    private void postComment(final String message) {
        // The box and send button are disabled while a request is in flight so the same comment is not sent twice.
        // They are re-enabled on empty input, on success, and when the response has no JSON body.
        commentBox.setEnabled(false);
        commentButton.setEnabled(false);
        // The caller trims the text, so input made only of whitespace also lands here: a toast is
        // shown, the controls are re-enabled and no request is sent.
        if (TextUtils.isEmpty(message)) {
            Toast.makeText(this, "Please enter a comment", Toast.LENGTH_SHORT).show();
            commentBox.setEnabled(true);
            commentButton.setEnabled(true);
        } else {
            Bundle params = new Bundle();
            params.putString("message", message);
            new GraphRequest(
                    AccessToken.getCurrentAccessToken(),
                    "/" + facebookPostId + "/comments",
                    params,
                    HttpMethod.POST,
                    new GraphRequest.Callback() {
                        public void onCompleted(GraphResponse response) {
                            JSONObject jsonObject = response.getJSONObject();
                            if (jsonObject != null) {
                                // A JSON body containing "id" counts as a successful post.
                                if (jsonObject.has("id")) {
                                    // The list and adapter may not exist yet if the initial load
                                    // found no comments or has not returned, so each is created on
                                    // demand; otherwise the existing adapter is just notified.
                                    if (commentsList == null) commentsList = new ArrayList<>();
                                    // The new comment is added locally under the name "Me" with a
                                    // null third argument, and the comments are not fetched again
                                    // from the server.
                                    commentsList.add(new FacebookUtils.Comment(message, "Me", null));
                                    if (commentsAdapter == null) {
                                        commentsAdapter = new CommentsAdapter();
                                        commentsRecyclerView.setAdapter(commentsAdapter);
                                    } else {
                                        commentsAdapter.notifyDataSetChanged();
                                    }
                                    commentsLabel.setVisibility(View.VISIBLE);
                                    Toast.makeText(FacebookActivity.this, "Comment Posted!", Toast.LENGTH_SHORT).show();
                                    commentBox.setText("");
                                    commentBox.setEnabled(true);
                                    commentButton.setEnabled(true);
                                    // Attaches the label toggle in case the initial load had found
                                    // no comments and never set it.
                                    setCommentsClickListener();
                                }
                            } else {
                                Toast.makeText(FacebookActivity.this, "Unable to post a comment. Please try again", Toast.LENGTH_SHORT).show();
                                commentBox.setEnabled(true);
                                commentButton.setEnabled(true);
                            }
                        }
                    }
            ).executeAsync();

        }
    }

    @Override
    public int getChildLayout() {
        return R.layout.activity_facebook;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item reports as handled, but only up does anything, closing the screen.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

    /**
     * Holds the views of the feed_layout row; comments reuse the post row layout rather than a
     * layout of their own.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        public View base;
        private ImageView feedTypeImage, feedUserImage, feedPostImage;
        private TextView feedTitle, feedDescription, feedUsername;
        private SpeakerCardLayout speakerCardLayout;

        public ViewHolder(View base) {
            super(base);
            this.base = base;
            this.feedTypeImage = (ImageView) base.findViewById(R.id.feed_type_imageview);
            this.feedUserImage = (ImageView) base.findViewById(R.id.feed_user_imageview);
            this.feedTitle = (TextView) base.findViewById(R.id.feed_title_textview);
            this.feedDescription = (TextView) base.findViewById(R.id.feed_desc_textview);
            this.feedUsername = (TextView) base.findViewById(R.id.feed_username_textview);
            this.feedPostImage = (ImageView) base.findViewById(R.id.feed_post_imageView);
        }
    }

    private class CommentsAdapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public FacebookActivity.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.feed_layout, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(FacebookActivity.ViewHolder viewHolder, int position) {
            // The three image views are hidden because a comment row shows only text: the title
            // field holds the user name, the description holds the message, and the username field
            // holds the time.
            viewHolder.feedTypeImage.setVisibility(View.GONE);
            viewHolder.feedUserImage.setVisibility(View.GONE);
            viewHolder.feedPostImage.setVisibility(View.GONE);
            FacebookUtils.Comment comment = commentsList.get(position);
            viewHolder.feedTitle.setText(comment.getUserName());
            viewHolder.feedDescription.setText(comment.getMessage());
            // With DAY_IN_MILLIS as the minimum resolution, the time is shown to the nearest day
            // relative to now, rather than in minutes or hours.
            viewHolder.feedUsername.setText(DateUtils.getRelativeTimeSpanString(comment.getCreatedTime().getTime(), System.currentTimeMillis(), DateUtils.DAY_IN_MILLIS).toString());
        }

        @Override
        public long getItemId(int i) {
            // The item id is simply the row position.
            return i;
        }

        @Override
        public int getItemCount() {
            // commentsList is always non-null here, because both paths that create the adapter set
            // the list first.
            return commentsList.size();
        }
    }
}
