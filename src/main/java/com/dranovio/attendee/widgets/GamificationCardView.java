/*
 * Compound card that inflates its own layout and shows a label, a description, an optional logo
 * loaded from a URL, and a visited mark. Initial label, description and hint come from XML
 * attributes. Tapping the expand text toggles the description panel and tells the listener on
 * expand. Tapping the map image forwards to the listener. A static helper builds a height
 * animation that grows or shrinks any view group to its measured content height.
 */
package com.dranovio.attendee.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranovio.attendee.AttendeeApp;
import com.dranovio.attendee.R;
import com.koushikdutta.ion.Ion;

import java.lang.reflect.Method;

public class GamificationCardView extends LinearLayout {
	private LinearLayout descLinearLayout;
	private ImageView logoImageView, mapImageView, visitedImageView;
	private TextView logoTextView;
	private TextView labelTextView;
	private TextView descTextView;
	private FrameLayout logoLayout;
	private String label, description, hint, logoURL, name;
	private boolean expanded, visited;
	private TextView expandIcon;
	private boolean logoVisible;
	private GamificationCardViewListener gamificationCardViewListener;

	public boolean isVisited() {
		return visited;
	}

	public float getLogoHeight() {
		return logoImageView.getHeight();
	}

	public String getHint() {
		return hint;
	}

	public void setHint(String hint) {
		this.hint = hint;
		// The prefix follows the current expanded flag, so with `expanded` false and hint "Tip"
		// the text becomes "+ Tip".
		expandIcon.setText((expanded ? "-" : "+") + " " + hint);
		expandIcon.setVisibility(VISIBLE);
	}

	public void setVisited(boolean visited) {
		this.visited = visited;
		if (visited == true)
			visitedImageView.setImageResource(R.drawable.mark_visited);
		else
			visitedImageView.setImageResource(R.drawable.not_visited);

	}

	public GamificationCardViewListener getGamificationCardViewListener() {
		return gamificationCardViewListener;
	}

	public void setGamificationCardViewListener(GamificationCardViewListener gamificationCardViewListener) {
		this.gamificationCardViewListener = gamificationCardViewListener;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
		logoTextView.setText(name);
		logoTextView.setVisibility(VISIBLE);
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
		descTextView.setText(description);
	}

	/**
	 * Only the plain text is stored in the field, while the view keeps the spans.
	 */
	public void setDescription(Spanned description) {
		this.description = description.toString();
		descTextView.setText(description);
	}

	/**
	 * Returns the same listener as `getGamificationCardViewListener`.
	 */
	public GamificationCardViewListener getOnExpandListener() {
		return gamificationCardViewListener;
	}

	public String getLogoURL() {
		return logoURL;
	}

	/**
	 * A null or empty URL hides the image. Otherwise Ion loads it asynchronously. The name is put
	 * in the text view but not stored in the `name` field, and its visibility is left unchanged.
	 */
	public void setLogo(String logoURL, String name) {
		this.logoURL = logoURL;
		if (TextUtils.isEmpty(logoURL))
			logoImageView.setVisibility(GONE);
		else {
			Ion.with(AttendeeApp.getContext())
					.load(logoURL)
					.intoImageView(logoImageView);
			logoImageView.setVisibility(VISIBLE);
		}

		logoTextView.setText(name);

	}

	public boolean isLogoVisible() {
		return logoVisible;
	}

	/**
	 * Only stores the flag; no view is shown or hidden here.
	 */
	public void setLogoVisible(boolean logoVisible) {
		this.logoVisible = logoVisible;
	}

	public boolean isExpanded() {
		return expanded;
	}

