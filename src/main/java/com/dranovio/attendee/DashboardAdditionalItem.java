package com.dranovio.attendee;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One entry of an additional dashboard item's list: a label and the URL it opens (a page, a PDF
 * or image, or a ".json" URL holding a further list).
 */
public class DashboardAdditionalItem {

	@Expose
	@SerializedName("url")
	private String url;

	@Expose
	@SerializedName("displayName")
	private String displayName;

	@Expose
	@SerializedName("identifier")
	private String identifier;

	public DashboardAdditionalItem(String url, String displayName, String identifier) {
		this.url = url;
		this.displayName = displayName;
		this.identifier = identifier;
	}

	public String getUrl() {
		return url;
	}

	public String getDisplayName() {
		return displayName;
	}
}
