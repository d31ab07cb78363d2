/*
 * Value holder for one social-media link: display name, target URL, an optional show code or event
 * id, a bundled icon bitmap that may be null, and the icon's server location. Each of the three
 * constructors sets at most one of show code, null when unused, and event id, 0 when unused,
 * matching the precedence SocialManager applies. Setters can change any field later.
 */
package com.dranovio.attendee;

import android.graphics.Bitmap;

public class SocialMedia {
	private String name;
	private String url;
	private String showCode;
	private int eventId;
	private Bitmap bitmapImage;
	private String serverLocation;



	/**
	 * Generic entry: no show code and event id 0.
	 */
	public SocialMedia(String pName, String pURL, Bitmap pBitmapImage,String pServerLocation) {
		this.name = pName;
		this.url = pURL;
		this.showCode = null;
		this.eventId = 0;
		this.bitmapImage = pBitmapImage;
		this.serverLocation = pServerLocation;
	}

	public SocialMedia(String pName, String pURL, String pShowCode, Bitmap pBitmapImage, String pServerLocation) {
		this.name = pName;
		this.url = pURL;
		this.showCode = pShowCode;
		this.eventId = 0;
		this.bitmapImage = pBitmapImage;
		this.serverLocation = pServerLocation;
	}

	public SocialMedia(String pName, String pURL, int pEventId, Bitmap pBitmapImage, String pServerLocation) {
		this.name = pName;
		this.url = pURL;
		this.showCode = null;
		this.eventId = pEventId;
		this.bitmapImage = pBitmapImage;
		this.serverLocation = pServerLocation;
	}

	/**
	 * Name is the sort key for SocialManager's list.
	 */
	public String getName() {
		return name;
	}

	public void setName(String pName) {
		this.name = pName;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String pURL) {
		this.url = pURL;
	}

	public String getShowCode() {
		return showCode;
	}

	public void setShowCode(String pShowCode) {
		this.showCode = pShowCode;
	}

	public int getEventId() {
		return eventId;
	}

	public void setEventId(int pEventId) {
		this.eventId = pEventId;
	}

	public Bitmap getBitmapImage() {
		return bitmapImage;
	}

	public void setBitmapImage(Bitmap pBitmapImage) {
		this.bitmapImage = pBitmapImage;
	}

	public String getServerLocation() {
		return serverLocation;
	}

	public void setServerLocation(String pServerLocation) {
		this.serverLocation = pServerLocation;
	}


}
