package com.dranovio.attendee;

import android.graphics.Bitmap;

/**
 * One sponsor banner or splash page. The ad type says what the target is: 0 for a URL to view,
 * anything else for an exhibitor uid. A duration of zero or less means the default rotation time.
 */
public class Sponsor {
	private final String target;
	private final int adType;
	private final String serverLocation;
	private final long duration;

	/**
	 * adType is the string from the sponsors JSON; a missing or non-numeric value counts as 0. The
	 * image is not kept: the banners load it from serverLocation.
	 */
	public Sponsor(String target, String adType, Bitmap image, String serverLocation, long duration) {
		this.target = target;
		int type = 0;
		try {
			type = Integer.parseInt(adType.trim());
		} catch (NullPointerException | NumberFormatException e) {
			type = 0;
		}
		this.adType = type;
		this.serverLocation = serverLocation;
		this.duration = duration;
	}

	public String getTarget() {
		return target;
	}

	public int getAdType() {
		return adType;
	}

	public String getServerLocation() {
		return serverLocation;
	}

	public long getDuration() {
		return duration;
	}
}
