package com.dranovio.attendee.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranovio.attendee.R;

/**
 * Custom layout holding five action buttons.
 *
 * @see R.layout#card_action_layout
 */
public class CardActionLayout extends LinearLayout {

	/**
	 * Null until initView has inflated the layout. Every constructor calls initView.
	 */
	AttendeeButton actionOne;
	AttendeeButton actionTwo;
	AttendeeButton actionThree;
	AttendeeButton actionFour;
	AttendeeButton actionFive;

	/**
	 * Card action layout for the view with 5 attendee buttons
	 * @see R.layout#card_action_layout
	 *
	 * @param context that created this view.
	 */
	public CardActionLayout(Context context) {
		super(context);
		initView(context);
	}

	public CardActionLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public CardActionLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	/**
	 * The four-argument LinearLayout constructor exists only from API 21.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public CardActionLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initView(context);
	}

	private void initView(Context context) {
		// Inflating with attachToRoot true adds the layout's children to this view. The layout
		// must have all five ids as AttendeeButtons: a wrong type fails the cast, and a missing id
		// leaves a null that the setters below would dereference.
		LayoutInflater.from(context).inflate(R.layout.card_action_layout, this, true);
		actionOne = (AttendeeButton) findViewById(R.id.cardItemActionButtonFirst);
		actionTwo = (AttendeeButton) findViewById(R.id.cardItemActionButtonSecond);
		actionThree = (AttendeeButton) findViewById(R.id.cardItemActionButtonThird);
		actionFour = (AttendeeButton) findViewById(R.id.cardItemActionButtonFourth);
		actionFive = (AttendeeButton) findViewById(R.id.cardItemActionButtonFifth);
	}

	/**
	 * Assign a font awesome icon to the first action button.
	 *
	 * @param icon Font awesome icon value.
	 * @param color Color to set for the icon.
	 */
	public void setIconActionOne(String icon, int color) {
		// The icon string is a glyph drawn above the button text in the given colour.
		actionOne.setDrawableTop(icon, getContext(),color);
	}

	/**
	 * Hide the action item.
	 */
	public void disableActionOne() {
		// GONE releases the button's space so the other buttons take it up. enableActionOne brings
		// it back.
		actionOne.setVisibility(GONE);
	}

	/**
	 * Re-enable the action item.
	 */
	public void enableActionOne() {
		actionOne.setVisibility(VISIBLE);
	}

	/**
	 * Hide the action item.
	 */
	public void disableActionFive() {
		actionFive.setVisibility(GONE);
	}

	/**
	 * Re-enable the action item.
	 */
	public void enableActionFive() {
		actionFive.setVisibility(VISIBLE);
	}


	/**
	 * Assign a font awesome icon to the second action button.
	 *
	 * @param icon  Font awesome icon value.
	 * @param color Color to set for the icon.
	 */
	public void setIconActionTwo(String icon, int color) {actionTwo.setDrawableTop(icon, getContext(),color);}

	/**
	 * Assign a font awesome icon to the third action button.
	 *
	 * @param icon  Font awesome icon value.
	 * @param color Color to set for the icon.
	 */
	public void setIconActionThree(String icon, int color) {actionThree.setDrawableTop(icon,getContext(),color);}

	/**
	 * Assign a font awesome icon to the fourth action item.
	 *
	 * @param icon  Font awesome icon value.
	 * @param color Color to set for the icon.
	 */
	public void setIconActionFour(String icon, int color) {actionFour.setDrawableTop(icon,getContext(),color);}

	/**
	 * Assign a font awesome icon to the fifth action item.
	 *
	 * @param icon  Font awesome icon value.
	 * @param color Color to set for the icon.
	 */
	public void setIconActionFive(String icon, int color) {actionFive.setDrawableTop(icon,getContext(),color);}

	/**
	 * Set the text's value for the first action icon.
	 *
	 * @param title text to be assigned the first action button.
	 */
	public void setTextActionOne(String title) { actionOne.setText(Html.fromHtml(title)); }

	/**
	 * Set the text's value for the second action icon.
	 *
	 * @param title text to be assigned the second action button.
	 */
	public void setTextActionTwo(String title) {actionTwo.setText(Html.fromHtml(title));}

	/**
	 * Get the first action text view.
	 *
	 * @return text view for the first action button.
	 */
	public TextView getActionOne(){return actionOne;}

	/**
	 * Get the second action text view.
	 *
	 * @return text view for the second action button.
	 */
	public TextView getActionTwo(){return actionTwo;}

	/**
	 * Get the third action text view.
	 *
	 * @return text view for the third action button;
	 */
	public TextView getActionThree(){return actionThree;}

	/**
	 * Get the fourth action text view.
	 *
	 * @return text view for the fourth action button.
	 */
	public TextView getActionFour(){return actionFour;}