	/**
	 * Changes no view; the next tap on the expand text toggles starting from this value.
	 */
	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
		labelTextView.setText(label);
	}

	public GamificationCardView(Context context) {
		super(context);
		init(context, null, 0);
	}

	public GamificationCardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}

	public interface GamificationCardViewListener {
		void onExpand();

		void onMapClick();
	}

	@SuppressLint("NewApi")
	public GamificationCardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	/**
	 * The child views must be found before any setter runs.
	 */
	public void init(Context context, AttributeSet attrs, int defStyle) {
		// Load attributes
		final TypedArray a = context.getTheme().obtainStyledAttributes(
				attrs, R.styleable.GamificationCardView, 0, 0);

		try {
			// Attributes are read with both default style arguments set to 0, so the `defStyle`
			// passed to this method is not applied to them.
			label = a.getString(R.styleable.GamificationCardView_cardLabel);
			description = a.getString(R.styleable.GamificationCardView_cardDescription);
			hint = a.getString(R.styleable.GamificationCardView_cardHint);
		} finally {
			// Recycling in `finally` returns the typed array even if a read throws.
			a.recycle();
		}

		LayoutInflater.from(context).inflate(R.layout.gamification_view_layout, this);
		labelTextView = (TextView) findViewById(R.id.labelTextView);
		descTextView = (TextView) findViewById(R.id.descTextView);
		logoImageView = (ImageView) findViewById(R.id.logoImageView);
		logoTextView = (TextView) findViewById(R.id.logoTextView);
		mapImageView = (ImageView) findViewById(R.id.mapImageView);
		visitedImageView = (ImageView) findViewById(R.id.visitedImageView);
		descLinearLayout = (LinearLayout) findViewById(R.id.descLinearLayout);
		expandIcon = (TextView) findViewById(R.id.expandIcon);
		logoLayout = (FrameLayout) findViewById(R.id.logoLayout);

		labelTextView.setText(label);
		descTextView.setText(description);
		// With no hint, `setHint` is skipped and the expand text keeps whatever visibility the
		// layout gives it.
		if (!TextUtils.isEmpty(hint))
			setHint(hint);

		mapImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only forwards the tap to the current listener.
				gamificationCardViewListener.onMapClick();
			}
		});

		expandIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only expanding notifies the listener; collapsing hides the panel and just resets
				// the prefix.
				expanded = !expanded;
				if (expanded) {
					descLinearLayout.setVisibility(VISIBLE);
					expandIcon.setText("- " + hint);
					if (gamificationCardViewListener != null)
						gamificationCardViewListener.onExpand();
				} else {
					descLinearLayout.setVisibility(GONE);
					expandIcon.setText("+ " + hint);
				}
			}
		});

	}

	public static Animation expand(final ViewGroup view, final boolean expand) {
		try {
			// `getDeclaredMethod` only finds `onMeasure` if the view's own class declares it;
			// inherited versions raise `NoSuchMethodException`, which is caught below.
			Method m = view.getClass().getDeclaredMethod("onMeasure", int.class, int.class);
			m.setAccessible(true);
			// Measures with unlimited height and width capped at the parent's measured width, so
			// the measured height is the full content height.
			m.invoke(
					view,
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(
							((View) view.getParent()).getMeasuredWidth(), MeasureSpec.AT_MOST)
			);
		} catch (Exception e) {
			// On failure the measured height below is whatever the last layout pass left.
			e.printStackTrace();
		}

		final int initialHeight = view.getMeasuredHeight();

		// Expanding starts from height 0 and collapsing from the full height, and the view is made
		// visible so the change can be seen.
		if (expand)
			view.getLayoutParams().height = 0;
		else
			view.getLayoutParams().height = initialHeight;
		view.setVisibility(View.VISIBLE);

		Animation a = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				int newHeight;
				// With an initial height of 300, time 0.5 gives 150 either way, while collapsing
				// at time 0.25 gives 225.
				if (expand)
					newHeight = (int) (initialHeight * interpolatedTime);
				else
					newHeight = (int) (initialHeight * (1 - interpolatedTime));
				view.getLayoutParams().height = newHeight;
				view.requestLayout();
				// Only at the end of a collapse is the view hidden, so it takes no space
				// afterwards.
				if (interpolatedTime == 1 && !expand)
					view.setVisibility(View.GONE);
			}

			@Override
			public boolean willChangeBounds() {
				// True tells the framework the animation changes the view's bounds.
				return true;
			}
		};

		// The 200 ms animation is returned unstarted; the caller must start it on a view.
		a.setDuration(200);
		return a;
	}

}
