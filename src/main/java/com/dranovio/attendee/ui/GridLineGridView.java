package com.dranovio.attendee.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import com.dranovio.attendee.R;

/**
 * GridLineGridView that draws grid line as grid view divider. It will add straight grid line to the
 * immediate right and bottom squares
 */
public class GridLineGridView extends GridView {
	private static final String TAG = GridLineGridView.class.getName();
	private int mGridLineColor;
	private int mGridLineWidth;
	private boolean mShowGridLines;
	private int mNumColumns;

	public GridLineGridView(Context context) {
		this(context, null);
	}

	public GridLineGridView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@SuppressLint("NewApi")
	public GridLineGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// customized attribute , see attrs.xml .see http://developer.android.com/training/custom-views/create-view.html
		TypedArray gridAttr = context.obtainStyledAttributes(attrs, R.styleable.GridViewGridView, defStyle, 0);

		mGridLineColor = gridAttr.getColor(R.styleable.GridViewGridView_gridLineColor, 0xFFFFFF);
		mGridLineWidth = gridAttr.getDimensionPixelSize(R.styleable.GridViewGridView_gridLineWidth, 0);
		mShowGridLines = gridAttr.getBoolean(R.styleable.GridViewGridView_showGridLines, true);
		gridAttr.recycle();

		// setOverScrollMode is only available from API 9 on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.ViewGroup#dispatchDraw(android.graphics.Canvas)
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		if (mShowGridLines) {
			// get the number of grid cells
			int childCount = getChildCount();

			// use the number of columns to determine how many rows
			// we need to deal with
			int columns = Math.min(childCount, mNumColumns);
			int rows = columns > 0 ? (int) Math.ceil((double) childCount / columns) : 0;
			Paint gridLinePaint = new Paint();
			gridLinePaint.setColor(mGridLineColor);
			gridLinePaint.setStrokeWidth(mGridLineWidth);

			// track the current row and column whilst drawing out the lines
			int childColumnIndex = 0;
			int childRowIndex = 0;
			for (int index = 0; index < childCount; index++) {
				// get the view for this index
				View currentView = getChildAt(index);

				// if there are grid cells to the right
				// draw a line on the right of this view
				if (childColumnIndex <= columns - 2) {
					canvas.drawLine(currentView.getRight(), currentView.getTop(), currentView.getRight(),
							currentView.getBottom(), gridLinePaint);
				}

				// if there are grid cells below
				// draw a line below this view
				if (childRowIndex <= rows - 2) {
					canvas.drawLine(currentView.getLeft(), currentView.getBottom(), currentView.getRight(),
							currentView.getBottom(), gridLinePaint);
				}

				// increment the current column
				// resetting if necessary
				if (childColumnIndex >= (mNumColumns - 1)) {
					childColumnIndex = 0;
					childRowIndex++;
				} else {
					childColumnIndex++;
				}
			}
		}

		// Lines are drawn first, so child views paint over any part of a line that overlaps them.
		super.dispatchDraw(canvas);
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.GridView#setNumColumns(int)
	 */
	@Override
	public void setNumColumns(int numColumns) {
		mNumColumns = numColumns;
		super.setNumColumns(numColumns);
	}
}
