/*
 * Shows one attendee's title, subtitle, company, avatar and three score bars inside a
 * RelativeLayout inflated from resources. The text setters show non-empty text and make the view
 * INVISIBLE for null or empty input, so it keeps its space; hideSubTitle uses GONE, which removes
 * that space. setImageView loads the picture with Ion in the background. It tracks the URL it last
 * asked for, so a late result for an earlier URL is ignored. Without a URL it shows the name as
 * text, and with neither it hides the image area. The score setters write a percent label and
 * animate a bar through UIUtil when the app-wide flags allow.
 */
package com.dranovio.attendee.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranovio.attendee.AttendeeApp;
import com.dranovio.attendee.R;
import com.dranovio.attendee.util.UIUtil;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

public class AttendeeInfoLayout extends RelativeLayout {

	private TextView profileTxtView;
	private TextView mTitleView;
	private TextView mSubTitleView;
	private TextView mCompanyView;
	private ImageView mImageView;
	private RelativeLayout mImageLayout;
	private RelativeLayout mMainLayout;
	private RelativeLayout mScoreLayout;
	private ProgressBar demographicsProgress,productsProgress,sessionProgress;
	private TextView demographicsTextView,sessionTextView,productsTextView;
	private RelativeLayout mSessionProgressLayout,mProductInterestProgressLayout;
	/**
	 * mImageFuture is the load in progress, if any. mImageUrl is the URL this view currently
	 * wants; the load callback compares against it.
	 */
	private Future<Bitmap> mImageFuture;
	private String mImageUrl;
	
	public AttendeeInfoLayout(Context context) {
		super(context);
		initView(context);
	}

