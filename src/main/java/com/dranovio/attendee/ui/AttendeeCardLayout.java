/*
 * A card for one attendee in a list: it inflates its own layout and keeps three child views, an
 * info section, a row of four action slots and a category banner. Most setters pass values
 * straight to the info section. setActionButtons turns a connection status string into the text,
 * icon, color, tag and visibility of the action slots. setBannerCategory splits a map of category
 * keys between one status badge and up to four category slots. The constructors run initView, so
 * the child fields are set before any setter runs.
 */
package com.dranovio.attendee.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.dranovio.attendee.AttendeeApp;
import com.dranovio.attendee.R;
import com.dranovio.attendee.models.FilterFont;
import com.dranovio.attendee.util.UIUtil.ConnectionStatus;

import java.util.Map;

public class AttendeeCardLayout extends LinearLayout {

	/**
	 * Holds the avatar, title, subtitle, company and score bars; every text, image and score
	 * setter below passes through it.
	 */
	private AttendeeInfoLayout mAttendeeInfoLayout;
	/**
	 * The row of four action slots, filled per status by setActionButtons and also handed out
	 * through getActionLayout.
	 */
	private CardActionLayout mCardActionLayout;
	/**
	 * The banner that shows one status badge and up to four featured categories.
	 */
	private CategoryClass mCardCategoryLayout;
	
	public AttendeeCardLayout(Context context) {
		super(context);
		initView(context);
	}

