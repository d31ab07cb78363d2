package com.dranovio.attendee.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranovio.attendee.R;

import java.util.List;
import java.util.Observable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Custom adapter for bubble tag lists.
 */
abstract public class BubbleAdapter extends Observable {

	/**
	 * A CopyOnWriteArrayList lets views be built from a snapshot while bubbles are added or
	 * removed. setBubbleList can replace it with any list.
	 */
	private List<Bubble> mBubbleList;

	private Context mContext;

	private int mBubbleRes;
	private int mBubbleSpacing;
	private int mLineSpacing;
	private int mBubblePadding;
	private int mBubbleSidePadding;
	private int mBubbleBackgroundColor;
	private int mBubbleBackgroundColorSelected;
	private int mBubbleBackgroundRes;
	private int mBubbleTextSize;

	private boolean mHasBackground = true;
	/**
	 * When false, add() skips a bubble already present by equals().
	 */
	private boolean mToleratingDuplicate = false;

	private LayoutInflater mInflater;

	public BubbleAdapter(Context context) {
		mContext = context;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mBubbleList = new CopyOnWriteArrayList<>();
		init();
	}

	private void init() {
		// getDimension returns pixels as a float, and the cast truncates, so 12.7px becomes 12.
		mBubbleSpacing = (int) mContext.getResources().getDimension(R.dimen.bubble_spacing);
		mLineSpacing = (int) mContext.getResources().getDimension(R.dimen.bubble_line_spacing);
		mBubblePadding = (int) mContext.getResources().getDimension(R.dimen.bubble_padding);
		mBubbleSidePadding = (int) mContext.getResources().getDimension(R.dimen.bubble_side_padding);

		mBubbleBackgroundColor = mContext.getResources().getColor(R.color.gray);
		mBubbleBackgroundColorSelected = mContext.getResources().getColor(R.color.toolbarBackgroundColor);
	}

	/**
	 * Create a new bubble button.
	 *
	 * @param parent The parent view.
	 * @param position Position of bubble button in the linear layout.
	 *
	 * @return The newly created view.
	 */
	public View getView(ViewGroup parent, int position) {

		/* access element */
		final Bubble bubble = getBubble(position);

		/* don't always generate view for no reason */
		if (bubble == null) {
			// Positions at or past count() give null, so callers must skip adding a view.
			return null;
		}

		/* get layout res */
		int layoutRes = 0;

		// A per-position layout wins over the adapter-wide one. 0 means none at either level.
		if(getLayoutRes(position) != 0) {
			layoutRes = getLayoutRes(position);
		} else {
			layoutRes = getBubbleLayoutRes();
		}

		/* get background */
		Drawable backgroundDrawable = generateBackgroundSelector(position);
		
		View view = null;
		
		// With no layout resource, a padded horizontal LinearLayout with a single text view is
		// built in code.
		if (layoutRes == 0) {
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);

			/* set a margin */
			layoutParams.setMargins(0, 0, mBubbleSpacing, mLineSpacing);

			/* generate linear layout and set layout param */
			view = new LinearLayout(mContext);
			view.setLayoutParams(layoutParams);

			/* set orientation */
			((LinearLayout) view).setOrientation(LinearLayout.HORIZONTAL);

			/* set inner gravity */
			((LinearLayout) view).setGravity(Gravity.CENTER_VERTICAL);

			/* set padding */
			view.setPadding(mBubbleSidePadding, mBubblePadding, mBubbleSidePadding, mBubblePadding);

			/* add text view */
			TextView textView = new TextView(mContext);
			// The title lookup below finds its view by this id.
			textView.setId(android.R.id.text1);
			((LinearLayout) view).addView(textView);
		} else {
			/* inflate view */
			view = mInflater.inflate(layoutRes, parent, false);

			/* set margins */
			ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
			// The inflated layout keeps its own right and bottom margins when they are positive.
			// Otherwise the adapter spacing applies, so a rightMargin of 0 becomes mBubbleSpacing.
			// The cast needs the parent to give margin layout params.
			lp.setMargins(lp.leftMargin, lp.topMargin,
					(lp.rightMargin > 0) ? lp.rightMargin : mBubbleSpacing,
					(lp.bottomMargin > 0) ? lp.bottomMargin : mLineSpacing);
		}