	public AttendeeInfoLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public AttendeeInfoLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public AttendeeInfoLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.attendee_info_layout, this, true);
		mMainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
		mScoreLayout = (RelativeLayout) findViewById(R.id.progress_layout);

		mTitleView = (TextView) findViewById(R.id.attendee_title_view);
		mSubTitleView = (TextView) findViewById(R.id.attendee_sub_title_view);
		mCompanyView = (TextView) findViewById(R.id.attendee_company_view);
		
		// The view is cast to RoundedImageView, so the layout must hold that type, but only
		// ImageView methods are used on it.
		mImageView = (RoundedImageView)findViewById(R.id.attendee_image_view);
		mImageLayout = (RelativeLayout) findViewById(R.id.image_layout);
		profileTxtView = (TextView) findViewById(R.id.attendee_profile_txt);
		
		demographicsProgress = (ProgressBar)findViewById(R.id.progress_demographics);
	    productsProgress = (ProgressBar)findViewById(R.id.progress_products);
	    sessionProgress = (ProgressBar)findViewById(R.id.progress_session);
	    
	    demographicsTextView = (TextView)findViewById(R.id.text_demographics);
	    sessionTextView = (TextView)findViewById(R.id.text_session);
	    productsTextView = (TextView)findViewById(R.id.text_products);
	    
	    mSessionProgressLayout = (RelativeLayout)findViewById(R.id.session_progress_layout);
	    mProductInterestProgressLayout = (RelativeLayout)findViewById(R.id.product_interest_progress_layout);
	}

	public void setTitleView(SpannableStringBuilder title) {
		// TextUtils.isEmpty counts null and "" as empty. INVISIBLE hides the view but keeps its
		// space in the layout.
		if (!TextUtils.isEmpty(title)) {
			mTitleView.setText(title);
			mTitleView.setVisibility(View.VISIBLE);
		} else {
			mTitleView.setVisibility(View.INVISIBLE);
		}
	}
	
	public void setSubTitleView(SpannableStringBuilder subTitle){
		if (!TextUtils.isEmpty(subTitle)) {
			mSubTitleView.setText(subTitle);
			mSubTitleView.setVisibility(View.VISIBLE);
		} else {
			mSubTitleView.setVisibility(View.INVISIBLE);
		}
	}
	
	public void setSubTitleView(String subTitle){
		if (!TextUtils.isEmpty(subTitle)) {
			mSubTitleView.setText(subTitle);
			mSubTitleView.setVisibility(View.VISIBLE);
		} else {
			mSubTitleView.setVisibility(View.INVISIBLE);
		}
	}
	
	public void hideSubTitle(){
		mSubTitleView.setVisibility(View.GONE);
	}
	
	public void setCompanyView(SpannableStringBuilder subTitle){
		if (!TextUtils.isEmpty(subTitle)) {
			mCompanyView.setText(subTitle);
			mCompanyView.setVisibility(View.VISIBLE);
		} else {
			mCompanyView.setVisibility(View.INVISIBLE);
		}
	}
	
	public void setCompanyView(String subTitle){
		if (!TextUtils.isEmpty(subTitle)) {
			mCompanyView.setText(subTitle);
			mCompanyView.setVisibility(View.VISIBLE);
		} else {
			mCompanyView.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Cancels any earlier load, clears the old picture, records the new URL, then picks one of
	 * three states: remote image, name text, or nothing.
	 */
	public void setImageView(String imageUrl,String name) {
		// A view in a list can be rebound before its earlier load ends. Cancelling stops that
		// request, and the URL check in the callback covers a result that still arrives.
		if (mImageFuture != null) {
			mImageFuture.cancel();
			mImageFuture = null;
		}
		// Clears the picture first so the previous attendee's image is not shown while the new one
		// loads.
		mImageView.setImageDrawable(null);
		mImageUrl = imageUrl;
		if (!TextUtils.isEmpty(imageUrl)) {
			final String requestedUrl = imageUrl;
			mImageFuture = Ion.with(AttendeeApp.getContext())
					.load(imageUrl).asBitmap()
					.setCallback(new FutureCallback<Bitmap>() {
						@Override
						public void onCompleted(Exception e, Bitmap bitmap) {
							// Drops the result if the view has since been given another URL. A
							// later call with a null URL also makes this false, because
							// equals(null) returns false.
							if (!requestedUrl.equals(mImageUrl)) {
								return;
							}
							mImageView.setImageBitmap(bitmap);
						}
					});

			mImageLayout.setVisibility(View.VISIBLE);
			mImageView.setVisibility(View.VISIBLE);
			profileTxtView.setVisibility(View.GONE);
		} else if(!TextUtils.isEmpty(name)){
			profileTxtView.setText(name);
			mImageLayout.setVisibility(View.VISIBLE);
			mImageView.setVisibility(View.GONE);
			profileTxtView.setVisibility(View.VISIBLE);
			// Drawable alpha runs from 0 to 255, so 100 leaves the name's background partly
			// transparent.
			profileTxtView.getBackground().setAlpha(100);
		  } else {
			mImageView.setVisibility(View.GONE);
			profileTxtView.setVisibility(View.GONE);
			mImageLayout.setVisibility(View.GONE);
		}
		
	}
	
	private void setDemographicsProgress(double progress){
		UIUtil.animationProgress(demographicsProgress, progress);
	}
	
	private void setProductsProgress(double progress){
		// The bar animates only when the app-wide product filter is on. setProductsScore still
		// writes the percent label either way.
		if(AttendeeApp.isAttendeeProductFilterEnabled()){
		     UIUtil.animationProgress(productsProgress, progress);
		   }
	}
	
	private void setSessionProgress(double progress){
		 if(AttendeeApp.isAttendeeSessionFilterEnabled()){
			 UIUtil.animationProgress(sessionProgress, progress);
		   }
	}
	
	public void setDemographicsScore(int progressCount){
		setDemographicsProgress((double)progressCount);
		// A score of 45 is shown as "45 %".
		demographicsTextView.setText(progressCount+" %");
	}
	
	/**
	 * When productEnabled is false, the whole product row is hidden and progressCount is ignored.
	 */
	public void setProductsScore(int progressCount,boolean productEnabled){
		if(productEnabled){
			setProductsProgress((double)progressCount);
		    productsTextView.setText(progressCount+" %");
		    mProductInterestProgressLayout.setVisibility(View.VISIBLE);
		}
		else{
			mProductInterestProgressLayout.setVisibility(View.GONE);
		}
	}
	
	public void setSessionScore(int progressCount,boolean sessionListEnabled){
		if(sessionListEnabled){
			setSessionProgress((double)progressCount);
		    sessionTextView.setText(progressCount+" %");
		    mSessionProgressLayout.setVisibility(View.VISIBLE);
		}
		else{
			mSessionProgressLayout.setVisibility(View.GONE);
		}
	}
	
	public void setMainLayoutListener(int position,View.OnClickListener listener){
		// The position is stored as the tag so a listener shared by many cards can read it from
		// the clicked view with getTag.
		mMainLayout.setTag(position);
		mMainLayout.setOnClickListener(listener);
	}
	
	public void hideScoreView(){
		mScoreLayout.setVisibility(View.GONE);
	}
	
	public void showScoreView(){
		mScoreLayout.setVisibility(View.VISIBLE);
	}
}