	public AttendeeCardLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public AttendeeCardLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public AttendeeCardLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initView(context);
	}

	/**
	 * Inflating with attachToRoot true adds the layout's views as children of this LinearLayout,
	 * so findViewById on this view can reach them.
	 */
	private void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.attendee_list_card_layout, this, true);

		mAttendeeInfoLayout = (AttendeeInfoLayout) findViewById(R.id.attendeeCardInfoLayout);
		mCardActionLayout = (CardActionLayout) findViewById(R.id.attendeeCardActionLayout);
		mCardCategoryLayout = (CategoryClass) findViewById(R.id.attendeeCategoryLayout);
	}

	public CardActionLayout getActionLayout() {
		return mCardActionLayout;
	}

	
	/**
	 * The info section decides what to show: the loaded image if a URL is given, else the name as
	 * text, else neither.
	 */
	public void setImage(String imageUrl,String name) {
		mAttendeeInfoLayout.setImageView(imageUrl,name);		
	}

	public void setTitle(SpannableStringBuilder title) {
		mAttendeeInfoLayout.setTitleView(title);
	}
	
	public void setSubTitle(SpannableStringBuilder subTitle){
		mAttendeeInfoLayout.setSubTitleView(subTitle);		
	}
	
	public void setSubTitle(String subTitle){
		mAttendeeInfoLayout.setSubTitleView(subTitle);		
	}
	
	public void hideSubTitleView(){
		mAttendeeInfoLayout.hideSubTitle();		
	}
	
	public void setCompany(SpannableStringBuilder subTitle){
		mAttendeeInfoLayout.setCompanyView(subTitle);		
	}
	
	public void setCompany(String subTitle){
		mAttendeeInfoLayout.setCompanyView(subTitle);		
	}
	
	/**
	 * The cast drops the fraction toward zero, so 72.9 is shown as "72 %".
	 */
	public void setDemographicsProgressBar(double progressCount){
		mAttendeeInfoLayout.setDemographicsScore((int)progressCount);
	}	
	
	public void setSessionProgressBar(double progressCount,boolean sessionListEnabled){
		mAttendeeInfoLayout.setSessionScore((int)progressCount,sessionListEnabled);
	}
	
	public void setProductsProgressBar(double progressCount,boolean productEnabled){
		mAttendeeInfoLayout.setProductsScore((int)progressCount,productEnabled);
	}
	
	public void enableScoreView(boolean scoreEnabled){
		if(scoreEnabled){
			mAttendeeInfoLayout.showScoreView();
		}
		else{
			mAttendeeInfoLayout.hideScoreView();
		}
	}
	
	/**
	 * Only an APPROVED status changes anything: slot four becomes a chat action in the dark green
	 * color. Other statuses leave the row as it is, and this method never changes visibility. A
	 * null status throws NullPointerException at the equals call.
	 */
	public void updateChatsStatus(String status){
		if(status.equals(ConnectionStatus.APPROVED.name())) {
			mCardActionLayout.setTextActionFour(getResources().getString(R.string.chat));
			mCardActionLayout.setIconActionFour(getResources().getString(R.string.fa_chat), getResources().getColor(R.color.dark_green));
			mCardActionLayout.setColorActionFour(getResources().getColor(R.color.dark_green));
		}
	}
	
	/**
	 * When isActionButtonEnabled is false, the whole row is hidden and status is never read.
	 * Otherwise status must be non-null, and it is matched against enum names. Each branch sets
	 * text, icon, color and tag on the slots it uses, then sets the visibility of all four slots
	 * and of the row. Slots a branch does not use keep their old text and tag but are hidden,
	 * except slot four in the APPROVED branch.
	 */
	public void setActionButtons(String status,boolean isActionButtonEnabled) {

		if(isActionButtonEnabled) {
			
			// Five statuses share one layout: a single "connection" action in slot one.
			if(status.equals(ConnectionStatus.NOTCONNECTED.name())|| status.equals(ConnectionStatus.IDENIED.name())
					|| status.equals(ConnectionStatus.YDENIED.name()) || status.equals(ConnectionStatus.CANCELLED.name()) 
					|| status.equals(ConnectionStatus.UNBLOCKED.name()) ) {

				mCardActionLayout.setTextActionOne(getResources().getString(R.string.connection));
				mCardActionLayout.setIconActionOne(getResources().getString(R.string.fa_add), getResources().getColor(R.color.icon_color));
				mCardActionLayout.setColorActionOne(getResources().getColor(R.color.icon_color));

				// All five statuses are stored under the one tag "NOTCONNECTED", so a click
				// handler that reads the tag cannot tell them apart.
				mCardActionLayout.getActionOne().setTag("NOTCONNECTED");

				mCardActionLayout.getActionOne().setVisibility(View.VISIBLE);
				mCardActionLayout.getActionTwo().setVisibility(View.GONE);
				mCardActionLayout.getActionThree().setVisibility(View.GONE);
				mCardActionLayout.getActionFour().setVisibility(View.GONE);

				// Slot one is set visible above, but the row as a whole shows only when the
				// app-wide request flag is on.
				mCardActionLayout.setVisibility(AttendeeApp.isAttendeeRequestEnabled() ? View.VISIBLE : View.GONE);				
			}
			else if(status.equals(ConnectionStatus.PENDING.name())) {
				mCardActionLayout.setTextActionOne(getResources().getString(R.string.accept));
				mCardActionLayout.setIconActionOne(getResources().getString(R.string.fa_accept), getResources().getColor(R.color.icon_color));
				mCardActionLayout.setColorActionOne(getResources().getColor(R.color.icon_color));
				mCardActionLayout.getActionOne().setTag("PENDING");

				mCardActionLayout.setTextActionTwo(getResources().getString(R.string.decline));
				mCardActionLayout.setIconActionTwo(getResources().getString(R.string.fa_decline), getResources().getColor(R.color.icon_color));
				mCardActionLayout.setColorActionTwo(getResources().getColor(R.color.icon_color));
				mCardActionLayout.getActionTwo().setTag("PENDING");

				mCardActionLayout.setTextActionThree(getResources().getString(R.string.block));
				mCardActionLayout.setIconActionThree(getResources().getString(R.string.fa_block), getResources().getColor(R.color.icon_color));
				mCardActionLayout.setColorActionThree(getResources().getColor(R.color.icon_color));
				mCardActionLayout.getActionThree().setTag("PENDING");

				mCardActionLayout.getActionOne().setVisibility(View.VISIBLE);
				mCardActionLayout.getActionTwo().setVisibility(View.VISIBLE);
				mCardActionLayout.getActionThree().setVisibility(View.VISIBLE);
				mCardActionLayout.getActionFour().setVisibility(View.GONE);

				mCardActionLayout.setVisibility(View.VISIBLE);				
			}
			else if(status.equals(ConnectionStatus.APPROVED.name())) {
				mCardActionLayout.setTextActionOne(getResources().getString(R.string.remove));
				mCardActionLayout.setIconActionOne(getResources().getString(R.string.fa_remove), getResources().getColor(R.color.icon_color));
				mCardActionLayout.setColorActionOne(getResources().getColor(R.color.icon_color));
				mCardActionLayout.getActionOne().setTag("APPROVED");

				mCardActionLayout.setTextActionFour(getResources().getString(R.string.chat));
				mCardActionLayout.setIconActionFour(getResources().getString(R.string.fa_chat), getResources().getColor(R.color.icon_color));
				mCardActionLayout.setColorActionFour(getResources().getColor(R.color.icon_color));

				mCardActionLayout.getActionOne().setVisibility(View.VISIBLE);
				mCardActionLayout.getActionTwo().setVisibility(View.GONE);
				mCardActionLayout.getActionThree().setVisibility(View.GONE);
				// Chat is offered only when the app-wide chat flag is on; the row itself stays
				// visible for the remove action.
				mCardActionLayout.getActionFour().setVisibility(AttendeeApp.isAttendeeChatEnabled() ? View.VISIBLE : View.GONE);

				mCardActionLayout.setVisibility(View.VISIBLE);
			}
			else if(status.equals(ConnectionStatus.IBLOCKED.name())) {
				mCardActionLayout.setTextActionOne(getResources().getString(R.string.unblock));
				mCardActionLayout.setIconActionOne(getResources().getString(R.string.fa_unblock), getResources().getColor(R.color.icon_color));
				mCardActionLayout.setColorActionOne(getResources().getColor(R.color.icon_color));
				mCardActionLayout.getActionOne().setTag("IBLOCKED");

				mCardActionLayout.getActionOne().setVisibility(View.VISIBLE);
				mCardActionLayout.getActionTwo().setVisibility(View.GONE);
				mCardActionLayout.getActionThree().setVisibility(View.GONE);
				mCardActionLayout.getActionFour().setVisibility(View.GONE);

				mCardActionLayout.setVisibility(View.VISIBLE);				
			}
			else if(status.equals(ConnectionStatus.REQUESTED.name())) {
				mCardActionLayout.setTextActionOne(getResources().getString(R.string.cancel_button_title));
				mCardActionLayout.setIconActionOne(getResources().getString(R.string.fa_cancel), getResources().getColor(R.color.icon_color));
				mCardActionLayout.setColorActionOne(getResources().getColor(R.color.icon_color));
				mCardActionLayout.getActionOne().setTag("REQUESTED");

				mCardActionLayout.getActionOne().setVisibility(View.VISIBLE);
				mCardActionLayout.getActionTwo().setVisibility(View.GONE);
				mCardActionLayout.getActionThree().setVisibility(View.GONE);
				mCardActionLayout.getActionFour().setVisibility(View.GONE);

				mCardActionLayout.setVisibility(View.VISIBLE);
			}
			else {
				// Any other status, for example YBLOCKED, hides the whole row.
				mCardActionLayout.setVisibility(View.GONE);
			}
		}
		else {
			mCardActionLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows or hides slot one and always hides slots two and three. Slot four and the row's own
	 * visibility are not changed.
	 */
	public void enableRequestActionButton(boolean isVisible) {

		mCardActionLayout.getActionOne().setVisibility(isVisible ? View.VISIBLE : View.GONE);
		mCardActionLayout.getActionTwo().setVisibility(View.GONE);
		mCardActionLayout.getActionThree().setVisibility(View.GONE);
	}

	public void enableActionTwo(boolean isVisible) {
		mCardActionLayout.getActionTwo().setVisibility(isVisible ? View.VISIBLE : View.GONE);	
	}
	
	/**
	 * The info section stores position as the main layout's tag, so one shared listener can find
	 * out which card was tapped.
	 */
	public void setMainViewClickListener(int position,View.OnClickListener listner){
		mAttendeeInfoLayout.setMainLayoutListener(position,listner);
	}

	public void setActionOneClickListener(int position,View.OnClickListener listner){
		mCardActionLayout.setListenerActionOne(position,listner);
	}

	public void setActionTwoClickListener(int position,View.OnClickListener listner){
		mCardActionLayout.setListenerActionTwo(position,listner);
	}

	public void setActionThreeClickListener(int position,View.OnClickListener listner){
		mCardActionLayout.setListenerActionThree(position,listner);
	}

	public void setActionFourClickListener(int position,View.OnClickListener listner){
		mCardActionLayout.setListenerActionFour(position,listner);
	}
	
	/**
	 * When isBannerEnabled is true, featuredCategory must be non-null. Keys are visited in the
	 * map's own iteration order. Status keys and "My Connections" go to the status badge, and each
	 * one calls setCategoryStatus again. Other keys fill category slots one to four in the order
	 * they come. Slots that receive no key are not cleared here.
	 */
	public void setBannerCategory(Map<String,FilterFont> featuredCategory, boolean isBannerEnabled) {

		if(isBannerEnabled) {
			mCardCategoryLayout.setVisibility(View.VISIBLE);
			// Counts only non-status keys, starting at 1 to match the slot numbers. For keys
			// "APPROVED", "Speaker", "VIP": APPROVED goes to the badge, Speaker to slot one and
			// VIP to slot two.
			int categoryIndex = 1;
			for(String key : featuredCategory.keySet()) {
				if(key.equals("My Connections") || key.equals(ConnectionStatus.APPROVED.name())
						|| key.equals(ConnectionStatus.IBLOCKED.name()) || key.equals(ConnectionStatus.YBLOCKED.name())
						|| key.equals(ConnectionStatus.IDENIED.name()) || key.equals(ConnectionStatus.YDENIED.name())
						|| key.equals(ConnectionStatus.REQUESTED.name()) || key.equals(ConnectionStatus.PENDING.name())
						|| key.equals(ConnectionStatus.CANCELLED.name()) || key.equals(ConnectionStatus.UNBLOCKED.name())
						|| key.equals(ConnectionStatus.NOTCONNECTED.name())) {
					
					// "My Connections" and APPROVED show the APPROVED label. YBLOCKED and YDENIED
					// are shown as "BLOCKED" and "DENIED". REQUESTED and PENDING show their own
					// names. The other statuses that pass the check above (IBLOCKED, IDENIED,
					// CANCELLED, UNBLOCKED, NOTCONNECTED) get an empty label in the grey color.
					switch (key) {
					
					case "My Connections":	
						mCardCategoryLayout.setCategoryStatus(ConnectionStatus.APPROVED.name(), "#7AE456", null);
						break;	
					case "APPROVED":
						mCardCategoryLayout.setCategoryStatus(ConnectionStatus.APPROVED.name(), "#7AE456", null);
						break;
					
					case "YBLOCKED":
						mCardCategoryLayout.setCategoryStatus("BLOCKED", "#E9495C", null);
						break;
					
					case "YDENIED":	
						mCardCategoryLayout.setCategoryStatus("DENIED", "#F5B342", null);
						break;
					
					case "REQUESTED":	
						mCardCategoryLayout.setCategoryStatus(key, "#565656", null);
						break;
					
					case "PENDING":	
						mCardCategoryLayout.setCategoryStatus(key, "#565656", null);
						break;	
						
					default:
						mCardCategoryLayout.setCategoryStatus("", "#B6B6B6", null);
						break;	
					}
										
				}
				else {
					// A key mapped to null gets the default color and a null icon code. Otherwise
					// the value supplies the color code and the fontAwesomeCode.
					switch (categoryIndex) {
					case 1:
						mCardCategoryLayout.setCategoryOne(key,
								featuredCategory.get(key) == null ? "#0B365E"
										: featuredCategory.get(key)
												.getColorCode(),
								featuredCategory.get(key) == null ? null : featuredCategory.get(key).fontAwesomeCode);
						break;
					case 2:
						mCardCategoryLayout.setCategoryTwo(key,
								featuredCategory.get(key) == null ? "#0B365E"
										: featuredCategory.get(key)
												.getColorCode(),
								featuredCategory.get(key) == null ? null : featuredCategory.get(key).fontAwesomeCode);
						break;
					case 3:
						mCardCategoryLayout.setCategoryThree(key,
								featuredCategory.get(key) == null ? "#0B365E"
										: featuredCategory.get(key)
												.getColorCode(),
								featuredCategory.get(key) == null ? null : featuredCategory.get(key).fontAwesomeCode);
						break;
					case 4:
						mCardCategoryLayout.setCategoryFour(key,
								featuredCategory.get(key) == null ? "#0B365E"
										: featuredCategory.get(key)
												.getColorCode(),
								featuredCategory.get(key) == null ? null : featuredCategory.get(key).fontAwesomeCode);
						break;
					
					// A fifth or later non-status key matches no case and is dropped.
					default:
						break;
					}					
					// Increments only for non-status keys, so status keys take up no category
					// slot.
					categoryIndex++;
				}							
			}							
		}
		else {
			mCardCategoryLayout.setVisibility(View.GONE);	
		}
	}
}