		/* process view */
		if (view != null) {
			/* access controlls */
			View titleView = view.findViewById(android.R.id.text1);
			AttendeeButton title = (titleView instanceof AttendeeButton) ? (AttendeeButton) titleView : null;
			// If the layout has a view with id content, it takes the background instead of the
			// root.
			View content = view.findViewById(android.R.id.content);

			/* set data to text */
			if (title != null) {


				if(bubble.getText().length() > 18) {
					title.setText(bubble.getText().substring(0,17));
				} else {
					title.setText(bubble.getText());
				}

				// The clear_all bubble gets a red cancel icon and every other bubble a white one.
				if(bubble.getText().equals(mContext.getResources().getString(R.string.clear_all))) {
					title.setDrawableRight(getContext().getResources().getString(R.string.fa_cancel),getContext(),getContext().getResources().getColor(R.color.red));
				} else {
					title.setDrawableRight(getContext().getResources().getString(R.string.fa_cancel),getContext(),getContext().getResources().getColor(R.color.white));
				}

				/* set gravity */
				title.setGravity(Gravity.CENTER);

				/* set text size if needed */
				if (mBubbleTextSize > 0) {
					// Set in sp, and only when positive, so 0 keeps the layout's own size.
					title.setTextSize(TypedValue.COMPLEX_UNIT_SP, mBubbleTextSize);
				}

			} else if (titleView instanceof TextView) {
				((TextView) titleView).setText(bubble.getText());
			}

			/* set background */
			if (hasBackground()) {
				// setBackground exists only from API 16, so earlier releases use
				// setBackgroundDrawable.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					if (content != null) {
						content.setBackgroundDrawable(backgroundDrawable);
					} else {
						view.setBackgroundDrawable(backgroundDrawable);
					}
				} else {
					if (content != null) {
						content.setBackground(backgroundDrawable);
					} else {
						view.setBackground(backgroundDrawable);
					}
				}
			}

			/* callback */
			onLayout(view, position);
		}

		return view;

	}

	/**
	 * Precedence: the per-position drawable, then the adapter-wide drawable, then a generated
	 * two-colour selector.
	 */
	private Drawable generateBackgroundSelector(int position) {

		/* get colors */
		int startColor;
		int endColor;

		Drawable drawable;

		/* special layout res */
		if (getBackgroundRes(position) != 0) {
			drawable = mContext.getResources().getDrawable(getBackgroundRes(position));
		} else if (mBubbleBackgroundRes != 0) {
			drawable = mContext.getResources().getDrawable(mBubbleBackgroundRes);
		}

		/* apply color */
		else {
			/* first try to get start/end color */
			startColor = getBackgroundColor(position) != 0 ? getBackgroundColor(position) : mBubbleBackgroundColor;
			endColor = getBackgroundColorSelected(position) != 0 ? getBackgroundColorSelected(position) : mBubbleBackgroundColorSelected;

			/* generate data */
			GradientDrawable defaultDrawable = new GradientDrawable();
			defaultDrawable.setShape(GradientDrawable.RECTANGLE);
			// A 100px radius rounds the ends fully for bubbles up to 200px tall, giving a pill
			// shape.
			defaultDrawable.setCornerRadius(100);
			defaultDrawable.setColor(startColor);

			GradientDrawable pressedDrawable = new GradientDrawable();
			pressedDrawable.setShape(GradientDrawable.RECTANGLE);
			pressedDrawable.setCornerRadius(100);
			pressedDrawable.setColor(endColor);

			StateListDrawable listDrawable = new StateListDrawable();
			// StateListDrawable uses the first matching state, so the wildcard default must stay
			// last.
			listDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
			listDrawable.addState(new int[]{android.R.attr.state_focused}, pressedDrawable);
			listDrawable.addState(StateSet.WILD_CARD, defaultDrawable);

			drawable = listDrawable;
		}

		return drawable;
	}

	/**
	 * Notify all views.
	 */
	private void notifyUpdate() {
		// Without setChanged, notifyObservers does not call any observer.
		setChanged();
		notifyObservers();
	}

	/**
	 * Get a bubble.
	 *
	 * @param position Requested bubble position.
	 *
	 * @return The requested bubble.
	 */
	public Bubble getBubble(int position) {
		// A negative position still throws.
		return position < count() ? mBubbleList.get(position) : null;
	}

	/**
	 * Add a bubble.
	 *
	 * @param bubble Bubble to add.
	 */
	public void add(Bubble bubble) {
		// contains() compares with equals(), so Bubble implementations decide what counts as a
		// duplicate.
		if (!mBubbleList.contains(bubble) || mToleratingDuplicate) {
			mBubbleList.add(bubble);

			/* fire update */
			notifyUpdate();
		}
	}

	/**
	 * Remove an existing bubble.
	 *
	 * @param bubble Bubble to remove.
	 */
	public void remove(Bubble bubble) {
		// Observers are notified even when the bubble was not in the list.
		mBubbleList.remove(bubble);

		/* fire update */
		notifyUpdate();
	}

	/**
	 * Remove all bubbles.
	 */
	public void removeAllBubbles() {
		/* remove */
		mBubbleList.clear();

		/* fire update */
		notifyUpdate();
	}

	/**
	 * Count the bubbles.
	 *
	 * @return The number of bubbles.
	 */
	public int count() {
		return mBubbleList.size();
	}

	/**
	 * Get color from the resource.
	 *
	 * @param colorRes Requested color res.
	 *
	 * @return Requested color val.
	 */
	@SuppressWarnings("deprecation")
	protected int getColor(@ColorRes int colorRes) {
		return mContext.getResources().getColor(colorRes);
	}

	//GETTERS AND SETTERS

	/**
	 * Gets context. 
	 *
	 * @return the context
	 */
	public Context getContext() {
		return mContext;
	}

	/**
	 * Gets bubble list.
	 *
	 * @return the bubble list
	 */
	public List<Bubble> getBubbleList() {
		// Returns the live list, so changes made through it do not notify observers.
		return mBubbleList;
	}

	/**
	 * Sets bubble list.
	 *
	 * @param bubbleList the bubble list
	 */
	public void setBubbleList(List<Bubble> bubbleList) {
		// The caller's list is kept as is, not copied, and later changes to it bypass
		// notification.
		mBubbleList = bubbleList;

		/* fire update */
		notifyUpdate();
	}

	/**
	 * Is tolerating duplicate boolean.
	 *
	 * @return the boolean
	 */
	public boolean isToleratingDuplicate() {
		return mToleratingDuplicate;
	}

	/**
	 * Sets tolerating duplicate.
	 *
	 * @param tolerating the tolerating
	 */
	public void setToleratingDuplicate(boolean tolerating) {
		mToleratingDuplicate = tolerating;
	}

	/**
	 * Has background boolean.
	 *
	 * @return the boolean
	 */
	public boolean hasBackground() {
		return mHasBackground;
	}

	/**
	 * Sets has background.
	 *
	 * @param hasBackground the has background
	 */
	public void setHasBackground(boolean hasBackground) {
		mHasBackground = hasBackground;
	}

	/**
	 * Gets bubble spacing.
	 *
	 * @return the bubble spacing
	 */
	public int getBubbleSpacing() {
		return mBubbleSpacing;
	}

	/**
	 * Sets bubble spacing.
	 *
	 * @param bubbleSpacing the bubble spacing
	 */
	public void setBubbleSpacing(int bubbleSpacing) {
		// Layout setters do not notify. Views already built keep the old values until they are
		// rebuilt.
		mBubbleSpacing = bubbleSpacing;
	}

	/**
	 * Gets line spacing.
	 *
	 * @return the line spacing
	 */
	public int getLineSpacing() {
		return mLineSpacing;
	}

	/**
	 * Sets line spacing.
	 *
	 * @param lineSpacing the line spacing
	 */
	public void setLineSpacing(int lineSpacing) {
		mLineSpacing = lineSpacing;
	}

	/**
	 * Gets bubble padding.
	 *
	 * @return the bubble padding
	 */
	public int getBubblePadding() {
		return mBubblePadding;
	}

	/**
	 * Sets bubble padding.
	 *
	 * @param bubblePadding the bubble padding
	 */
	public void setBubblePadding(int bubblePadding) {
		mBubblePadding = bubblePadding;
	}

	/**
	 * Gets bubble side padding.
	 *
	 * @return the bubble side padding
	 */
	public int getBubbleSidePadding() {
		return mBubbleSidePadding;
	}

	/**
	 * Sets bubble side padding.
	 *
	 * @param bubbleSidePadding the bubble side padding
	 */
	public void setBubbleSidePadding(int bubbleSidePadding) {
		mBubbleSidePadding = bubbleSidePadding;
	}

	/**
	 * Gets bubble background color.
	 *
	 * @return the bubble background color
	 */
	public int getBubbleBackgroundColor() {
		return mBubbleBackgroundColor;
	}

	/**
	 * Sets bubble background color.
	 *
	 * @param bubbleBackgroundColor the bubble background color
	 */
	public void setBubbleBackgroundColor(@ColorInt int bubbleBackgroundColor) {
		mBubbleBackgroundColor = bubbleBackgroundColor;
	}

	/**
	 * Gets bubble background color selected.
	 *
	 * @return the bubble background color selected
	 */
	public int getBubbleBackgroundColorSelected() {
		return mBubbleBackgroundColorSelected;
	}

	/**
	 * Sets bubble background color selected.
	 *
	 * @param bubbleBackgroundColorSelected the bubble background color selected
	 */
	public void setBubbleBackgroundColorSelected(@ColorInt int bubbleBackgroundColorSelected) {
		mBubbleBackgroundColorSelected = bubbleBackgroundColorSelected;
	}

	/**
	 * Gets bubble text size.
	 *
	 * @return the bubble text size
	 */
	public int getBubbleTextSize() {
		return mBubbleTextSize;
	}


	/**
	 * Sets bubble text size.
	 *
	 * @param bubbleTextSize the bubble text size
	 */
	public void setBubbleTextSize(int bubbleTextSize) {
		mBubbleTextSize = bubbleTextSize;
	}

	/**
	 * Sets bubble background res.
	 *
	 * @param backgroundRes the background res
	 */
	public void setBubbleBackgroundRes(@DrawableRes int backgroundRes) {
		mBubbleBackgroundRes = backgroundRes;
	}

	/**
	 * Gets bubble layout res.
	 *
	 * @return the bubble layout res
	 */
	public int getBubbleLayoutRes()  {
		return mBubbleRes;
	}

	/**
	 * Sets bubble layout res.
	 *
	 * @param bubbleRes the bubble res
	 */
	public void setBubbleLayoutRes(@LayoutRes int bubbleRes) {
		mBubbleRes = bubbleRes;
	}

	//ABSTRACT METHODS

	/**
	 * Gets layout res.
	 *
	 * @param position the position
	 *
	 * @return the layout res
	 */
	abstract public int getLayoutRes(int position);

	/**
	 * Gets background res.
	 *
	 * @param position the position
	 *
	 * @return the background res
	 */
	abstract public int getBackgroundRes(int position);

	/**
	 * Gets background color.
	 *
	 * @param position the position
	 *
	 * @return the background color
	 */
	abstract public int getBackgroundColor(int position);

	/**
	 * Gets background color selected.
	 *
	 * @param position the position
	 *
	 * @return the background color selected
	 */
	abstract public int getBackgroundColorSelected(int position);

	/**
	 * Called after the view of one bubble has been built.
	 *
	 * @param view   the view
	 * @param position the position
	 */
	abstract public void onLayout(View view, int position);
}