	/**
	 * Get the fifth action text view.
	 *
	 * @return text view for the fifth action button.
	 */
	public TextView getActionFive(){return actionFive;}

	/**
	 * Set the text's value for the third action icon.
	 *
	 * @param title text to be assigned the third action button.
	 */
	public void setTextActionThree(String title) {actionThree.setText(Html.fromHtml(title));}

	/**
	 * Set the text's value for the fourth action icon.
	 *
	 * @param title text to be assigned the fourth action button.
	 */
	public void setTextActionFour(String title) {actionFour.setText(Html.fromHtml(title));}

	/**
	 * Set the text's value for the fifth action icon.
	 *
	 * @param title text to be assigned the fifth action button.
	 */
	public void setTextActionFive(String title) {actionFive.setText(Html.fromHtml(title));}

	/**
	 * Attach the listener to the action item.
	 *
	 * @param position Position stored as the button's tag.
	 * @param listener Listener for the function to execute depending on the icon clicked.
	 */
	public void setListenerActionOne(int position, View.OnClickListener listener) {
		// The position is boxed into the tag, so one listener shared by many rows can read
		// getTag() to find which row was tapped.
		actionOne.setTag(position);
		actionOne.setOnClickListener(listener);
	}

	/**
	 * Attach the listener to the action item.
	 *
	 * @param position Position stored as the button's tag.
	 * @param listener Listener for the function to execute depending on the icon clicked.
	 */
	public void setListenerActionTwo(int position,View.OnClickListener listener) {
		actionTwo.setTag(position);
		actionTwo.setOnClickListener(listener);
	}

	/**
	 * Attach the listener to the action item.
	 *
	 * @param position Position stored as the button's tag.
	 * @param listener Listener for the function to execute depending on the icon clicked.
	 */
	public void setListenerActionThree(int position, View.OnClickListener listener) {
		actionThree.setTag(position);
		actionThree.setOnClickListener(listener);
	}

	/**
	 * Attach the listener to the action item.
	 *
	 * @param position Position stored as the button's tag.
	 * @param listener Listener for the function to execute depending on the icon clicked.
	 */
	public void setListenerActionFour(int position, View.OnClickListener listener) {
		actionFour.setTag(position);
		actionFour.setOnClickListener(listener);
	}

	/**
	 * Attach the listener to the action item.
	 *
	 * @param position Position stored as the button's tag.
	 * @param listener Listener for the function to execute depending on the icon clicked.
	 */
	public void setListenerActionFive(int position, View.OnClickListener listener) {
		actionFive.setTag(position);
		actionFive.setOnClickListener(listener);
	}

	/**
	 * Assign the color of the first action button.
	 *
	 * @param colorRes Color value.
	 */
	public void setColorActionOne(int colorRes) {
		// The value goes to AttendeeButton unchanged, so it must be in whatever form that class
		// expects.
		actionOne.setDrawableColor(colorRes);
	}

	/**
	 * Assign the color of the second action button.
	 *
	 * @param colorRes Color value.
	 */
	public void setColorActionTwo(int colorRes) {
		actionTwo.setDrawableColor(colorRes);
	}

	/**
	 * Assign the color of the third action button.
	 *
	 * @param colorRes Color value.
	 */
	public void setColorActionThree(int colorRes) {
		actionThree.setDrawableColor(colorRes);
	}

	/**
	 * Assign the color of the fourth action button.
	 *
	 * @param colorRes Color value.
	 */
	public void setColorActionFour(int colorRes) {
		actionFour.setDrawableColor(colorRes);
	}

	/**
	 * Assign the color of the fifth action button.
	 *
	 * @param colorRes Color value.
	 */
	public void setColorActionFifth(int colorRes) {
		actionFive.setDrawableColor(colorRes);
	}

	/**
	 * Assign the color of the text of the first action button.
	 *
	 * @param colorRes Color value.
	 */
	public void setTextColorActionOne(int colorRes) {
		// TextView.setTextColor(int) takes a resolved ARGB colour, not a resource id. Callers must
		// resolve the resource first.
		actionOne.setTextColor(colorRes);
	}

	/**
	 * Assign the color of the text of the second action button.
	 *
	 * @param colorRes Color value.
	 */
	public void setTextColorActionTwo(int colorRes) {
		actionTwo.setTextColor(colorRes);
	}

	/**
	 * Assign the color of the text of the third action button.
	 *
	 * @param colorRes Color value.
	 */
	public void setTextColorActionThree(int colorRes) {
		actionThree.setTextColor(colorRes);
	}

	/**
	 * Assign the color of the text of the fourth action button.
	 *
	 * @param colorRes Color value.
	 */
	public void setTextColorActionFour(int colorRes)	{
		actionFour.setTextColor(colorRes);
	}

}
