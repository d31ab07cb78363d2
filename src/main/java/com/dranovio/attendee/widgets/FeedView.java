/*
 * Inflates feed_layout into a vertical LinearLayout and caches its child views; callers then fill
 * the row through the setters. The constructor picks a glyph string and a colour by feed type and
 * draws them through a TextDrawable. The image setters load remote URLs asynchronously with Ion.
 */
package com.dranovio.attendee.widgets;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranovio.attendee.R;
import com.dranovio.attendee.models.FeedType;
import com.dranovio.attendee.ui.TextDrawable;
import com.koushikdutta.ion.Ion;

/**
 * One feed row (the feed_layout row) for RSS, YouTube and Facebook entries. The type icon is the
 * source's glyph in the colour the feed filter uses; the user and post images stay hidden until a
 * URL is set.
 */
public class FeedView extends LinearLayout {

	private ImageView feedTypeImage, feedUserImage, feedPostImage;
	private TextView feedTitle, feedDescription, feedUsername;

	public FeedView(Context context, FeedType feedType) {
		super(context);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.feed_layout, this, true);
		feedTypeImage = (ImageView) findViewById(R.id.feed_type_imageview);
		feedUserImage = (ImageView) findViewById(R.id.feed_user_imageview);
		feedTitle = (TextView) findViewById(R.id.feed_title_textview);
		feedDescription = (TextView) findViewById(R.id.feed_desc_textview);
		feedUsername = (TextView) findViewById(R.id.feed_username_textview);
		feedPostImage = (ImageView) findViewById(R.id.feed_post_imageView);

		// GONE rather than INVISIBLE, so a row without images takes no space; loadImage is what
		// shows them again.
		feedUserImage.setVisibility(View.GONE);
		feedPostImage.setVisibility(View.GONE);

		int symbol, color;
		switch (feedType) {
			case FACEBOOK:
				symbol = R.string.fa_facebook;
				color = R.color.dark_blue;
				break;
			case RSSFEED:
				symbol = R.string.fa_rss;
				color = R.color.orange_dark;
				break;
			case YOUTUBE:
				symbol = R.string.fa_youtube;
				color = R.color.red;
				break;
			// Any other FeedType hides the type icon and returns early, skipping the drawable
			// setup below.
			default:
				feedTypeImage.setVisibility(View.GONE);
				return;
		}
		TextDrawable typeDrawable = new TextDrawable(context);
		typeDrawable.setText(Html.fromHtml(context.getString(symbol)));
		typeDrawable.setTextColor(getResources().getColor(color));
		typeDrawable.setTextSize(20);
		feedTypeImage.setImageDrawable(typeDrawable);
		// The enum constant's name, for example YOUTUBE, becomes the icon's accessibility
		// description.
		feedTypeImage.setContentDescription(feedType.name());
	}

	public void setFeedTitle(String title) {
		feedTitle.setText(title);
	}

	public void setFeedUsername(String username) {
		feedUsername.setText(username);
	}

	public void setFeedDescription(CharSequence description) {
		feedDescription.setText(description);
	}

	public void setFeedUserImage(String url) {
		loadImage(feedUserImage, url);
	}

	public void setFeedPostImage(String url) {
		loadImage(feedPostImage, url);
	}

	/**
	 * An empty URL keeps the image hidden.
	 */
	private void loadImage(ImageView imageView, String url) {
		// TextUtils.isEmpty treats null and "" alike, so both return here and leave the view's
		// visibility as it was.
		if (TextUtils.isEmpty(url))
			return;
		imageView.setVisibility(View.VISIBLE);
		// The view is made visible before the request starts, and Ion fetches the image off the
		// main thread and sets it into the view once loaded.
		Ion.with(getContext()).load(url).intoImageView(imageView);
	}
}
