/*
 * A ListView that reports a solid white background, so the framework can draw its scroll fading
 * edges as a plain white fade.
 */
package com.dranovio.attendee.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ListView;

public class AttendeeListView extends ListView {

	float lastX;

	public AttendeeListView(Context context) {
		super(context);
	}

	public AttendeeListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AttendeeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * A nonzero return promises the list always sits on white; update it if the background color
	 * changes.
	 */
	@Override
	public int getSolidColor() {
		return Color.WHITE;
	}
}
