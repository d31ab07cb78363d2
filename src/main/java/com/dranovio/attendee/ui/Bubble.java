package com.dranovio.attendee.ui;

/**
 * A definition of the information necessary to build a bubble.
 */
public interface Bubble {
	
	/**
	 * Shown as the label. Text equal to the clear_all string gets a red cancel icon.
	 */
	public String getText();
	
	public String getFilterId();
	
	public String getFilterType();
}
